package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.utils.Utils;

/**
 * The wait screen: the launcher, and the screen every other one opens when the app comes back
 * from the background. Started by the host (action MAIN) it then opens the intro, or the main
 * menu once silentMode is set; otherwise it goes back to the screen beneath.
 */
public class WaitActivity extends Activity {

	/** Temps d'affichage de la page d'attente, en millisecondes. */
	public static final long DUREE_ATTENTE = 3000;

	/**
	 * Created with the activity on the main thread, so Suite runs on the UI thread after
	 * DUREE_ATTENTE.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);

		LoadWebView();
		// The delay runs whether or not the page was loaded.
		handler.postDelayed(new Runnable() {
			public void run() {
				Suite();
			}
		}, DUREE_ATTENTE);
	}

	private void LoadWebView() {
		if (Utils.HaveInternet(this)) {
			WebView webview = (WebView) findViewById(R.id.webViewWait);
			webview.loadUrl(Utils.URL_WAIT);
		}
	}

	private void Suite() {
		// Only a launcher start moves on. A start from a resumed screen just finishes, which shows
		// the screen below again.
		if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
			SharedPreferences settings = getSharedPreferences("CARTREIZE_PREFS", MODE_PRIVATE);
			// silentMode defaults to false, so a first launch shows the intro.
			if (settings.getBoolean("silentMode", false)) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, SampleCirclesDefault.class));
			}
		}
		finish();
	}
}
