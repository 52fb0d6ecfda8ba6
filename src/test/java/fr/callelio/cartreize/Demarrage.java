package fr.callelio.cartreize;

import static fr.callelio.cartreize.Outils.cliquer;
import static fr.callelio.cartreize.Outils.classe;
import static fr.callelio.cartreize.Outils.dialogue;
import static fr.callelio.cartreize.Outils.suivante;
import static fr.callelio.cartreize.Outils.textes;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import fr.callelio.cartreize.activity.SampleCirclesDefault;
import fr.callelio.cartreize.activity.WaitActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import reseau.ServiceReseau;

/**
 * The app's start, as Android does it: the launcher with a MAIN intent, its wait elapsed, then the
 * screen it leads to, printed and drawn to target/ecran-*.png; an intro is closed with "Non" and
 * the main menu shown the same way. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

	@Test
	public void demarrer() throws Exception {
		ServiceReseau.demarrer();
		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent carries action MAIN, the only case in which WaitActivity moves on to
		// another screen.
		Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WaitActivity wait = Robolectric.buildActivity(WaitActivity.class, lanceur).setup().get();
		// Advances the main looper by the wait time so the delayed Suite runs; suivante then reads
		// the screen it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WaitActivity.DUREE_ATTENTE));
		Activity ecran = ouvrir(suivante(wait));
		montrer(ecran, "intro");
		// Only the intro has the close button and the dialog to answer; "Non" then leads on to the
		// menu.
		if (ecran instanceof SampleCirclesDefault) {
			ecran.findViewById(R.id.btnFermer).performClick();
			System.out.println("Dialogue : " + Outils.message() + " -> Non");
			cliquer(DialogInterface.BUTTON_NEGATIVE);
			montrer(ouvrir(suivante(ecran)), "menu");
		}
	}

	/**
	 * Builds whichever activity the intent names, so the test follows the app's own navigation.
	 */
	private static Activity ouvrir(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(classe(intent)).asSubclass(Activity.class), intent).setup().get();
	}

	/** Prints the screen's texts, and those of a dialog over it, and draws both to a PNG. */
	private static void montrer(Activity ecran, String nom) throws Exception {
		// Idle first so that pending layout and dialogs are in place before the view is measured.
		shadowOf(Looper.getMainLooper()).idle();
		View vue = ecran.getWindow().getDecorView();
		System.out.println("=== " + ecran.getClass().getSimpleName() + " ===\n" + textes(vue));
		// Sized from the laid-out decor view; a width or height of 0 would make createBitmap
		// throw.
		Bitmap image = Bitmap.createBitmap(vue.getWidth(), vue.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		vue.draw(canvas);
		AlertDialog dialogue = dialogue();
		if (dialogue != null && dialogue.isShowing()) {
			View fenetre = dialogue.getWindow().getDecorView();
			System.out.println("--- dialogue ---\n" + textes(fenetre));
			// Centres the dialog: a 1080-wide screen and an 800-wide dialog give a 140 offset.
			canvas.translate((vue.getWidth() - fenetre.getWidth()) / 2f, (vue.getHeight() - fenetre.getHeight()) / 2f);
			fenetre.draw(canvas);
		}
		// Relative to the working directory, and target/ must already exist or the stream fails to
		// open.
		String fichier = "target/ecran-" + nom + ".png";
		try (FileOutputStream sortie = new FileOutputStream(fichier)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
		}
		System.out.println("Ecran dessiné : " + fichier);
	}
}
