/*
 * Robolectric test that walks from the tariffs menu to the formulas menu, then to one formula's
 * page and on to its PDF. It checks what each screen starts, and how the page's web client handles
 * tel, http and mailto links. Intents are read from the started-activity queue and passed on to
 * the next screen.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.pdfOuvert;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import fr.callelio.cartreize.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import reseau.ServiceReseau;

/** The tariffs, the formulas, a formula's page with its links, and its PDF. */
@RunWith(RobolectricTestRunner.class)
public class FormuleTest {

	@Before
	public void serveur() throws Exception {
		ServiceReseau.demarrer();
	}

	private static Intent ligne(ListView liste, int position) {
		// Clicks a row with no view and an id equal to its position, then returns the intent that
		// the list's activity started.
		liste.performItemClick(null, position, position);
		return suivante((Activity) liste.getContext());
	}

	@Test
	public void tarifsFormulePageEtPdf() throws Exception {
		MenuTarifsActivity tarifs = Robolectric.buildActivity(MenuTarifsActivity.class).setup().get();
		// Two rows: row 1 leads to the points of sale and row 0 to the formulas.
		assertEquals(2, tarifs.getListView().getAdapter().getCount());
		assertEquals(PointVenteActivity.class.getName(), classe(ligne(tarifs.getListView(), 1)));
		Intent formules = ligne(tarifs.getListView(), 0);
		assertEquals(MenuFormuleActivity.class.getName(), classe(formules));

		MenuFormuleActivity menu = Robolectric.buildActivity(MenuFormuleActivity.class, formules).setup().get();
		assertEquals(4, menu.getListView().getAdapter().getCount());
		Intent page = ligne(menu.getListView(), 2);
		// The third row carries formula number 3, one more than its position.
		assertEquals(3, page.getIntExtra("numformule", 0));

		FormuleDetailActivity detail = Robolectric.buildActivity(FormuleDetailActivity.class, page).setup().get();
		assertEquals("SENIORS PLUS DE 65 ANS", ((TextView) detail.findViewById(R.id.titreFormule)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.webViewFormule);
		// The page address ends with the formula number as page_id.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/app/formules.php?page_id=3"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client claims the link, so the web view stays put, and it asks the dialer instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0810001326"));
		assertEquals(Intent.ACTION_DIAL, suivante(detail).getAction());
		client.shouldOverrideUrlLoading(web, "http://www.tickets.example/");
		assertEquals("http://www.tickets.example/", suivante(detail).getDataString());
		client.shouldOverrideUrlLoading(web, "mailto:contact@tickets.example");
		// The mail intent arrives wrapped in a chooser; the real one is its EXTRA_INTENT, with the
		// text after the colon as its recipient.
		Intent mail = suivante(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@tickets.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		detail.findViewById(R.id.btnFormulePdf).performClick();
		Intent intentPdf = suivante(detail);
		assertEquals(FormuleDetailPdfActivity.class.getName(), classe(intentPdf));
		FormuleDetailPdfActivity pdf = Robolectric.buildActivity(FormuleDetailPdfActivity.class, intentPdf).setup().get();
		// The PDF screen's title comes from the formula title that the detail screen passed on.
		assertEquals("SENIORS PLUS DE 65 ANS", pdf.getTitle().toString());
		pdf.findViewById(R.id.btnTelechargerFormulePdf).performClick();
		String contenu = pdfOuvert(pdf);
		assertTrue(contenu.startsWith("%PDF"));
		// The file must start as a PDF and carry formula 3's marker.
		assertTrue(contenu.contains("(TRANSIT-Formule3)"));
	}
}
