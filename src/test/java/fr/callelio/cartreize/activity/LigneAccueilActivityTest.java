/*
 * Robolectric tests of the lines screen, which loads its list from the ServiceReseau server on
 * another thread. ouvrir waits until an adapter is set. rechercher waits until that adapter is
 * replaced, so each finished search must set a new adapter object. numeros turns the list into a
 * line of numbers that the tests compare. Errors are read from the latest dialog through
 * Outils.message.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.message;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Horaire;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reseau.ServiceReseau;

/** The lines list from the server, the school lines, the search and the tap to a line. */
@RunWith(RobolectricTestRunner.class)
public class LigneAccueilActivityTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	private static String numeros(LigneAccueilActivity ecran) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ecran.getListAdapter().getCount(); i++) {
			sb.append(((Horaire) ecran.getListAdapter().getItem(i)).get_numLigne()).append(' ');
		}
		// Space-separated line numbers in list order, e.g. "12 20 51 240"; an empty list gives "".
		return sb.toString().trim();
	}

	private static LigneAccueilActivity ouvrir(Intent intent) {
		LigneAccueilActivity ecran = Robolectric.buildActivity(LigneAccueilActivity.class, intent).setup().get();
		attendre(() -> ecran.getListAdapter() != null);
		return ecran;
	}

	private static void rechercher(LigneAccueilActivity ecran, String texte) {
		ListAdapter avant = ecran.getListAdapter();
		((EditText) ecran.findViewById(R.id.TxtRechercheLigne)).setText(texte);
		ecran.findViewById(R.id.btnRechercheLigne).performClick();
		// Compares object identity, so a search that kept the same adapter would never end the
		// wait.
		attendre(() -> ecran.getListAdapter() != avant);
	}

	@Test
	public void toutesLesLignesRechercheEtOuvertureDUneLigne() {
		LigneAccueilActivity ecran = ouvrir(new Intent(RuntimeEnvironment.getApplication(), LigneAccueilActivity.class));
		assertEquals("12 20 51 240", numeros(ecran));

		rechercher(ecran, "51");
		assertEquals("51", numeros(ecran));
		assertNull(message());
		rechercher(ecran, "99");
		// An unknown line leaves an empty list and shows a dialog; an empty query restores the
		// full list.
		assertEquals("", numeros(ecran));
		assertEquals("Ligne inexistante", message());
		rechercher(ecran, "");
		assertEquals("12 20 51 240", numeros(ecran));

		((EditText) ecran.findViewById(R.id.TxtRechercheLigne)).setText("1a");
		// There is no waiting here, since input that is not a number is rejected right away with a
		// dialog.
		ecran.findViewById(R.id.btnRechercheLigne).performClick();
		assertEquals("La ligne saisie est incorrecte", message());

		ListView liste = ecran.getListView();
		liste.performItemClick(null, 2, 2);
		Intent ligne = suivante(ecran);
		assertEquals(LigneRechercheActivity.class.getName(), classe(ligne));
		assertEquals(3, ligne.getIntExtra("lineId", 0));
	}

	@Test
	public void lignesScolaires() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LigneAccueilActivity.class);
		// With this extra set to 1 only the school lines are listed.
		intent.putExtra("isTransportScolaire", 1);
		assertEquals("240", numeros(ouvrir(intent)));
	}

	@Test
	public void serviceInjoignableUneErreurPasLAncienResultat() {
		LigneAccueilActivity ecran = ouvrir(new Intent(RuntimeEnvironment.getApplication(), LigneAccueilActivity.class));
		rechercher(ecran, "51");
		ServiceReseau.arreter();
		((EditText) ecran.findViewById(R.id.TxtRechercheLigne)).setText("20");
		ecran.findViewById(R.id.btnRechercheLigne).performClick();
		// Once the server is stopped, the search shows an error instead of keeping the earlier
		// result.
		attendre(() -> "Impossible de récupérer les horaires.".equals(message()));
		cliquer(DialogInterface.BUTTON_POSITIVE);

		LigneAccueilActivity autre = Robolectric.buildActivity(LigneAccueilActivity.class).setup().get();
		attendre(() -> "Impossible de récupérer les horaires.".equals(message()));
		// A new screen opened while the server is down also gets the error, and has no list at
		// all.
		assertNull(autre.getListAdapter());
	}

	@Test
	public void sansConnexionUneErreur() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LigneAccueilActivity ecran = Robolectric.buildActivity(LigneAccueilActivity.class).setup().get();
		// Without a network the error shows during setup, with no waiting, and no adapter is ever
		// set.
		assertEquals("Aucune connection internet pour récupérer les horaires.", message());
		assertNull(ecran.getListAdapter());
	}
}
