/*
 * Opens the stop-locating screen for line id 1, direction 1, with a position set through the
 * location manager shadow. It checks the requested stop, the switch to the nearest stop of another
 * line and back, and the error dialogs for a line too far away, a stopped service and location
 * turned off. One test leaves the screen while its answer is still pending. The position helper is
 * also used by PointVenteActivityTest.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.message;
import static fr.callelio.cartreize.Outils.textes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import fr.callelio.cartreize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reseau.ServiceReseau;

/** The requested stop near the rider, the closer stop of another line, and the errors. */
@RunWith(RobolectricTestRunner.class)
public class StopGeolocActivityTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	/** Sets the rider's last known position, or turns location off when it is null. */
	static void position(Double lat, Double lgn) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled only when a latitude is given, and GPS is always
		// disabled. The location set below is therefore the one on the only enabled provider.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, lat != null);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With a null latitude no location is stored, and lgn is not read.
		if (lat != null) {
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lgn);
			location.setTime(System.nanoTime());
			shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		}
	}

	private static StopGeolocActivity ouvrir() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopGeolocActivity.class);
		intent.putExtra("lineId", 1);
		intent.putExtra("directionId", 1);
		intent.putExtra("lineNumber", "12");
		// setup runs the whole lifecycle up to resume, so the lookup starts as soon as the screen
		// is built.
		return Robolectric.buildActivity(StopGeolocActivity.class, intent).setup().get();
	}

	private static String texte(Activity ecran, int id) {
		return ((TextView) ecran.findViewById(id)).getText().toString();
	}

	private static String carte(Activity ecran) {
		return textes(ecran.findViewById(R.id.mapView));
	}

	@Test
	public void arretDemandeEtArretPlusProche() {
		position(43.528, 5.4495);
		StopGeolocActivity ecran = ouvrir();
		// Waits for the stop name, which is filled in once the answer has arrived.
		attendre(() -> texte(ecran, R.id.lblNomArret).length() > 0);
		// The header comes from the lineNumber extra "12".
		assertEquals("LIGNE 12", texte(ecran, R.id.lblLineNumber));
		assertEquals("ARRÊT DEMANDÉ", texte(ecran, R.id.lblTitreArret));
		assertEquals("Gare routière (Aix-en-Provence)", texte(ecran, R.id.lblNomArret));
		assertEquals("729 m", texte(ecran, R.id.lblDistance));
		assertTrue(carte(ecran).contains("Marqueur : Gare routière (Aix-en-Provence) (43.5233, 5.4432)"));
		View option = ecran.findViewById(R.id.btnStopOption);
		assertEquals(View.VISIBLE, option.getVisibility());

		// The option button swaps to the nearest stop, and its label now offers the requested stop
		// again.
		option.performClick();
		assertEquals("ARRÊT LE PLUS PROCHE", texte(ecran, R.id.lblTitreArret));
		assertEquals("Collège Mignet (Aix-en-Provence)", texte(ecran, R.id.lblNomArret));
		assertEquals("164 m", texte(ecran, R.id.lblDistance));
		assertEquals("ARRÊT DEMANDÉ", texte(ecran, R.id.btnStopOption));
		// The marker is waited for separately from the labels. The previous marker must be gone
		// from the map.
		attendre(() -> carte(ecran).contains("Marqueur : Collège Mignet (Aix-en-Provence) (43.529, 5.451)"));
		assertFalse(carte(ecran).contains("Gare routière"));

		// A second press returns to the requested stop and its marker.
		option.performClick();
		assertEquals("Gare routière (Aix-en-Provence)", texte(ecran, R.id.lblNomArret));
		assertTrue(carte(ecran).contains("Marqueur : Gare routière"));
	}

	@Test
	public void tropLoinErreurPuisFermeture() {
		position(43.6942, 5.5017);
		StopGeolocActivity ecran = ouvrir();
		// message() is checked for null first, since no dialog exists before the answer.
		attendre(() -> message() != null && message().startsWith("La ligne demandée est trop éloignée"));
		cliquer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ecran.isFinishing());
	}

	@Test
	public void serviceInjoignableUneErreur() {
		position(43.528, 5.4495);
		ServiceReseau.arreter();
		ouvrir();
		attendre(() -> "Impossible de rechercher l'arrêt le plus proche.".equals(message()));
	}

	@Test
	public void quitteeAvantLaReponse() throws Exception {
		position(43.528, 5.4495);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StopGeolocActivity.class);
		intent.putExtra("lineId", 1);
		intent.putExtra("directionId", 1);
		// Only create runs, so the activity is never resumed, and no lineNumber extra is given.
		ActivityController<StopGeolocActivity> ecran = Robolectric.buildActivity(StopGeolocActivity.class, intent).create();
		// The answer is posted; the rider leaves before it is shown.
		for (int i = 0; i < 750 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Polls every 20 ms, at most 750 times (about 15 seconds), until something is posted
			// to the main looper.
			Thread.sleep(20);
		}
		// Destroying before idling makes the posted answer run against a destroyed activity. The
		// test passes if that throws nothing.
		ecran.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void localisationCoupeeErreurPuisFermeture() {
		position(null, null);
		StopGeolocActivity ecran = ouvrir();
		// There is no waiting here: with location off, the message is expected as soon as setup
		// returns.
		assertTrue(message().startsWith("Pour utiliser cette fonctionnalité"));
		cliquer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ecran.isFinishing());
	}
}
