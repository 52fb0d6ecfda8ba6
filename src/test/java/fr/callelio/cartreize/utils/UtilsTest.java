/*
 * Checks Utils' static field validators on accepted and rejected samples. Then, in a Robolectric
 * activity, it writes a file and reads it back, shows an error dialog read through dialogue() and
 * message(), and toggles the shadow connectivity state.
 */
package fr.callelio.cartreize.utils;

import static fr.callelio.cartreize.Outils.dialogue;
import static fr.callelio.cartreize.Outils.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The field checks, the file writing, the error dialog and the connection test. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void verificationsDesChamps() {
		// A mail without a dot after the @, or with two @, is rejected.
		assertTrue(Utils.VerifierMail("marie.durand@mail.fr"));
		assertFalse(Utils.VerifierMail("marie.durand@mail"));
		assertFalse(Utils.VerifierMail("marie@durand@mail.fr"));

		assertTrue(Utils.VerifierText("De La Tour"));
		assertTrue(Utils.VerifierText("Jean-Pierre"));
		// A slash or a digit makes text fail, while spaces and hyphens pass.
		assertFalse(Utils.VerifierText("De/sLa"));
		assertFalse(Utils.VerifierText("Jean2"));

		assertTrue(Utils.VerifierCP("13100"));
		assertFalse(Utils.VerifierCP("1310"));
		assertFalse(Utils.VerifierCP("13a00"));

		// Name and first name come as one comma-joined string. Null gives false rather than an
		// exception.
		assertTrue(Utils.VerifierNomPrenom("Durand,Marie"));
		assertFalse(Utils.VerifierNomPrenom("Durand"));
		assertFalse(Utils.VerifierNomPrenom("Durand,Marie2"));
		assertFalse(Utils.VerifierNomPrenom(null));

		assertTrue(Utils.VerifInt("42"));
		assertFalse(Utils.VerifInt("4.2"));

		assertTrue(Utils.VerifTel("0442000000"));
		assertFalse(Utils.VerifTel("044200000"));
		assertFalse(Utils.VerifTel("04420000ab"));

		assertTrue(Utils.isValidDate("24-03-1990"));
		assertFalse(Utils.isValidDate("1990/03/24"));
	}

	@Test
	public void fichierDialogueEtConnexion() throws Exception {
		// setup() drives the activity to resumed, so it has a files directory and can show a
		// dialog.
		Activity ecran = Robolectric.buildActivity(Activity.class).setup().get();
		File dossier = new File(ecran.getFilesDir(), "notes");
		// The notes folder doesn't exist yet, so WritteFile must create it. The text must come
		// back byte for byte as UTF-8.
		Utils.WritteFile(ecran, "ligne 12\nligne 20", dossier, "lignes.txt");
		assertEquals("ligne 12\nligne 20", new String(Files.readAllBytes(new File(dossier, "lignes.txt").toPath()), StandardCharsets.UTF_8));

		Utils.AfficherErreur("Champ incorrect", ecran);
		assertEquals("Erreur", shadowOf(dialogue()).getTitle());
		assertEquals("Champ incorrect", message());

		// Robolectric starts with an active network, so the check is true until the active network
		// info is cleared.
		assertTrue(Utils.HaveInternet(ecran));
		shadowOf((ConnectivityManager) ecran.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Utils.HaveInternet(ecran));
	}
}
