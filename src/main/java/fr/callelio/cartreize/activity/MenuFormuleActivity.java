/*
 * Shows four passenger categories as a list and opens a detail screen for the chosen one, passing
 * its number and title. Three header buttons close this screen, open an external web page, or
 * return to the main menu. As on the other list screens, onPause and onResume share the static
 * Utils.isAppInBackground flag to send the user to WaitActivity after a return from another app.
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
 * La classe MenuFormuleActivity.
 */
public class MenuFormuleActivity extends ListActivity {

	private List<MenuItem> lstMenu;
	private MenuAdaptateur menuAdapteur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_formule);

		InitClickButton();
		CreateListeMenu();
		InitListMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_formule, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sets the flag only when another app has taken the foreground, not when moving to another
		// screen of this one.
		if (isApplicationBroughtToBackground()) {
			Utils.isAppInBackground = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.isAppInBackground) {
			Intent waitActivity = new Intent(MenuFormuleActivity.this,
					WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
		// Reset on every resume so the redirect to WaitActivity happens only once.
		Utils.isAppInBackground = false;
	}

	/**
	 * True only when the most recent task's top activity belongs to another package; an empty task
	 * list gives false.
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
				// With MainActivity already in the task, CLEAR_TOP closes every screen above it,
				// this one included, instead of stacking a second main menu.
				Intent mainActivity = new Intent(MenuFormuleActivity.this,
						MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivity);
			}
		});
	}

	/**
	 * Initialise la liste des item du menu des formules.
	 */
	private void InitListMenu() {
		ListView lst = getListView();
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listenom, View v,
					int position, long id) {

				// Every row leads to the same screen: the id becomes numformule and the label
				// titreformule, so id 3 sends numformule 3 with the title SENIORS PLUS DE 65 ANS.
				MenuItem menu = (MenuItem) lst.getItemAtPosition(position);

				Intent formuleDetailActivity = new Intent(
						MenuFormuleActivity.this, FormuleDetailActivity.class);
				formuleDetailActivity.putExtra("numformule", menu.get_idMenu());
				formuleDetailActivity.putExtra("titreformule",
						menu.get_titre());
				startActivity(formuleDetailActivity);

			}
		});

	}

	/**
	 * Crée la liste des items du menu des formules.
	 */
	private void CreateListeMenu() {
		// These ids are the formule numbers FormuleDetailActivity receives, so changing one
		// changes which detail it shows.
		lstMenu = new ArrayList<MenuItem>();
		lstMenu.add(new MenuItem(1, "POUR TOUS"));
		lstMenu.add(new MenuItem(2, "JEUNES MOINS DE 26 ANS"));
		lstMenu.add(new MenuItem(3, "SENIORS PLUS DE 65 ANS"));
		lstMenu.add(new MenuItem(4, "ENFANTS MOINS DE 6 ANS"));

		menuAdapteur = new MenuAdaptateur(lstMenu, this);
		setListAdapter(menuAdapteur);
	}

}
