/*
 * Loads the points of sale into a list, then opens one point in two ways. Tapping its row opens
 * the newer map screen, and the button inside the row opens GoogleMapActivity. The rider's
 * position is set with StopGeolocActivityTest.position before each map step. The map view's text,
 * read with textes, carries the marker and camera lines asserted here.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.dialogue;
import static fr.callelio.cartreize.Outils.premier;
import static fr.callelio.cartreize.Outils.suivante;
import static fr.callelio.cartreize.Outils.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.PointVente;
import fr.callelio.cartreize.googlemap.GoogleMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reseau.ServiceReseau;

/** The points of sale from the server, each on the v2 map by its row, on the v1 map by its button. */
@RunWith(RobolectricTestRunner.class)
public class PointVenteActivityTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	@Test
	public void listeCarteV2EtCarteV1() {
		PointVenteActivity ecran = Robolectric.buildActivity(PointVenteActivity.class).setup().get();
		// Rows are read only after the list adapter is set.
		attendre(() -> ecran.getListAdapter() != null);
		ListView liste = ecran.getListView();
		assertEquals(4, liste.getAdapter().getCount());
		assertEquals("MARSEILLE", ((PointVente) liste.getAdapter().getItem(1)).get_ville());

		// The position is set before the row is tapped, because the map screen opened from it
		// places its camera from the rider's position.
		StopGeolocActivityTest.position(43.5633, 5.4432);
		liste.performItemClick(null, 0, 0);
		Intent geoloc = suivante(ecran);
		assertEquals(PointVenteGeolocActivity.class.getName(), classe(geoloc));
		PointVenteGeolocActivity carte = Robolectric.buildActivity(PointVenteGeolocActivity.class, geoloc).setup().get();
		// idle runs the work posted to the main looper, so the marker and camera are on the view
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String texte = textes(carte.findViewById(R.id.mapView));
		assertTrue(texte.contains("Marqueur : AIX-EN-PROVENCE\nGare routière\nAvenue de l'Europe (43.5233, 5.4432)"));
		// 43.5433 is halfway between the rider's 43.5633 and the marker's 43.5233, at the same
		// longitude.
		assertTrue(texte, texte.contains("Caméra : 43.5433, 5.4432"));

		StopGeolocActivityTest.position(43.6033, 5.4432);
		// After the rider moves to 43.6033, the first button in the map view recenters. Halfway to
		// the marker is 43.5633, hence the prefix "43.56".
		premier(carte.findViewById(R.id.mapView), Button.class).performClick();
		assertTrue(textes(carte.findViewById(R.id.mapView)), textes(carte.findViewById(R.id.mapView)).contains("Caméra : 43.56"));

		// The button inside the first laid-out row opens the same point on GoogleMapActivity.
		premier(liste.getChildAt(0), Button.class).performClick();
		Intent v1 = suivante(ecran);
		assertEquals(GoogleMapActivity.class.getName(), classe(v1));
		GoogleMapActivity carteV1 = Robolectric.buildActivity(GoogleMapActivity.class, v1).setup().get();
		View vue = carteV1.findViewById(R.id.mapView);
		assertTrue(textes(vue).contains("Avenue de l'Europe - Gare routière (43.5233, 5.4432)"));
		long t = SystemClock.uptimeMillis();
		// A single ACTION_UP at the view's center, with down time equal to event time. It is
		// expected to open the point's dialog, titled with the address and with the place as its
		// message.
		vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, vue.getWidth() / 2f, vue.getHeight() / 2f, 0));
		assertEquals("Avenue de l'Europe", shadowOf(dialogue()).getTitle());
		assertEquals("Gare routière", shadowOf(dialogue()).getMessage());
	}
}
