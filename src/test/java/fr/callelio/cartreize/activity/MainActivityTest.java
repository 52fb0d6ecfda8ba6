/*
 * Opens the main menu under Robolectric and checks each row's target screen and extra, the header
 * link, and the Back confirmation. It also checks the notification prompt together with the
 * registration id it saves. Utils.REGISTRATION_ID is emptied before each test. ouvrir resets
 * ShadowAlertDialog before every opening, so dialogs recorded by an earlier opening are cleared.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.attendre;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.dialogue;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu's rows, header and Back; the push registration on the first start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void propre() {
		// The field is static and would otherwise carry the id set in
		// ouiEnregistreLeTelephoneUneFois into the other tests.
		Utils.REGISTRATION_ID = "";
	}

	private MainActivity ouvrir() {
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void lignesDuMenuOuvrentLeursEcrans() {
		MainActivity main = ouvrir();
		ListView liste = main.getListView();
		Class<?>[] ecrans = { LigneAccueilActivity.class, MenuTarifsActivity.class, PassTransportActivity.class,
				ActualiteActivity.class, LigneAccueilActivity.class, PanierActivity.class, ContactActivity.class };
		// Rows match ecrans in order. Row 4 opens LigneAccueilActivity a second time and is the
		// only one expected to carry isTransportScolaire set to 1. The default 0 given to
		// getIntExtra makes an absent extra read as 0.
		assertEquals(7, liste.getAdapter().getCount());
		for (int i = 0; i < ecrans.length; i++) {
			liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, i);
			Intent intent = suivante(main);
			assertEquals(ecrans[i].getName(), classe(intent));
			assertEquals(i == 4 ? 1 : 0, intent.getIntExtra("isTransportScolaire", 0));
		}

		// The header button opens a web page through an ACTION_VIEW intent.
		main.findViewById(R.id.btnCg13).performClick();
		Intent site = suivante(main);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.cg13.fr", site.getDataString());

		// Back is consumed and only asks. The activity finishes once the positive button is
		// pressed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Quitter", shadowOf(dialogue()).getTitle());
		assertFalse(main.isFinishing());
		cliquer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void ouiEnregistreLeTelephoneUneFois() {
		MainActivity main = ouvrir();
		AlertDialog question = dialogue();
		assertEquals("Notifications", shadowOf(question).getTitle());
		cliquer(DialogInterface.BUTTON_POSITIVE);
		// Only a yes answer leads to a non-empty id.
		attendre(() -> Utils.REGISTRATION_ID.length() > 0);
		// The id is kept in the activity's own preferences (getPreferences) under "RegistrationId"
		// and starts with the package name.
		String id = main.getPreferences(Context.MODE_PRIVATE).getString("RegistrationId", "");
		assertEquals(Utils.REGISTRATION_ID, id);
		assertTrue(id.startsWith(main.getPackageName()));

		// The static field is emptied and the menu opened again. No prompt is expected, and the id
		// is read back from the preferences.
		Utils.REGISTRATION_ID = "";
		ouvrir();
		assertNull(dialogue());
		assertEquals(id, Utils.REGISTRATION_ID);
	}

	@Test
	public void nonRedemandeAuProchainDemarrage() {
		ouvrir();
		// A no answer does not stop the prompt: the next opening asks again.
		cliquer(DialogInterface.BUTTON_NEGATIVE);
		ouvrir();
		assertEquals("Notifications", shadowOf(dialogue()).getTitle());
		assertNotEquals(null, dialogue());
	}
}
