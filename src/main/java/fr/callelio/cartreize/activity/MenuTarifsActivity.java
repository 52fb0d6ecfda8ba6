/*
 * Presents the two tariff-related choices, formules and points of sale, and opens the matching
 * screen on a tap. The header buttons mirror those of MenuFormuleActivity: close, external web
 * page, or back to the main menu. onPause and onResume share the static Utils.isAppInBackground
 * flag with the other screens, so coming back from another app sends the user to WaitActivity.
 */
package fr.callelio.cartreize.activity;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.MenuItem;
import fr.callelio.cartreize.myadapter.MenuAdaptateur;
import fr.callelio.cartreize.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * La classe MenuTarifsActivity.
 */

public class MenuTarifsActivity extends ListActivity {

	private List<MenuItem> lstMenu;
	private MenuAdaptateur menuAdapteur;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_tarifs);

		InitClickButton();
		CreateListeMenu();
		InitListMenu();

	}

	/**
	 * Inflates the same menu resource as MainActivity rather than one of its own.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets the flag only when another app has come to the front, not when this app opens
		// another of its screens.
		if (isApplicationBroughtToBackground()) {
			Utils.isAppInBackground = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Same test as in every screen: the flag may have been set by any screen's onPause when
		// another app came to the front.
		if (Utils.isAppInBackground) {
			Intent waitActivity = new Intent(MenuTarifsActivity.this,
					WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
		// Cleared after each resume so the redirect happens once per return.
		Utils.isAppInBackground = false;
	}

	/**
	 * True only when the most recent task's top activity is in another package; an empty task list
	 * gives false.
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

	/** Initialisation des boutons **/
	private void InitClickButton() {
		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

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

		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When MainActivity is already in the task, CLEAR_TOP brings it back and finishes
				// this screen and any above it.
				Intent mainActivity = new Intent(MenuTarifsActivity.this,
						MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivity);
			}
		});
	}

	/**
	 * Initialise la liste des item du menu des tarifs.
	 */
	private void InitListMenu() {
		ListView lst = getListView();
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listenom, View v,
					int position, long id) {

				MenuItem menu = (MenuItem) lst.getItemAtPosition(position);

				// Ids other than 1 and 2 open nothing; id 1 leads one level deeper to
				// MenuFormuleActivity.
				if (menu.get_idMenu() == 1) {
					Intent menuFormuleActivity = new Intent(
							MenuTarifsActivity.this, MenuFormuleActivity.class);
					startActivity(menuFormuleActivity);
				}

				if (menu.get_idMenu() == 2) {
					Intent pointVenteActivity = new Intent(
							MenuTarifsActivity.this, PointVenteActivity.class);
					startActivity(pointVenteActivity);
				}
			}
		});

	}

	/**
	 * Crée la liste des items du menu des tarifs.
	 */
	private void CreateListeMenu() {
		// Each id must match a branch in InitListMenu, and the list order is the display order.
		lstMenu = new ArrayList<MenuItem>();
		lstMenu.add(new MenuItem(1, "FORMULES ET TARIFS"));
		lstMenu.add(new MenuItem(2, "POINTS DE VENTE"));

		menuAdapteur = new MenuAdaptateur(lstMenu, this);
		setListAdapter(menuAdapteur);

	}

}
