package fr.callelio.cartreize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the worker threads, and reading what a screen shows. */
public final class Outils {

	/** Runs the main looper until the condition holds (the app's threads post their results). */
	public static void attendre(BooleanSupplier condition) {
		// Gives up after 15 seconds, polling every 20 ms. Each round first runs what the threads
		// have posted.
		long fin = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Pops the intent, so a second call returns the next started one, or null.
	 */
	public static Intent suivante(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String classe(Intent intent) {
		// Only for explicit intents; an intent without a component makes this throw.
		return intent.getComponent().getClassName();
	}

	public static AlertDialog dialogue() {
		// The latest dialog shown, which may already be dismissed; message checks isShowing.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button of the latest dialog; its click reaches the app through the main looper. */
	public static void cliquer(int bouton) {
		dialogue().getButton(bouton).performClick();
		// Idle so the click's posted effects have run before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the PDF viewer to be asked for, and gives the text of the file handed to it. */
	public static String pdfOuvert(Activity activity) throws IOException {
		// Peek rather than pop, so the intent is still there for suivante below.
		attendre(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent viewer = suivante(activity);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// ISO-8859-1 maps every byte to one char, so binary PDF content reads without decoding
		// errors and "%PDF" stays matchable.
		return new String(Files.readAllBytes(Paths.get(viewer.getData().getPath())), StandardCharsets.ISO_8859_1);
	}

	/** The message of the latest dialog, or null when none is showing. */
	public static String message() {
		AlertDialog dialog = dialogue();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Whether the text is drawn bold, by its typeface or by the paint. */
	public static boolean gras(TextView texte) {
		// Either way counts: fake bold on the paint, or the BOLD bit in the typeface style.
		return texte.getPaint().isFakeBoldText() || (texte.getTypeface() != null && (texte.getTypeface().getStyle() & Typeface.BOLD) != 0);
	}

	/** The first view of that class under the view, itself included. */
	public static <T extends View> T premier(View vue, Class<T> classe) {
		if (classe.isInstance(vue)) {
			return classe.cast(vue);
		}
		// Depth-first, with children in order; for a view that is not a group the loop ends at
		// once.
		for (int i = 0; vue instanceof ViewGroup && i < ((ViewGroup) vue).getChildCount(); i++) {
			T trouve = premier(((ViewGroup) vue).getChildAt(i), classe);
			if (trouve != null) {
				return trouve;
			}
		}
		return null;
	}

	/** Every text shown under the view, one a line. */
	public static String textes(View view) {
		StringBuilder sb = new StringBuilder();
		// Only a TextView's own visibility is checked, so text inside an invisible group is still
		// listed.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(textes(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
