/*
 * Exercises the timetable screen of a line opened by its id. It checks the header, the direction
 * and stop spinners, the day's times and the geolocation link, then reloads after a change of
 * direction, stop or date, including with the service stopped. ouvrir and attendreChargement are
 * also used by PerturbationTest to reach a loaded screen. heures turns the time views into one
 * string with a star on each bold entry. attendu builds the same form from the current clock, so
 * the assertions hold at whatever time the test runs.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.gras;
import static fr.callelio.cartreize.Outils.message;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.callelio.cartreize.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import reseau.ServiceReseau;

/** A line's directions, stops and times; another direction or day reloads them. */
@RunWith(RobolectricTestRunner.class)
public class LigneRechercheActivityTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	/** Opens the line and waits until its whole load, up to the delay, is shown. */
	static LigneRechercheActivity ouvrir(int ligne) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LigneRechercheActivity.class);
		// The extra is the line's id, not its displayed number: id 1 shows "LIGNE N°12".
		intent.putExtra("lineId", ligne);
		LigneRechercheActivity ecran = Robolectric.buildActivity(LigneRechercheActivity.class, intent).setup().get();
		attendreChargement(ecran);
		return ecran;
	}

	static void attendreChargement(LigneRechercheActivity ecran) {
		// A load counts as finished only when the loading dialog is hidden and at least one time
		// view is present. A day without buses still has one child, the "Pas de bus" text asserted
		// below.
		attendre(() -> !ShadowDialog.getLatestDialog().isShowing() && ((LinearLayout) ecran.findViewById(R.id.linearHeure)).getChildCount() > 0);
	}

	/** The times shown; upcoming ones, in bold, are marked with a star. */
	private static String heures(LigneRechercheActivity ecran) {
		// Each child of linearHeure is read as a TextView, in screen order.
		LinearLayout heures = (LinearLayout) ecran.findViewById(R.id.linearHeure);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < heures.getChildCount(); i++) {
			TextView heure = (TextView) heures.getChildAt(i);
			sb.append(heure.getText()).append(gras(heure) ? "* " : " ");
		}
		return sb.toString().trim();
	}

	private static String attendu(String... departs) {
		StringBuilder sb = new StringBuilder();
		for (String depart : departs) {
			// A time gets a star unless it is before now truncated to the minute. At 10:00:40,
			// "10:00" is starred and "08:00" is not, matching the bold marking that heures reads.
			sb.append(depart).append(LocalTime.parse(depart).isBefore(LocalTime.now().withSecond(0).withNano(0)) ? " " : "* ");
		}
		return sb.toString().trim();
	}

	@Test
	public void directionsArretsEtHeuresDuJour() {
		LigneRechercheActivity ecran = ouvrir(1);
		assertEquals("LIGNE N°12", ((TextView) ecran.findViewById(R.id.lineNumber)).getText().toString());
		assertEquals("AIX-EN-PROVENCE - MARSEILLE", ((TextView) ecran.findViewById(R.id.lineName)).getText().toString());
		Spinner directions = (Spinner) ecran.findViewById(R.id.spinnerDirection);
		Spinner arrets = (Spinner) ecran.findViewById(R.id.spinnerStop);
		assertEquals("MARSEILLE", directions.getAdapter().getItem(0).toString());
		assertEquals("AIX-EN-PROVENCE", directions.getAdapter().getItem(1).toString());
		// The first direction's stop list holds three stops, and the first is the starting stop of
		// that direction.
		assertEquals(3, arrets.getAdapter().getCount());
		assertEquals("AIX-EN-PROVENCE / GARE ROUTIÈRE", arrets.getAdapter().getItem(0).toString());
		assertEquals(attendu("06:00", "08:00", "10:00", "12:00", "14:00", "16:00", "18:00", "20:00", "22:00"), heures(ecran));

		directions.setSelection(1);
		// attendreChargement's condition is already true from the first load. The test therefore
		// waits first for the other direction's stop list and only then for its times.
		attendre(() -> arrets.getAdapter().getItem(0).toString().equals("MARSEILLE / GARE SAINT-CHARLES"));
		attendreChargement(ecran);
		assertEquals(attendu("07:00", "09:00", "11:00", "13:00", "15:00", "17:00", "19:00", "21:00", "23:00"), heures(ecran));

		arrets.setSelection(1);
		// Choosing the second stop reloads the times, so the test waits for them to shift from
		// 07:00 to 07:25 rather than asserting at once.
		attendre(() -> heures(ecran).startsWith("07:25"));

		ecran.findViewById(R.id.btnGeoloc).performClick();
		Intent geoloc = suivante(ecran);
		assertEquals(StopGeolocActivity.class.getName(), classe(geoloc));
		assertEquals(1, geoloc.getIntExtra("lineId", 0));
		// The direction selected at index 1 has id 2. lineId and lineNumber come from the loaded
		// line.
		assertEquals(2, geoloc.getIntExtra("directionId", 0));
		assertEquals("12", geoloc.getStringExtra("lineNumber"));
	}

	@Test
	public void autreDirectionAvecMoinsDArretsDepuisLeDernier() {
		LigneRechercheActivity ecran = ouvrir(3);
		Spinner directions = (Spinner) ecran.findViewById(R.id.spinnerDirection);
		Spinner arrets = (Spinner) ecran.findViewById(R.id.spinnerStop);
		arrets.setSelection(2);
		// The third stop's times must be in place before the direction changes, so index 2 is the
		// selection the two-stop list replaces.
		attendre(() -> heures(ecran).startsWith("07:50"));
		directions.setSelection(1);
		attendre(() -> arrets.getAdapter().getCount() == 2);
		attendreChargement(ecran);
		// Index 2 does not exist in the new two-stop list. The test expects this stop to be
		// selected, with its three times shown.
		assertEquals("PERTUIS / HÔTEL DE VILLE", arrets.getSelectedItem().toString());
		assertEquals(attendu("08:05", "13:05", "18:05"), heures(ecran));
	}

	@Test
	public void serviceInjoignableUneErreurPasDHorairesAnciens() throws Exception {
		LigneRechercheActivity ecran = ouvrir(1);
		// These are the times of the first load, compared after the failed reload.
		String avant = heures(ecran);
		ServiceReseau.arreter();
		// Confirming the date picker without changing the date triggers a reload, which fails
		// because the service is stopped.
		ecran.findViewById(R.id.txtDateStop).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		attendre(() -> "Impossible de récupérer les horaires.".equals(message()));
		// The failed reload must leave the earlier times on screen.
		assertEquals(avant, heures(ecran));
		cliquer(DialogInterface.BUTTON_POSITIVE);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LigneRechercheActivity.class);
		intent.putExtra("lineId", 2);
		Robolectric.buildActivity(LigneRechercheActivity.class, intent).setup();
		attendre(() -> "Impossible de récupérer les horaires.".equals(message()));
	}

	@Test
	public void unJourSansServicePasDeBusEtDemainToutEstAVenir() {
		LigneRechercheActivity ecran = ouvrir(2);
		ecran.findViewById(R.id.txtDateStop).performClick();
		// next() is strictly after today, so on a Sunday this gives the following week's Sunday.
		// Either way the date lies in the future.
		LocalDate dimanche = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, hence the minus one.
		date.updateDate(dimanche.getYear(), dimanche.getMonthValue() - 1, dimanche.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		attendre(() -> heures(ecran).equals("Pas de bus"));
		// The date field shows day and month as two digits and the year in full, separated by
		// slashes.
		assertEquals(String.format("%02d/%02d/%d", dimanche.getDayOfMonth(), dimanche.getMonthValue(), dimanche.getYear()),
				((TextView) ecran.findViewById(R.id.txtDateStop)).getText().toString());

		ecran.findViewById(R.id.txtDateStop).performClick();
		LocalDate lundi = dimanche.plusDays(1);
		date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(lundi.getYear(), lundi.getMonthValue() - 1, lundi.getDayOfMonth());
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The Monday after that Sunday is also in the future, so all four times are expected in
		// bold.
		attendre(() -> heures(ecran).equals("06:30* 09:30* 12:30* 17:30*"));
	}
}
