/*
 * Robolectric tests of the sign-up preamble screen. One test checks the phone link in its text.
 * The other checks where each of its buttons leads.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import fr.callelio.cartreize.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sign-up preamble's phone link and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class InscriptionPreambuleActivityTest {

	private InscriptionPreambuleActivity ouvrir() {
		return Robolectric.buildActivity(InscriptionPreambuleActivity.class).setup().get();
	}

	@Test
	public void numeroDeTelephoneEstUnLien() {
		TextView texte = (TextView) ouvrir().findViewById(R.id.txtText4);
		Spanned spanned = (Spanned) texte.getText();
		URLSpan[] liens = spanned.getSpans(0, spanned.length(), URLSpan.class);
		// Exactly one link, a tel: address, covering the number as it is shown with spaces.
		assertEquals(1, liens.length);
		assertEquals("tel:0810001326", liens[0].getURL());
		assertEquals("08 10 00 13 26", spanned.subSequence(spanned.getSpanStart(liens[0]), spanned.getSpanEnd(liens[0])).toString());
	}

	@Test
	public void boutonsOuvrentPointsDeVenteSiteEtAccueil() {
		InscriptionPreambuleActivity ecran = ouvrir();
		ecran.findViewById(R.id.btnCg13).performClick();
		Intent site = suivante(ecran);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// The site button opens the browser; the test does not check that the screen finishes.
		assertEquals("http://www.cg13.fr", site.getDataString());

		ecran.findViewById(R.id.btnPointDeVente).performClick();
		assertEquals(PointVenteActivity.class.getName(), classe(suivante(ecran)));
		// The point-of-sale button finishes the preamble.
		assertTrue(ecran.isFinishing());

		// A new screen is built because the previous one is finishing.
		ecran = ouvrir();
		ecran.findViewById(R.id.btnCartreize).performClick();
		assertEquals(MainActivity.class.getName(), classe(suivante(ecran)));
		assertTrue(ecran.isFinishing());
	}
}
