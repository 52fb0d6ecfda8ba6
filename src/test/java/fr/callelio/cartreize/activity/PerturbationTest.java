/*
 * Reaches the disruption screens from a loaded timetable and checks which screen the delay button
 * leads to for each line. Line id 2 leads to an official message. Line id 3 first leads to the
 * report form, and once a delay has been sent, to a confirmation screen showing it. The report is
 * sent twice: once with ServiceReseau stopped to get the failure dialog, then again after it
 * restarts.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.message;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import fr.callelio.cartreize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reseau.ServiceReseau;

/** The official message, a rider's delay report, and the delay then shown on the line. */
@RunWith(RobolectricTestRunner.class)
public class PerturbationTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	private static String texte(Activity ecran, int id) {
		return ((TextView) ecran.findViewById(id)).getText().toString();
	}

	/** Taps the line's delay button and opens the screen it leads to. */
	private static Activity perturbation(int ligne, Class<? extends Activity> attendu) {
		LigneRechercheActivity recherche = LigneRechercheActivityTest.ouvrir(ligne);
		recherche.findViewById(R.id.btnPerturbation).performClick();
		// The intent's target is checked before the activity is built from it, so a wrong screen
		// fails here.
		Intent intent = suivante(recherche);
		assertEquals(attendu.getName(), classe(intent));
		return Robolectric.buildActivity(attendu, intent).setup().get();
	}

	@Test
	public void messageOfficiel() {
		// Line id 2 is shown as "Ligne 20".
		Activity pilote = perturbation(2, PerturbationPiloteActivity.class);
		assertEquals("Ligne 20", texte(pilote, R.id.lineNumber));
		assertTrue(texte(pilote, R.id.lblMessage).startsWith("Travaux à Aubagne"));
		pilote.findViewById(R.id.btnOk).performClick();
		assertTrue(pilote.isFinishing());
	}

	@Test
	public void retardSignalePuisConfirme() throws Exception {
		Activity signalement = perturbation(3, PerturbationActivity.class);
		((Spinner) signalement.findViewById(R.id.spinnerRetard)).setSelection(2);
		// The spinner was set to index 2, the delay the confirmation later shows as "15 mn". This
		// first send happens with the service stopped.
		ServiceReseau.arreter();
		signalement.findViewById(R.id.btnEnvoyer).performClick();
		attendre(() -> "Votre envoi n'a pas pu être enregistré.".equals(message()));
		cliquer(DialogInterface.BUTTON_POSITIVE);
		ServiceReseau.demarrer();
		signalement.findViewById(R.id.btnEnvoyer).performClick();
		attendre(() -> "Votre envoi a bien été enregistré.".equals(message()));
		cliquer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(signalement.isFinishing());

		// Same line again: after the accepted report, the button now leads to the confirmation
		// screen.
		Activity confirmation = perturbation(3, PerturbationConfirmActivity.class);
		assertEquals("15 mn", texte(confirmation, R.id.lblRetard));
		assertTrue(texte(confirmation, R.id.lblMessage).contains("PERTURBATION DE 15 mn SUR CETTE LIGNE"));
		// The yes button reopens the report form for line "51" and closes the confirmation.
		confirmation.findViewById(R.id.btnOui).performClick();
		Intent rapport = suivante(confirmation);
		assertEquals(PerturbationActivity.class.getName(), classe(rapport));
		assertEquals("51", rapport.getStringExtra("lineNumber"));
		assertTrue(confirmation.isFinishing());
	}
}
