/*
 * Starts the app through WaitActivity with the package's launch intent. The screen must load
 * Utils.URL_WAIT in its web view and start nothing until WaitActivity.DUREE_ATTENTE has elapsed on
 * the main looper, then finish and hand over. Closing the three-page intro asks whether to see it
 * again. The answer is stored as silentMode in CARTREIZE_PREFS and decides whether the next launch
 * shows the intro or the main menu.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.dialogue;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's wait page, then the intro or the main menu. */
@RunWith(RobolectricTestRunner.class)
public class WaitActivityTest {

	private Intent lancer() {
		Intent resolu = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, resolu).setup().get();
		assertEquals(Utils.URL_WAIT, shadowOf((WebView) wait.findViewById(R.id.webViewWait)).getLastLoadedUrl());
		// Nothing may start before the delay has run.
		assertEquals(null, suivante(wait));
		// Advances the looper clock by exactly the delay, after which the next intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WaitActivity.DUREE_ATTENTE));
		assertTrue(wait.isFinishing());
		return suivante(wait);
	}

	private boolean fermerIntro(int bouton) {
		Intent intro = lancer();
		assertEquals(SampleCirclesDefault.class.getName(), classe(intro));
		SampleCirclesDefault ecran = Robolectric.buildActivity(SampleCirclesDefault.class, intro).setup().get();
		assertEquals(3, ecran.mPager.getAdapter().getCount());
		ecran.findViewById(R.id.btnFermer).performClick();
		assertTrue(shadowOf(dialogue()).getMessage().toString().contains("revoir"));
		// The button chosen in the "revoir" dialog. Either answer leads to the main menu.
		cliquer(bouton);
		assertEquals(MainActivity.class.getName(), classe(suivante(ecran)));
		assertTrue(ecran.isFinishing());
		// A negative answer is expected to set silentMode to true, and a positive one to leave it
		// false.
		return prefs().getBoolean("silentMode", false);
	}

	private android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("CARTREIZE_PREFS", Context.MODE_PRIVATE);
	}

	@Test
	public void premierDemarrageIntroNonPuisMenu() {
		assertTrue(fermerIntro(DialogInterface.BUTTON_NEGATIVE));
		// The second lancer in the same test sees the preference written by the first, so the
		// intro is skipped.
		assertEquals(MainActivity.class.getName(), classe(lancer()));
	}

	@Test
	public void introOuiLaRevoit() {
		assertFalse(fermerIntro(DialogInterface.BUTTON_POSITIVE));
		// After a yes answer the next launch shows the intro again.
		assertEquals(SampleCirclesDefault.class.getName(), classe(lancer()));
	}
}
