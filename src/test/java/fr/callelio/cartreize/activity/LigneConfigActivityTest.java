/*
 * Drives the line-alert screen from the line home screen's config button through three steps: a
 * send that fails, a retry that succeeds, and a reopening. The helper cochees turns the list
 * adapter into one string, so each assertion checks the line numbers and their check marks
 * together. The static Utils.REGISTRATION_ID set before each test is the key the choice is filed
 * under on ServiceReseau, and the same key is read back with lignesSuivies.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.message;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.LigneConfig;
import fr.callelio.cartreize.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reseau.ServiceReseau;

/** The line alerts, chosen, sent with the phone id, and restored on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class LigneConfigActivityTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
		// The same string is queried at the end of the test. The field is static, so it is set
		// again before every test.
		Utils.REGISTRATION_ID = "telephone-alertes";
	}

	private static String cochees(LigneConfigActivity ecran) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ecran.getListAdapter().getCount(); i++) {
			LigneConfig ligne = (LigneConfig) ecran.getListAdapter().getItem(i);
			sb.append(ligne.get_numLigne()).append(ligne.get_isSelected() ? "+ " : " ");
		}
		return sb.toString().trim();
	}

	@Test
	public void choixEnvoyeEtRetrouve() throws Exception {
		LigneAccueilActivity lignes = Robolectric.buildActivity(LigneAccueilActivity.class).setup().get();
		// The config button is pressed only after the home screen's list adapter is set.
		attendre(() -> lignes.getListAdapter() != null);
		lignes.findViewById(R.id.btnConfig).performClick();
		Intent intent = suivante(lignes);
		assertEquals(LigneConfigActivity.class.getName(), classe(intent));

		LigneConfigActivity ecran = Robolectric.buildActivity(LigneConfigActivity.class, intent).setup().get();
		assertEquals("12 20 51 240", cochees(ecran));
		ListView liste = ecran.getListView();
		((CheckBox) liste.getAdapter().getView(0, null, liste).findViewById(R.id.ckbSelected)).performClick();
		((CheckBox) liste.getAdapter().getView(2, null, liste).findViewById(R.id.ckbSelected)).performClick();
		// The first press on OK comes after ServiceReseau.arreter(). The failure dialog must
		// appear and be dismissed before the same screen retries once the service is back.
		ServiceReseau.arreter();
		ecran.findViewById(R.id.btnOk).performClick();
		attendre(() -> "Votre envoi n'a pas pu être enregistré.".equals(message()));
		cliquer(DialogInterface.BUTTON_POSITIVE);
		ServiceReseau.demarrer();
		ecran.findViewById(R.id.btnOk).performClick();
		attendre(() -> "Votre envoi a bien été enregistré.".equals(message()));
		assertEquals("1,3", ServiceReseau.lignesSuivies("telephone-alertes"));
		cliquer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ecran.isFinishing());

		// A fresh activity built from the same intent must show the choices that were just saved.
		assertEquals("12+ 20 51+ 240", cochees(Robolectric.buildActivity(LigneConfigActivity.class, intent).setup().get()));
	}
}
