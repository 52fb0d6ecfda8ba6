/*
 * Builds the app's main list menu and routes each entry to its screen, with a header button that
 * opens an external web page in the browser. onCreate wires the button, fills the list and its
 * adapter, attaches the click handler, logs screen metrics, then checks push registration. The
 * shared flag Utils.isAppInBackground is set in onPause when another app's activity is on top, and
 * read in onResume, where it sends the user to WaitActivity. Push registration asks the user
 * first, then registers off the main thread and keeps the returned id both in this activity's
 * preferences and in Utils.REGISTRATION_ID.
 */
package fr.callelio.cartreize.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.MenuItem;
import fr.callelio.cartreize.myadapter.MenuAdaptateur;
import fr.callelio.cartreize.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * La classe MainActivity.
 */

public class MainActivity extends ListActivity {
	private List<MenuItem> lstMenu;
	private MenuAdaptateur menuAdapteur;

	/**
	 * Stays null until the user accepts notifications in Registration; RegistrationTask reads it
	 * from its background thread.
	 */
	GoogleCloudMessaging gcm = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The layout must be set first, because the button lookup and getListView both search the
		// inflated view tree.
		InitClickButton();
		CreateListeMenu();
		InitListMenu();
		InitScreenSizeAndDensity();

		// Runs last, so the notification dialog may appear over the fully built menu.
		InitPush();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a real switch to another app sets the flag; moving to another screen of this app
		// leaves it unchanged, so the next onResume does not redirect.
		if (isApplicationBroughtToBackground()) {
			Utils.isAppInBackground = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is static in Utils, so whichever of the app's activities resumes first after a
		// return from another app opens WaitActivity.
		if (Utils.isAppInBackground) {
			Intent waitActivity = new Intent(MainActivity.this,
					WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
		// Cleared after each resume so the redirect happens only once per trip to the background.
		Utils.isAppInBackground = false;
	}

	/**
	 * Reads only the most recent task; returns true when its top activity comes from a different
	 * package, and false when it is ours or the list is empty.
	 */
	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and turned into a confirmation dialog; the activity ends only if the
		// user presses OK, and Cancel just closes the dialog.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
					.setTitle("Quitter")
					.setMessage("Voulez vous vraiment quitter ?")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MainActivity.this.finish();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
			return true;

		// Any other key is reported as not handled by this method.
		default:
			return false;
		}
	}

