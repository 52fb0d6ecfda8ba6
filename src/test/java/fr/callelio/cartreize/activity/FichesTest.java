/*
 * Robolectric tests of the formula sheets, the timetable sheet and the formula download screen.
 * Each test starts the ServiceReseau server first. The tests follow the app's own navigation by
 * opening the activity named in each started intent. Each download is checked through
 * Outils.pdfOuvert, which waits for a PDF viewer intent and reads the file handed to it.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.message;
import static fr.callelio.cartreize.Outils.pdfOuvert;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reseau.ServiceReseau;

/** The formula sheets, the timetable sheet and the formula download, each to a PDF. */
@RunWith(RobolectricTestRunner.class)
public class FichesTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	/**
	 * Builds whatever activity class the intent names, so a test can follow the screen the app
	 * chose to start.
	 */
	private static Activity ouvrir(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(classe(intent)).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void chaqueFicheFormuleTelechargeSonPdf() throws Exception {
		// Button n-1 opens sheet n, e.g. the third button opens FicheFormule3Activity.
		int[] boutons = { R.id.btnPourTous, R.id.btnMoins26, R.id.btnPlus65, R.id.btnMoins6 };
		for (int n = 1; n <= 4; n++) {
			// A new home screen is built on each pass, because the click finishes the one before.
			FormuleAccueilActivity accueil = Robolectric.buildActivity(FormuleAccueilActivity.class).setup().get();
			accueil.findViewById(boutons[n - 1]).performClick();
			Intent intent = suivante(accueil);
			assertEquals("fr.callelio.cartreize.activity.FicheFormule" + n + "Activity", classe(intent));
			assertTrue(accueil.isFinishing());
			Activity fiche = ouvrir(intent);
			TextView pilote = (TextView) fiche.findViewById(R.id.txtLinkPilote);
			assertTrue(pilote.getMovementMethod() instanceof LinkMovementMethod);
			// The pilot text must hold exactly one link, and LinkMovementMethod is what makes that
			// link respond to taps.
			assertEquals(1, ((Spanned) pilote.getText()).getSpans(0, pilote.length(), URLSpan.class).length);
			fiche.findViewById(R.id.btnTelechargerFormulePdf).performClick();
			// Sheet n's PDF must contain its own marker, e.g. "-Formule2)" for the second sheet.
			assertTrue(pdfOuvert(fiche).contains("-Formule" + n + ")"));
		}
	}

	@Test
	public void ficheFormuleSansConnexionUneAlerte() throws Exception {
		FormuleAccueilActivity accueil = Robolectric.buildActivity(FormuleAccueilActivity.class).setup().get();
		accueil.findViewById(R.id.btnPointVente).performClick();
		assertEquals(PointVenteActivity.class.getName(), classe(suivante(accueil)));
		// A new screen is built because the point-of-sale click may have finished the first one.
		accueil = Robolectric.buildActivity(FormuleAccueilActivity.class).setup().get();
		accueil.findViewById(R.id.btnPlus65).performClick();
		Activity fiche = ouvrir(suivante(accueil));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed only after the sheet is open, so the sheet opens normally and
		// only the download meets the missing connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		fiche.findViewById(R.id.btnTelechargerFormulePdf).performClick();
		assertEquals("Aucune connection internet pour récupérer la fiche information.", message());
		// No PDF viewer is started when there is no connection.
		assertNull(suivante(fiche));
		fiche.findViewById(R.id.btnRetour).performClick();
		// Retour goes back to the formulas home and finishes the sheet.
		assertEquals(FormuleAccueilActivity.class.getName(), classe(suivante(fiche)));
		assertTrue(fiche.isFinishing());
	}

	@Test
	public void ficheHoraireTitreEtPdf() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FicheHoraireActivity.class);
		intent.putExtra("titre", "LIGNE 12");
		intent.putExtra("urlPdf", Utils.CODE_PDF + "12.pdf");
		FicheHoraireActivity fiche = Robolectric.buildActivity(FicheHoraireActivity.class, intent).setup().get();
		assertEquals("LIGNE 12", ((TextView) fiche.findViewById(R.id.TitreFicheHoraire)).getText().toString());
		fiche.findViewById(R.id.btnDlFicheHoraire).performClick();
		assertTrue(pdfOuvert(fiche).contains("(TRANSIT-LIGNE-12)"));
	}

	@Test
	public void telechargerUneFormule() throws Exception {
		// Starts the download screen directly with the same "pathpdf" extra that
		// FormuleDetailPdfActivity fills in before its own onCreate.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TelechargerFormuleActivity.class);
		intent.putExtra("pathpdf", Utils.URL_FORMULE_MOINS_26);
		TelechargerFormuleActivity ecran = Robolectric.buildActivity(TelechargerFormuleActivity.class, intent).setup().get();
		ecran.findViewById(R.id.btnTelechargerFormulePdf).performClick();
		assertTrue(pdfOuvert(ecran).contains("(TRANSIT-Formule2)"));
	}
}
