/*
 * Lets the user tick the lines to be notified about, saves the ticked line ids and sends them to
 * the web service with the device's registration id. The rows come from Utils.ListHoraire, filled
 * by LigneAccueilActivity's first full listing. Ticks come from the "LigneSelected" preference, a
 * comma-joined id string. OK runs SaveLigneConfig, which stores that string and then calls
 * SendData; SendData makes the request on a background thread and reports through handler.
 * onUserLeaveHint and onResume use Utils.isAppInBackground to show WaitActivity after the user has
 * left the app.
 */
package fr.callelio.cartreize.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Horaire;
import fr.callelio.cartreize.conteneur.LigneConfig;
import fr.callelio.cartreize.myadapter.LigneConfigAdapter;
import fr.callelio.cartreize.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LigneConfigActivity extends ListActivity {
	private LigneConfigAdapter adapter;
	private List<LigneConfig> lstLigneConfig;
	private InputStream inputStream;
	private Handler handler = new Handler();
	private ProgressDialog pbarDialog = null;
	/**
	 * True only once the whole answer has been read; the posted Runnable reads it on the UI
	 * thread.
	 */
	private boolean envoye;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ligne_config);

		InitBtnClick();
		LoadLigneConfig();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ligne_accueil, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.isAppInBackground) {
			// Cleared before the redirect so it happens once per return.
			Utils.isAppInBackground = false;
			Intent waitActivity = new Intent(this, WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
	}

	@Override
	public void onUserLeaveHint() {
		// The system calls this when the user sends the activity to the background, for example
		// with Home.
		Utils.isAppInBackground = true;
	}

	private void LoadLigneConfig() {
		// Rows come only from the listing kept by the home screen; if that listing was empty, no
		// rows are shown.
		List<Horaire> lstHoraire = Utils.ListHoraire;
		lstLigneConfig = new ArrayList<LigneConfig>();
		// getPreferences gives a file private to this activity, so only this screen reads and
		// writes "LigneSelected".
		SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);

		List<String> listLigneSelected = null;
		if (sharedPref.contains("LigneSelected")) {
			String ligneSelect = sharedPref.getString("LigneSelected", null);
			// "12,50" splits into ["12","50"]; ids are matched as strings, hence String.valueOf
			// below.
			String[] lignes = TextUtils.split(ligneSelect, ",");
			listLigneSelected = Arrays.asList(lignes);
		}

		for (int i = 0; i < lstHoraire.size(); i++) {
			Horaire horaire = lstHoraire.get(i);
			Boolean isSelected = false;
			// Les lignes sont enregistrées par identifiant
			if (listLigneSelected != null && listLigneSelected.contains(String.valueOf(horaire.get_idLigne()))) {
				isSelected = true;
			}
			LigneConfig ligneConfig = new LigneConfig(horaire.get_idLigne(), horaire.get_numLigne(), isSelected);
			lstLigneConfig.add(ligneConfig);
		}
		// SaveLigneConfig later reads the selection back from these same LigneConfig objects.
		adapter = new LigneConfigAdapter(lstLigneConfig, this);
		setListAdapter(adapter);
	}

	private void InitBtnClick() {

		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveLigneConfig();
			}
		});

		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.county-council.example");
				i.setData(u);
				startActivity(i);
			}
		});

		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mainActivity = new Intent(LigneConfigActivity.this, MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LigneConfigActivity.this.startActivity(mainActivity);
			}
		});
	}

	private void showAlertDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(LigneConfigActivity.this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	private void SaveLigneConfig() {
		// Identifiants des lignes sélectionnées
		List<String> lstLigne = new ArrayList<String>();
		for (int i = 0; i < lstLigneConfig.size(); i++) {
			LigneConfig ligneConfig = lstLigneConfig.get(i);
			if (ligneConfig.get_isSelected()) {
				lstLigne.add(String.valueOf(ligneConfig.get_idLigne()));
			}
		}
		// Enregistrement des données pour push
		SharedPreferences sharedPref = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Ids 12 and 50 give "12,50"; with none ticked the empty string is still saved and sent.
		String ligneId = TextUtils.join(",", lstLigne);
		editor.putString("LigneSelected", ligneId);
		// commit writes before the request starts, so the selection is kept even when sending
		// fails.
		editor.commit();
		SendData(ligneId);

	}

	private void SendData(final String lineId) {
		if (Utils.HaveInternet(this)) {

			pbarDialog = ProgressDialog.show(this, " ", "Veuillez patienter pendant l'envoi des données...", true);
			new Thread(new Runnable() {
				public void run() {
					envoye = false;
					inputStream = null;
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						// The joined ids and Utils.REGISTRATION_ID go as query parameters, with
						// type=android.
						HttpGet httpGet = new HttpGet("http://www.bus-network.example/app/push_perturbations.php?lineId=" + lineId + "&phoneId=" + Utils.REGISTRATION_ID + "&type=android");
						HttpResponse httpResponse = httpClient.execute(httpGet);
						HttpEntity httpEntity = httpResponse.getEntity();
						inputStream = httpEntity.getContent();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// parse la reponse en string
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						inputStream.close();
						// The answer's content is not checked; reading it to the end is what
						// counts as sent. A failed request leaves inputStream null, reading
						// throws, and envoye stays false.
						envoye = true;
					} catch (Exception e) {

					}

					// The confirmation is shown once the answer is read, and OK closes the
					// screen; else an error says the selection was not sent.
					handler.post(new Runnable() {
						public void run() {
							pbarDialog.dismiss();
							if (!envoye) {
								showAlertDialog("Votre envoi n'a pas pu être enregistré.");
								return;
							}
							AlertDialog alertDialog = new AlertDialog.Builder(LigneConfigActivity.this).create();
							alertDialog.setTitle("");
							alertDialog.setMessage("Votre envoi a bien été enregistré.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							alertDialog.show();
						}
					});
				}
			}).start();
		} else {
			showAlertDialog("Aucune connection internet pour récupérer les horaires.");
		}
	}
}
