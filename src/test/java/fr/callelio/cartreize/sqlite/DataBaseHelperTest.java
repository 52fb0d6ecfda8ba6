/*
 * Runs under Robolectric so DataBaseHelper gets an application context without a device. The test
 * creates a row with the first step, completes it with three updates keyed by the returned id,
 * then reads it back as a Client and checks each field.
 */
package fr.callelio.cartreize.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.callelio.cartreize.conteneur.Client;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A sign-up written in its four steps reads back whole. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void inscriptionEnQuatreEtapesRelueEntiere() throws Exception {
		DataBaseHelper base = new DataBaseHelper(RuntimeEnvironment.getApplication());
		long id = base.InsertInscription1(2, "marie.durand@mail.fr", "Durand", "Martin", "Marie", "24-03-1990");
		// Each update must report exactly one changed row. The street number "12" and the postal
		// code "13100" go in as text and come back as ints.
		assertEquals(1, base.UpdateForInscriptionPart2(id, "12", "rue de la République", "Bâtiment B", "13100", "Aix-en-Provence", "0442000000"));
		assertEquals(1, base.UpdateForInscriptionPart3(id, 4242, true, false));
		assertEquals(1, base.UpdateForPhoto(id, "/sdcard/photo.jpg"));

		Client client = base.GetClientById(id);
		assertEquals(2, client.GetCivilite());
		assertEquals("marie.durand@mail.fr", client.GetMail());
		assertEquals("Durand", client.GetNom());
		assertEquals("Martin", client.GetNomJeuneFille());
		assertEquals("Marie", client.GetPrenom());
		// The date is compared as a Date parsed with the same dd-MM-yyyy pattern, in the default
		// time zone.
		assertEquals(new SimpleDateFormat("dd-MM-yyyy").parse("24-03-1990"), client.GetDateAnniv());
		assertEquals(12, client.GetNumVoie());
		assertEquals("rue de la République", client.GetRue());
		assertEquals("Bâtiment B", client.GetComplementAdresse());
		assertEquals(13100, client.GetCp());
		assertEquals("Aix-en-Provence", client.GetVille());
		assertEquals("0442000000", client.GetTel());
		assertEquals(4242, client.GetNumClient());
		assertTrue(client.GetTranspass());
		assertFalse(client.GetPassprovence());
		assertEquals("/sdcard/photo.jpg", client.GetPhoto());

		// The next id matches no row, and the lookup must give null rather than throw.
		assertNull(base.GetClientById(id + 1));
	}
}