	/** Initialisation des boutons **/
	private void InitClickButton() {
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.cg13.fr");
				i.setData(u);
				startActivity(i);
			}
		});

	}

	/**
	 * Initialise la liste des item du menu principal.
	 */
	private void InitListMenu() {
		ListView lst = getListView();
		// Ids are tested one after another; an id outside 1 to 7 starts nothing.
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listenom, View v,
					int position, long id) {

				MenuItem menu = (MenuItem) lst.getItemAtPosition(position);

				if (menu.get_idMenu() == 1) {
					Intent ligneAccueilActivity = new Intent(MainActivity.this,
							LigneAccueilActivity.class);
					startActivity(ligneAccueilActivity);
				}

				if (menu.get_idMenu() == 2) {
					Intent menuTarifsActivity = new Intent(MainActivity.this,
							MenuTarifsActivity.class);
					startActivity(menuTarifsActivity);
				}

				if (menu.get_idMenu() == 3) {
					Intent passTransportActivity = new Intent(
							MainActivity.this, PassTransportActivity.class);
					startActivity(passTransportActivity);
				}

				if (menu.get_idMenu() == 4) {
					Intent actualiteActivity = new Intent(MainActivity.this,
							ActualiteActivity.class);
					startActivity(actualiteActivity);
				}

				// Opens the same screen as id 1, but the extra isTransportScolaire set to 1 lets
				// LigneAccueilActivity tell the school transport entry apart.
				if (menu.get_idMenu() == 5) {
					Intent ligneAccueilActivity = new Intent(MainActivity.this,
							LigneAccueilActivity.class);
					ligneAccueilActivity.putExtra("isTransportScolaire", 1);
					startActivity(ligneAccueilActivity);
				}

				if (menu.get_idMenu() == 6) {
					Intent panierActivity = new Intent(MainActivity.this,
							PanierActivity.class);
					startActivity(panierActivity);
				}

				if (menu.get_idMenu() == 7) {
					Intent contactActivity = new Intent(MainActivity.this,
							ContactActivity.class);
					startActivity(contactActivity);
				}
			}
		});

	}

	/**
	 * Crée la liste des items du menu principal.
	 */
	private void CreateListeMenu() {
		// List order gives display order; each id here must match a branch in InitListMenu, for
		// example id 6 opens PanierActivity.
		lstMenu = new ArrayList<MenuItem>();
		lstMenu.add(new MenuItem(1, "LIGNES ET HORAIRES"));
		lstMenu.add(new MenuItem(2, "TARIFS ET POINTS DE VENTE"));
		lstMenu.add(new MenuItem(3, "ABONNEMENTS COMBINÉS"));
		lstMenu.add(new MenuItem(4, "ACTUALITÉS"));
		lstMenu.add(new MenuItem(5, "TRANSPORTS SCOLAIRES"));
		lstMenu.add(new MenuItem(6, "PANIERS FRAÎCHEUR DU TERROIRS"));
		lstMenu.add(new MenuItem(7, "CONTACT"));

		menuAdapteur = new MenuAdaptateur(lstMenu, this);
		setListAdapter(menuAdapteur);

	}

	/**
	 * Logs only; nothing here changes the layout.
	 */
	private void InitScreenSizeAndDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Log.i("MainActivity", "InitScreenSizeAndDensity() — screen height : "
				+ metrics.heightPixels + "px");
		Log.i("MainActivity", "InitScreenSizeAndDensity() — screen width :  "
				+ metrics.widthPixels + "px");

		// Masking keeps just the size bits of screenLayout; sizes other than large, normal or
		// small, such as extra large, fall through to OTHER.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen type :  LARGE");
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen type :  NORMAL");
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen type :  SMALL");
		} else {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen type :  OTHER");
		}

		// Exact matches only, so a 320 dpi screen logs other rather than the nearest bucket.
		int density = metrics.densityDpi;
		if (density == DisplayMetrics.DENSITY_HIGH) {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen density :  hdpi");
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen density :  mdpi");
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen density :  ldpi");
		} else {
			Log.i("MainActivity",
					"InitScreenSizeAndDensity() — screen density :  other");
		}

	}

	// Gestion des push
	private void InitPush() {
		// getPreferences is tied to this activity, so the id is shared only with RegistrationTask
		// below, which writes to the same file.
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);

		if (sharedPref.contains("RegistrationId")) {
			String registrationId = sharedPref.getString("RegistrationId", null);

			// A stored but empty id is treated as missing and triggers the prompt again.
			if (registrationId.length() > 0) {
				Utils.REGISTRATION_ID = registrationId;
			} else {
				DemandeRegistration();
			}
		} else {
			DemandeRegistration();
		}
	}

	/**
	 * Nothing is registered unless the user taps Oui; Non stores nothing, so the question comes
	 * back on the next onCreate.
	 */
	private void DemandeRegistration() {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
				.create();
		alertDialog.setTitle("Notifications");
		alertDialog
				.setMessage("Souhaitez-vous activer le service de notifications?");
		alertDialog.setButton("Oui", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Registration();
			}
		});

		alertDialog.setButton2("Non", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	private void Registration() {
		gcm = GoogleCloudMessaging.getInstance(this);

		RegistrationTask task = new RegistrationTask();
		task.execute();
	}

	/**
	 * Runs the blocking network call off the UI thread and hands its result to onPostExecute,
	 * which runs on the UI thread.
	 */
	private class RegistrationTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				res = gcm.register(Utils.SENDER_ID);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Saves and publishes the id only when it is non-empty; commit writes synchronously
			// before Utils.REGISTRATION_ID is set.
			if (result.length() > 0) {
				SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("RegistrationId", result);
				editor.commit();

				Utils.REGISTRATION_ID = result;
			}
		}
	}
}
