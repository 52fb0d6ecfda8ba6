/*
 * Shows the list of bus lines fetched as JSON from a web service, lets the user narrow it to one
 * line number, open a line's detail screen or go to the line-selection screen. Both loads do the
 * HTTP call and parsing on a background thread, sharing the fields is, json, jsonArray or jObj and
 * lstHoraire. They then post back through handler to build a LigneAdaptateur on the UI thread and
 * dismiss pbarDialog. The first full listing is also kept in Utils.ListHoraire for the selection
 * screen. onPause and onResume share Utils.isAppInBackground so that coming back from another app
 * opens WaitActivity.
 */
package fr.callelio.cartreize.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Horaire;
import fr.callelio.cartreize.myadapter.LigneAdaptateur;
import fr.callelio.cartreize.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LigneAccueilActivity extends ListActivity {

	private ProgressDialog pbarDialog = null;
	private InputStream is;
	private String json;

	private List<Horaire> lstHoraire;
	private JSONArray jsonArray;
	private EditText _num_ligne;
	private LigneAdaptateur _adap;
	private JSONObject jObj;
	private JSONArray _resultArray;
	private Handler handler = new Handler();

	/**
	 * Only the first full listing that parses is copied to Utils.ListHoraire. Later listings, such
	 * as the one an empty search triggers, do not replace it.
	 */
	private Boolean isFirstLoad = true;
	/**
	 * Only the value 1 asks for the school listing; the default 0, used when the extra is absent,
	 * and any other value give the normal listing.
	 */
	private int isTransportScolaire = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ligne_accueil);

		// Read once here, but it also applies to every later full listing started from the search
		// button.
		if (getIntent().hasExtra("isTransportScolaire")) {
			isTransportScolaire = getIntent().getExtras().getInt("isTransportScolaire");

		}
		
		InitComposant();
		InitListHoraire();
		InitBtnClick();
		// The listing load comes last, after the search field is found and the list and button
		// listeners are wired.
		LoadPostJsonHoraire();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ligne_accueil, menu);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The flag is set only when the task on top belongs to another package, so moving between
		// this app's own screens leaves it false.
		if (isApplicationBroughtToBackground()) {
			Utils.isAppInBackground = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from another app redirects to WaitActivity, which CLEAR_TOP brings to the
		// front of this task.
		if (Utils.isAppInBackground) {
			Intent waitActivity = new Intent(this, WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
		// Cleared on every resume, so a later resume within the app does not redirect again.
		Utils.isAppInBackground = false;
	}

	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the topmost task is asked for; an empty result counts as not backgrounded.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets the shared fields the loaders write, and finds the search field the search button and
	 * search request read.
	 */
	private void InitComposant() {
		is = null;
		jObj = null;
		json = "";
		_resultArray = null;
		_num_ligne = (EditText) findViewById(R.id.TxtRechercheLigne);
	}

	private void LoadPostJsonHoraire() {
		if (Utils.HaveInternet(this)) {

			// Each path of the thread below dismisses this dialog, either in the adapter post or
			// through AfficherErreurChargement.
			pbarDialog = ProgressDialog.show(this, " ", "Veuillez patienter pendant la récupération des horaires...", true);
			new Thread(new Runnable() {
				public void run() {
					// Recup json
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						String url="http://www.bus-network.example/app/cw_listingLines.php";
						if(isTransportScolaire == 1)
							url += "?scolaire=true";
						// A POST with no body; the only parameter is the optional one in the query
						// string.
						HttpPost httpPost = new HttpPost(url);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						HttpEntity httpEntity = httpResponse.getEntity();
						is = httpEntity.getContent();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// parse la reponse en string
					try {
						// The response is decoded as ISO-8859-1, line by line.
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						// readLine drops line endings, so each line gets a "\n" back; JSON parsing
						// ignores that whitespace.
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						json = sb.toString();

					} catch (Exception e) {
						// If the request failed and no stream was set, or reading failed, json is
						// empty and the parse below fails.
						json = "";
						Log.e("Buffer Error", "Error converting result " + e.toString());
					}

					try {
						// The full listing must be a top-level JSON array; an object or empty text
						// leaves jsonArray null.
						jsonArray = new JSONArray(json);

					} catch (JSONException e) {
						jsonArray = null;
						Log.e("JSON Parser", "Error parsing data " + e.toString());
					}

					// No answer, or one that can't be read: the list shown stays and an error
					// tells so.
					if (jsonArray == null) {
						AfficherErreurChargement();
						return;
					}

					// Runs on this background thread and replaces lstHoraire before the posted
					// Runnable hands it to the adapter.
					LoadListView();

					// handler was created with the activity on the main thread, so this Runnable
					// runs where views may be touched.
					handler.post(new Runnable() {
						public void run() {

							_adap = new LigneAdaptateur(lstHoraire, LigneAccueilActivity.this);
							setListAdapter(_adap);
							pbarDialog.dismiss();
						}
					});
				}
			}).start();
		} else {
			showAlertDialog("Aucune connection internet pour récupérer les horaires.");
		}
	}

	private void LoadGetJsonHoraire() {
		if (Utils.HaveInternet(this)) {

			pbarDialog = ProgressDialog.show(this, " ", "Veuillez patienter pendant la récupération des horaires...", true);
			new Thread(new Runnable() {
				public void run() {
					// Recup json
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						// The typed text, already checked by Utils.VerifInt in the search button,
						// is sent as the search parameter.
						HttpGet httpGet = new HttpGet("http://www.bus-network.example/app/cw_lineSearch.php?search=" + _num_ligne.getText().toString());
						HttpResponse httpResponse = httpClient.execute(httpGet);
						HttpEntity httpEntity = httpResponse.getEntity();
						is = httpEntity.getContent();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// parse la reponse en string
					try {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						is.close();
						json = sb.toString();

					} catch (Exception e) {
						json = "";
					}

					try {
						// Unlike the listing, a search answer is a JSON object holding
						// numberResults and results.
						jObj = new JSONObject(json);
					} catch (JSONException e) {
						jObj = null;
					}

					if (jObj == null) {
						AfficherErreurChargement();
						return;
					}

					LoadListViewSearch();

					handler.post(new Runnable() {
						public void run() {

							_adap = new LigneAdaptateur(lstHoraire, LigneAccueilActivity.this);

							setListAdapter(_adap);

							pbarDialog.dismiss();

						}
					});
				}
			}).start();
		} else {
			showAlertDialog("Aucune connection internet pour récupérer les horaires.");
		}
	}

	/**
	 * Each entry has lineId, lineNumber and lineName objects whose value sits under key "0". For
	 * example {"lineId":{"0":"12"},"lineNumber":{"0":"50"},"lineName":{"0":"X"}} gives Horaire(12,
	 * "50", "X"). A JSONException ends the loop and keeps the entries read so far.
	 */
	private void LoadListView() {
		lstHoraire = new ArrayList<Horaire>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject res = jsonArray.getJSONObject(i);

				JSONObject resLineName = res.getJSONObject("lineName");
				JSONObject resLineNumber = res.getJSONObject("lineNumber");
				JSONObject resLineId = res.getJSONObject("lineId");

				Horaire horaire = new Horaire(Integer.parseInt(resLineId.getString("0")), resLineNumber.getString("0"), resLineName.getString("0"));

				lstHoraire.add(horaire);

			}
			if (isFirstLoad) {
				// The shared field holds this same list object, not a copy made here.
				Utils.ListHoraire = lstHoraire;
				isFirstLoad = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void LoadListViewSearch() {

		lstHoraire = new ArrayList<Horaire>();

		// Stays -1 when numberResults is absent; then neither branch runs and the list stays empty
		// with no message.
		int numberResult = -1;
		try {

			if (jObj != null) {
				numberResult = jObj.getInt("numberResults");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The loop is bounded by the length of results, not by numberResults.
		if (numberResult >= 1) {
			try {

				_resultArray = jObj.getJSONArray("results");

				for (int i = 0; i < _resultArray.length(); i++) {

					JSONObject res = _resultArray.getJSONObject(i);

					JSONObject resLineName = res.getJSONObject("lineName");
					JSONObject resLineNumber = res.getJSONObject("lineNumber");
					JSONObject resLineId = res.getJSONObject("lineId");

					Horaire horaire = new Horaire(Integer.parseInt(resLineId.getString("0")), resLineNumber.getString("0"), resLineName.getString("0"));

					lstHoraire.add(horaire);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (numberResult == 0) {
			// Queued before the adapter post in LoadGetJsonHoraire, so the alert shows first and
			// the list is then set to the empty result.
			handler.post(new Runnable() {
				public void run() {
					pbarDialog.dismiss();
					AlertDialog alertDialog = new AlertDialog.Builder(LigneAccueilActivity.this).create();
					alertDialog.setTitle("Erreur");
					alertDialog.setMessage("Ligne inexistante");
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			});
		}
	}

	private void InitBtnClick() {

		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button btnConfig = (Button) findViewById(R.id.btnConfig);
		btnConfig.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent ligneConfigActivity = new Intent(LigneAccueilActivity.this, LigneConfigActivity.class);
				LigneAccueilActivity.this.startActivity(ligneConfigActivity);
			}
		});

		Button btnRecherche = (Button) findViewById(R.id.btnRechercheLigne);
		btnRecherche.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field reloads the full listing. Text that fails Utils.VerifInt shows an
				// error and sends no request.
				if (_num_ligne.getText().length() > 0) {
					if (Utils.VerifInt(_num_ligne.getText().toString())) {
						LoadGetJsonHoraire();
					} else
						Utils.AfficherErreur("La ligne saisie est incorrecte", LigneAccueilActivity.this);
				} else {
					LoadPostJsonHoraire();
				}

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
				Intent mainActivity = new Intent(LigneAccueilActivity.this, MainActivity.class);
				// CLEAR_TOP returns to the MainActivity already in the task and finishes the
				// screens above it.
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LigneAccueilActivity.this.startActivity(mainActivity);
			}
		});
	}

	private void InitListHoraire() {

		ListView lst = getListView();

		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listenom, View v, int position, long id) {
				// The item is the Horaire the adapter holds at that position; its id goes to the
				// detail screen as the "lineId" extra.
				Horaire horaire = (Horaire) lst.getItemAtPosition(position);
				Intent ficheRecherche = new Intent(LigneAccueilActivity.this, LigneRechercheActivity.class);
				ficheRecherche.putExtra("lineId", horaire.get_idLigne());
				startActivity(ficheRecherche);
			}
		});

	}

	/** Dismisses the progress dialog and tells that the lines could not be had. */
	private void AfficherErreurChargement() {
		// Called from the loader threads, so the dialog work is posted to the UI thread.
		handler.post(new Runnable() {
			public void run() {
				pbarDialog.dismiss();
				showAlertDialog("Impossible de récupérer les horaires.");
			}
		});
	}

	/**
	 * Must run on the UI thread: it is called from click handlers and from posted Runnables. OK
	 * only closes the dialog.
	 */
	private void showAlertDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(LigneAccueilActivity.this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

}
