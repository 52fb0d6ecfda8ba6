/*
 * Simulates leaving for another app. While the tariff menu stops, the activity manager reports a
 * task whose top activity belongs to another package, and on resuming the screen is expected to
 * start WaitActivity. The wait screen then finishes after its delay without starting anything. A
 * plain pause and resume afterwards starts nothing either.
 */
package fr.callelio.cartreize.activity;

import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.suivante;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import fr.callelio.cartreize.utils.Utils;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A screen resumed after another app shows the wait screen, which goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class RetourArrierePlanTest {

	@Test
	public void ecranRepasseParLAttentePuisRevient() {
		// The static flag is reset, so a value left by an earlier test does not decide this one.
		Utils.isAppInBackground = false;
		ActivityController<MenuTarifsActivity> controleur = Robolectric.buildActivity(MenuTarifsActivity.class).setup();
		MenuTarifsActivity ecran = controleur.get();

		ActivityManager.RunningTaskInfo autreApp = new ActivityManager.RunningTaskInfo();
		autreApp.topActivity = new ComponentName("com.autre.app", "com.autre.app.Ecran");
		ActivityManager am = (ActivityManager) ecran.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(autreApp));
		controleur.pause().stop();
		// The task list is emptied before the restart, so only the stop sees the other app.
		shadowOf(am).setTasks(Collections.emptyList());
		controleur.restart().start().resume();

		Intent attente = suivante(ecran);
		assertEquals(WaitActivity.class.getName(), classe(attente));
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, attente).setup().get();
		// Advances the main looper clock by exactly the wait screen's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WaitActivity.DUREE_ATTENTE));
		assertTrue(wait.isFinishing());
		// The wait screen was started with no further target, so it finishes without a new intent.
		assertNull(suivante(wait));

		// A pause and resume with no other app on top must start nothing.
		controleur.pause().resume();
		assertNull(suivante(ecran));
	}
}
