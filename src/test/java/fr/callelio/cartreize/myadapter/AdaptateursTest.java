/*
 * Builds each list adapter over a small in-memory list and calls getView directly with no parent,
 * checking the texts bound in each row layout. Passing an earlier view back as convertView checks
 * that recycled rows are rebound. Bold must be cleared as well as set, and a check box must write
 * to the item its row now shows.
 */
package fr.callelio.cartreize.myadapter;

import static fr.callelio.cartreize.Outils.gras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Heure;
import fr.callelio.cartreize.conteneur.Horaire;
import fr.callelio.cartreize.conteneur.LigneConfig;
import fr.callelio.cartreize.conteneur.MenuItem;
import fr.callelio.cartreize.conteneur.PointVente;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list adapters show their items; upcoming hours are bold; a check box writes back. */
@RunWith(RobolectricTestRunner.class)
public class AdaptateursTest {

	/**
	 * The Robolectric application context, used by the adapters to inflate their rows.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static String texte(View ligne, int id) {
		return ((TextView) ligne.findViewById(id)).getText().toString();
	}

	@Test
	public void heuresAVenirEnGras() {
		HeureAdaptateur adaptateur = new HeureAdaptateur(Arrays.asList(new Heure("07:10", false), new Heure("18:30", true)), ctx);
		// With no convertView, the adapter inflates a new row.
		View passee = adaptateur.getView(0, null, null);
		TextView heure = (TextView) passee.findViewById(R.id.LibelleHeure);
		assertEquals("07:10", heure.getText().toString());
		assertFalse(gras(heure));
		// passee is passed as convertView, and the same TextView now shows 18:30, so the row view
		// was reused.
		View avenir = adaptateur.getView(1, passee, null);
		assertEquals("18:30", heure.getText().toString());
		assertTrue(gras(heure));
		// A recycled bold row showing a past hour must lose its bold.
		assertFalse(gras((TextView) adaptateur.getView(0, avenir, null).findViewById(R.id.LibelleHeure)));
	}

	@Test
	public void caseACocherEcritDansSaLigne() {
		List<LigneConfig> lignes = Arrays.asList(new LigneConfig(3, "12", false), new LigneConfig(4, "20", true));
		LigneConfigAdapter adaptateur = new LigneConfigAdapter(lignes, ctx);
		View ligne = adaptateur.getView(0, null, null);
		assertEquals("Ligne 12", texte(ligne, R.id.txtNumLigne));
		((CheckBox) ligne.findViewById(R.id.ckbSelected)).performClick();
		// The click wrote the selection back into the first LigneConfig.
		assertTrue(lignes.get(0).get_isSelected());
		// The recycled row for item 1 must show that item's checked state.
		CheckBox recyclee = (CheckBox) adaptateur.getView(1, ligne, null).findViewById(R.id.ckbSelected);
		assertTrue(recyclee.isChecked());
		recyclee.performClick();
		// The click on the recycled box changes only item 1. Item 0 stays selected.
		assertFalse(lignes.get(1).get_isSelected());
		assertTrue(lignes.get(0).get_isSelected());
	}

	@Test
	public void lignesPointsDeVenteEtMenusMontrentLeurElement() {
		View ligne = new LigneAdaptateur(Arrays.asList(new Horaire(7, "12", "Gare - Centre")), ctx).getView(0, null, null);
		// The row shows "LIGNE " with the number, a line break, then the line's name.
		assertEquals("LIGNE 12\nGare - Centre", texte(ligne, R.id.LibelleLigne));

		PointVente pv = new PointVente("Aix", "Gare routière", "1 place", "0400000000", 43.5, 5.4);
		View point = new PointVenteAdapter(Arrays.asList(pv), ctx).getView(0, null, null);
		assertEquals("Aix", texte(point, R.id.txtVille));
		assertEquals("Gare routière", texte(point, R.id.txtLieu));
		assertEquals("1 place", texte(point, R.id.txtAdresse));
		assertEquals("0400000000", texte(point, R.id.txtTel));

		MenuItem item = new MenuItem(2, "POINTS DE VENTE");
		MenuAdaptateur menu = new MenuAdaptateur(Arrays.asList(item), ctx);
		assertEquals("POINTS DE VENTE", texte(menu.getView(0, null, null), R.id.LibelleMenu));
		// getItem hands back the same instance that was passed in.
		assertSame(item, menu.getItem(0));
	}
}
