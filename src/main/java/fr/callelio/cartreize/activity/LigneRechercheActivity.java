/*
 * Shows the timetable of one bus line, picked by the lineId extra, for a direction, a stop and a
 * day chosen on screen. Loading runs on a background thread as one chain: the line's directions,
 * then the stops of the first direction, then the passing times at the first stop, then the line's
 * perturbation status. Each step fetches JSON over HTTP into shared fields, parses it into arrays
 * or lists, and posts the view updates to the UI thread through a handler. Changing the direction
 * reloads stops and then times, while changing the stop or the date reloads only times. A progress
 * dialog covers each load until it ends or fails.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Direction;
import fr.callelio.cartreize.conteneur.Heure;
import fr.callelio.cartreize.conteneur.Perturbation;
import fr.callelio.cartreize.conteneur.Stop;
import fr.callelio.cartreize.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the timetable, the activity tracks whether the app left the foreground, and on return it
 * sends the user to WaitActivity.
 */
public class LigneRechercheActivity extends Activity {

	/**
	 * Scratch state shared by every load step: each fetch writes inputStream, reads it into
	 * jsonString and parses jsonObj, and the LoadList methods then read whichever response was
	 * parsed last.
	 */
	private InputStream inputStream;
	private JSONObject jsonObj;
	private String jsonString;
	private ProgressDialog pbarDialog = null;
	/**
	 * Created with the activity on the main thread, so the runnables that worker threads post here
	 * run on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	private EditText _txtDateStop;
	private LinearLayout _layoutHeure;
	private Spinner _lstDirection;
	private Spinner _lstStop;
	private TextView _txtLineName;
	private TextView _txtLineNumber;
	/**
	 * Kept as a string, set to "0" in InitComposant and replaced only when a stop response carries
	 * firstStopId; LoadListStop parses it into stopId.
	 */
	private String firstStopId;
	/**
	 * Stays 0 when the activity is started without the lineId extra, and every request is then
	 * sent with lineId=0.
	 */
	private int lineId;
	/**
	 * Holds 1 or 2, matching the ids LoadListDirection gives; the spinner positions 0 and 1 map to
	 * these ids through arrayDirection.
	 */
	private int directionId;
	/**
	 * Both arrays are in spinner order, so a spinner's selected position indexes straight into
	 * them.
	 */
	private Direction[] arrayDirection;
	private Stop[] arrayStop;
	/**
	 * Rebuilt by each LoadListHeure call: past times first, then upcoming ones.
	 */
	private List<Heure> lstHeure;
	private String lineName;
	private String lineNumber;
	/**
	 * Id of the stop whose times are fetched; set from firstStopId after a stop list loads, or
	 * from the stop spinner in ReloadGetJsonHeure.
	 */
	private int stopId;
	/**
	 * True while a load chain fills the spinners; the spinner and date callbacks check it before
	 * starting a reload.
	 */
	private boolean isLoaded;
	/**
	 * Stays null until a perturbation response carries a perturbation object, or until the
	 * perturbation button is pressed without one.
	 */
	private Perturbation perturbation;

	/**
	 * Date chosen for the timetable; _mois is zero-based as in Calendar, so it is shifted by one
	 * when shown.
	 */
	private int _annee;
	private int _mois;
	private int _jour;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ligne_recherche);

		if (getIntent().hasExtra("lineId")) {
			lineId = getIntent().getExtras().getInt("lineId");
		}

		 // The date field is set up first because every stop and time request reads its text;
		 // InitComposant must run before the load, whose posted runnables use the views it finds.
		 InitDatePicker ();
		 InitBtnClick();
		 InitComposant ();
		 LoadGetJsonDirection(); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ligne_recherche, menu);
		return true;
	}

	public void onPause() {
		super.onPause();

		// Only a switch to another app's activity raises the flag; moving between this app's own
		// screens leaves it unchanged.
		if (isApplicationBroughtToBackground()) {
			Utils.isAppInBackground = true;
		}
	}

	public void onResume() {
		super.onResume();

		Intent waitActivity;

		// Coming back from another app always passes through WaitActivity; CLEAR_TOP removes
		// activities stacked above it if it is already in the task.
		if (Utils.isAppInBackground) {
			waitActivity = new Intent(this, WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}

		// Cleared on every resume, so a later resume that did not follow a trip to the background
		// does not redirect.
		Utils.isAppInBackground = false;
	}

	private boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Asks for at most one task, the one in front; its top activity belonging to another
		// package means the app is no longer in the foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;

			if (!topActivity.getPackageName().equals(getPackageName())) {
				return true;
			}
		}

		return false;
	}

	private void InitComposant () {
		inputStream = null;
		jsonObj = null;
		jsonString = "";
		// Used as the first stop id when a stop response carries no firstStopId.
		firstStopId = "0";
		_layoutHeure = (LinearLayout) findViewById(R.id.linearHeure);
		_txtLineName = (TextView) findViewById(R.id.lineName);
		_txtLineNumber = (TextView) findViewById(R.id.lineNumber);
		_lstDirection = (Spinner) findViewById(R.id.spinnerDirection);	
		_lstDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Selections made while a load is filling the spinners are ignored
				if (!isLoaded) {
					ReloadGetJsonStop();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

		_lstStop = (Spinner) findViewById(R.id.spinnerStop);	
		_lstStop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// A new stop only needs new times; the direction and stop list stay as they are.
				if (!isLoaded) {
					ReloadGetJsonHeure();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
	}

	private void InitDatePicker () {
		// The timetable starts on today's date, from the device clock and time zone.
		final Calendar c = Calendar.getInstance();
		_annee = c.get(Calendar.YEAR);
		_mois= c.get(Calendar.MONTH);
		_jour = c.get(Calendar.DAY_OF_MONTH);

		_txtDateStop = (EditText) findViewById(R.id.txtDateStop);
		
		UpdateEditTextDate ();
		_txtDateStop.setClickable(true);
		_txtDateStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker opens on the last date chosen, and mDateSetListener receives the
				// result.
				DatePickerDialog datePickerDialog = new DatePickerDialog(LigneRechercheActivity.this, mDateSetListener, _annee, _mois, _jour);
				datePickerDialog.show();
			}
		});
	}

	/**
	 * Writes the date as dd/mm/yyyy; for example, day 5 with _mois 2 gives "05/03/" followed by
	 * the year. The field text is sent as-is in the stopDay parameter, so the format reaches the
	 * server.
	 */
	private void UpdateEditTextDate () {
		String jourString;
		if (_jour < 10) {
			jourString = "0" + _jour;
		} else {
			jourString = Integer.toString(_jour);
		}

		String moisString;
		if ((_mois + 1) < 10) {
			moisString = "0" + Integer.toString(_mois + 1);
		} else {
			moisString = Integer.toString(_mois + 1);
		}

		_txtDateStop.setText(new StringBuilder()
		.append(jourString).append("/").append(moisString).append("/")
		.append(_annee));
	}

	private void LoadGetJsonDirection() {
		// Without a connection nothing is fetched, no progress dialog is shown and isLoaded is
		// left as it was.
		if (Utils.HaveInternet(this)) {
			pbarDialog = ProgressDialog.show(
					LigneRechercheActivity.this, " ",
					"Veuillez patienter pendant la récupération des informations...", true);

			// isLoaded stays true for the whole chain direction, stops, times, perturbation, so
			// spinner callbacks fired by setAdapter during the load do not start a second reload;
			// it is cleared at the end of LoadGetJsonPerturbation, or when a load fails.
			isLoaded = true;
			new Thread(new Runnable() {

				public void run() {
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(
								"http://www.bus-lines.example/app/cw_lineDirection.php?lineId=" + lineId);
						HttpResponse httpResponse = httpClient
								.execute(httpGet);
						HttpEntity httpEntity = httpResponse.getEntity();
						// On a network failure inputStream keeps its previous value, or null on
						// the first call; the next block then fails and empties jsonString.
						inputStream = httpEntity.getContent();

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						// Reads the whole body as ISO-8859-1, line by line, and joins the lines
						// with newlines; any failure, such as a stream that cannot be read, leaves
						// jsonString empty so the parse below fails.
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream,
										"iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						inputStream.close();
						jsonString = sb.toString();
					} catch (Exception e) {
						jsonString = "";
					}

					try {
						// A body that is not a JSON object throws here, and jsonObj becomes null.
						jsonObj = new JSONObject(jsonString);
					} catch (JSONException e) {
						jsonObj = null;
					}

					if (jsonObj == null) {
						// Ends the chain here: no stop, time or perturbation request follows, and
						// the error path dismisses the dialog and clears isLoaded.
						AfficherErreurChargement();
						return;
					}
					// Fills arrayDirection, lineName and lineNumber and resets directionId to 1
					// before the post, so the runnable and the next request see the new values.
					LoadListDirection();

					// Spinner and labels must be changed on the UI thread, so they are posted; the
					// worker thread goes on without waiting for the post to run.
					handler.post(new Runnable() {

						public void run() {
							ArrayAdapter<Direction> adapterDirection = new ArrayAdapter<Direction>(LigneRechercheActivity.this, android.R.layout.simple_spinner_item, arrayDirection);
							adapterDirection.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
							_lstDirection.setAdapter(adapterDirection);
							_txtLineName.setText(lineName);
							_txtLineNumber.setText("LIGNE N°" + lineNumber);					
						}
					});

					// Continues on the same worker thread, so the four requests run one after
					// another and the progress dialog stays up across all of them.
					LoadGetJsonStop();
				}
			}).start();
		} else {
			showAlertDialog("Aucune connection internet pour récupérer les horaires.");
		}
	}

	/**
	 * Runs on the loading thread. It fetches the stops for the current directionId, which is 1
	 * after LoadListDirection, and for the day in the date field, then goes on to the times of the
	 * first stop.
	 */
	private void LoadGetJsonStop () {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://www.bus-lines.example/app/cw_listStop.php?lineId=" + lineId + "&lineDirection=" + directionId + "&stopDay=" + _txtDateStop.getText());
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

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream,
							"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			jsonString = sb.toString();
		} catch (Exception e) {
			jsonString = "";
		}

		try {
			jsonObj  = new JSONObject(jsonString);
		} catch(JSONException e) {
			jsonObj = null;
		}

		if (jsonObj != null) {
			LoadListStop();
			handler.post(new Runnable() {

				public void run() {
					// An empty stop list leaves the spinner's current adapter in place;
					// ReloadGetJsonStop, by contrast, sets even an empty list.
					if (arrayStop != null && arrayStop.length > 0) {
						ArrayAdapter<Stop> adapterStop = new ArrayAdapter<Stop>(LigneRechercheActivity.this, android.R.layout.simple_spinner_item, arrayStop);
						adapterStop.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
						_lstStop.setAdapter(adapterStop);
					}
				}
			});

			// Uses the stopId that LoadListStop just took from firstStopId, not a spinner
			// selection.
			LoadGetJsonHeure();
		} else {
			AfficherErreurChargement();
		}
	}

	/**
	 * Runs on the loading thread. It fetches the passing times for the current line, stop,
	 * direction and day, redraws the time rows, then goes on to the perturbation check.
	 */
	private void LoadGetJsonHeure () {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://www.bus-lines.example/app/cw_hourPerStop.php?lineId=" + lineId + "&stopId=" + stopId + "&lineDirection=" + directionId + "&stopDay=" + _txtDateStop.getText());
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

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream,
							"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			jsonString = sb.toString();
		} catch (Exception e) {
			jsonString = "";
		}

		try {
			jsonObj  = new JSONObject(jsonString);
		} catch(JSONException e) {
			jsonObj = null;
		}

		if (jsonObj == null) {
			AfficherErreurChargement();
			return;
		}
		LoadListHeure();
		
		handler.post(new Runnable() {

			public void run() {
				// Drops the rows of any earlier load before adding the new ones.
				_layoutHeure.removeAllViews();
					
					// With no time at all, a single "Pas de bus" label takes the place of the
					// rows.
					if (lstHeure.isEmpty()) {
						TextView textView = new TextView(LigneRechercheActivity.this);
						textView.setTextColor(Color.parseColor("#c3006d"));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						textView.setText("Pas de bus");
						LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						llp.setMargins(10, 0, 0, 0);
						textView.setLayoutParams(llp);
						_layoutHeure.addView(textView);
					} else {
					  	Iterator<Heure> iter = lstHeure.iterator (); 
					  	while (iter.hasNext ()) {

					  		Heure heure = iter.next();
					  		TextView textView = new TextView(LigneRechercheActivity.this);
							textView.setText(heure.get_libelle());
							LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// Rows here get a left margin of 20; the two reload paths use 10.
							llp.setMargins(20, 0, 0, 0);
							textView.setLayoutParams(llp);
							textView.setTextColor(Color.parseColor("#c3006d"));
					  		// Upcoming times, from nextPassingTime, are shown bold and larger, at
					  		// 19 against 17.
					  		if (heure.is_after() == true) {
					  			textView.setTypeface(null, Typeface.BOLD);
					  			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
							} else {
								 textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
							}
							_layoutHeure.addView(textView);
					  	  
					  	  }
					}
			}
		});

		// Called even when the time list is empty; only a failed fetch or parse stops the chain
		// before this point.
		LoadGetJsonPerturbation ();
	}
	
	/**
	 * Last step of a load chain. The request depends only on the line and direction, not on the
	 * stop or the day, and this step dismisses the progress dialog and clears isLoaded.
	 */
	private void LoadGetJsonPerturbation () {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://www.bus-lines.example/app/cw_perturbations.php?lineId=" + lineId + "&lineDirection=" + directionId + "&code=2");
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

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream,
							"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			jsonString = sb.toString();
		} catch (Exception e) {
			jsonString = "";
		}

		try {
			jsonObj  = new JSONObject(jsonString);
		} catch(JSONException e) {
			jsonObj = null;
		}

		if (jsonObj == null) {
			AfficherErreurChargement();
			return;
		}
		// A response without a perturbation object leaves the perturbation field as it was.
		LoadPerturbations();
		handler.post(new Runnable() {

			public void run() {
				// Only a flagged perturbation changes the button's background and fills the delay
				// label; nothing here resets them when there is none.
				if (perturbation != null && perturbation.get_isPerturbation()) {
					Button btnPerturbation = (Button) findViewById(R.id.btnPerturbation);
					btnPerturbation.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_perturbation));
					TextView lblRetard = (TextView) findViewById(R.id.lblRetard);
					lblRetard.setText(perturbation.get_retard());
				}
				
				pbarDialog.dismiss();
			}
		});
		
		// Set on the worker thread just after posting, so the posted runnable may still be pending
		// when reloads are allowed again.
		isLoaded = false;
	}

	/**
	 * Refreshes only the times, after a stop or date change, on a new thread. It does not set
	 * isLoaded and does not refetch perturbations, and it dismisses the dialog itself.
	 */
	private void ReloadGetJsonHeure () {

		if (Utils.HaveInternet(this)) {
			pbarDialog = ProgressDialog.show(LigneRechercheActivity.this, " "  ,  "Veuillez patienter pendant la récupération des horaires...", true);
			new Thread(new Runnable() {

				public void run() {
					try {
						// Spinner positions are read from the worker thread; with no stop shown
						// (none loaded, or the line has none) the ids already loaded stay.
						if (_lstStop.getSelectedItemPosition () >= 0) {
							// Direction and stop ids are taken from the current spinner
							// selections, in case the direction changed since the last fetch.
							directionId = arrayDirection[_lstDirection.getSelectedItemPosition ()].get_idDirection();
							stopId = arrayStop[_lstStop.getSelectedItemPosition ()].get_idStop();
						}
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet("http://www.bus-lines.example/app/cw_hourPerStop.php?lineId=" + lineId + "&stopId=" + stopId + "&lineDirection=" + directionId + "&stopDay=" +_txtDateStop.getText());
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

					try {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream,
										"iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						inputStream.close();
						jsonString = sb.toString();
					} catch (Exception e) {
						jsonString = "";
					}

					try {
						jsonObj  = new JSONObject(jsonString);
					} catch(JSONException e) {
						jsonObj = null;
					}

					if (jsonObj == null) {
						AfficherErreurChargement();
						return;
					}
					// The redraw matches LoadGetJsonHeure except for the row margin.
					LoadListHeure();
					handler.post(new Runnable() {

						public void run() {
							_layoutHeure.removeAllViews();
							if (lstHeure.isEmpty()) {
								TextView textView = new TextView(LigneRechercheActivity.this);
								textView.setTextColor(Color.parseColor("#c3006d"));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
								textView.setText("Pas de bus");
								LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								llp.setMargins(10, 0, 0, 0);
								textView.setLayoutParams(llp);
								_layoutHeure.addView(textView);
							} else {

								Iterator<Heure> iter = lstHeure.iterator (); 
								while (iter.hasNext ()) {

									Heure heure = iter.next();
									TextView textView = new TextView(LigneRechercheActivity.this);
									textView.setText(heure.get_libelle());
									LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									llp.setMargins(10, 0, 0, 0);
									textView.setLayoutParams(llp);
									textView.setTextColor(Color.parseColor("#c3006d"));
									if (heure.is_after() == true) {
										textView.setTypeface(null, Typeface.BOLD);
										textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
									} else {
										textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
									}
									_layoutHeure.addView(textView);
								}

							}

							// Closing the dialog here ends the reload, since no perturbation step
							// follows.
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
	 * Runs on the caller's worker thread, used after the stop list is reloaded; it reads the
	 * direction selection and takes the new list's first stop, which LoadListStop set in stopId,
	 * then ends with LoadGetJsonPerturbation, which dismisses the progress dialog and clears
	 * isLoaded.
	 */
	private void ReloadGetJsonHeureAfterStop () {
		try {
			// Only the direction comes from a spinner here; the stop stays the stopId set by the
			// stop load that just ran.
			directionId = arrayDirection[_lstDirection.getSelectedItemPosition ()].get_idDirection();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet("http://www.bus-lines.example/app/cw_hourPerStop.php?lineId=" + lineId + "&stopId=" + stopId + "&lineDirection=" + directionId + "&stopDay=" +_txtDateStop.getText());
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

		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(inputStream,
							"iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			inputStream.close();
			jsonString = sb.toString();
		} catch (Exception e) {
			jsonString = "";
		}

		try {
			jsonObj  = new JSONObject(jsonString);
		} catch(JSONException e) {
			jsonObj = null;
		}

		if (jsonObj == null) {
			AfficherErreurChargement();
			return;
		}
		LoadListHeure();
		handler.post(new Runnable() {

			public void run() {
				_layoutHeure.removeAllViews();
				if (lstHeure.isEmpty()) {
					TextView textView = new TextView(LigneRechercheActivity.this);
					textView.setTextColor(Color.parseColor("#c3006d"));
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					textView.setText("Pas de bus");
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					llp.setMargins(10, 0, 0, 0);
					textView.setLayoutParams(llp);
					_layoutHeure.addView(textView);
				} else {
					
					Iterator<Heure> iter = lstHeure.iterator (); 
					 while (iter.hasNext ()) {

						 Heure heure = iter.next();
						 TextView textView = new TextView(LigneRechercheActivity.this);
						 textView.setText(heure.get_libelle());
						 LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
								 LinearLayout.LayoutParams.WRAP_CONTENT,
								 LinearLayout.LayoutParams.WRAP_CONTENT);
						 llp.setMargins(10, 0, 0, 0);
						 textView.setLayoutParams(llp);
						 textView.setTextColor(Color.parseColor("#c3006d"));
						 if (heure.is_after() == true) {
							 textView.setTypeface(null, Typeface.BOLD);
							 textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
						 } else {
							 textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
						 }
						 _layoutHeure.addView(textView);
					 }
				}
			}
		});
		
		LoadGetJsonPerturbation ();
	}
	
	/**
	 * Runs when the user picks a direction. It reloads that direction's stops for the chosen day,
	 * then the times of the new list's first stop and the perturbation status, all on one new
	 * thread.
	 */
	private void ReloadGetJsonStop () {
		if (Utils.HaveInternet(this)) {
			pbarDialog = ProgressDialog.show(LigneRechercheActivity.this,
					" ", "Veuillez patienter pendant la récupération des informations ...", true);

			// Raised before the thread starts, so setting the new stop adapter does not also
			// trigger ReloadGetJsonHeure.
			isLoaded = true;
			new Thread(
					new Runnable() {

						public void run() {
							try {
								DefaultHttpClient httpClient = new DefaultHttpClient();
								// Position 0 gives id 1 and position 1 gives id 2, as built by
								// LoadListDirection.
								directionId = arrayDirection[_lstDirection.getSelectedItemPosition ()].get_idDirection();
								HttpGet httpGet = new HttpGet( "http://www.bus-lines.example/app/cw_listStop.php?lineId=" + lineId + "&lineDirection=" + directionId + "&stopDay=" + _txtDateStop.getText());
								HttpResponse httpResponse = httpClient
										.execute(httpGet);
								HttpEntity httpEntity = httpResponse
										.getEntity();
								inputStream = httpEntity.getContent();

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								BufferedReader reader = new BufferedReader(
										new InputStreamReader(inputStream,
												"iso-8859-1"), 8);
								StringBuilder sb = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
									sb.append(line + "\n");
								}
								inputStream.close();
								jsonString = sb.toString();
							} catch (Exception e) {
								jsonString = "";
							}

							try {
								jsonObj = new JSONObject(jsonString);
							} catch (JSONException e) {
								jsonObj = null;
							}

							if (jsonObj != null) {
								LoadListStop();
								handler.post(new Runnable() {

									public void run() {
										// An empty list empties the stop spinner.
										ArrayAdapter<Stop> adapterStop = new ArrayAdapter<Stop>(
												LigneRechercheActivity.this,
												android.R.layout.simple_spinner_item,
												arrayStop);
										adapterStop
												.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
										_lstStop
												.setAdapter(adapterStop);
									}
								});

								// Runs on the worker thread right after queuing the adapter, so
								// it does not read the stop spinner, which may still hold the
								// old adapter.
								ReloadGetJsonHeureAfterStop();
							} else {
								AfficherErreurChargement();
							}
						}
					}).start();
		} else {
			showAlertDialog("Aucune connection internet pour récupérer les horaires.");
		}
	}
	
	/**
	 * Wires the footer buttons: one opens an external site in a browser, one goes back to
	 * MainActivity, one opens the stop map, one closes this screen, and one opens perturbation
	 * details.
	 */
	private void InitBtnClick () {
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.department-council.example");
				i.setData(u);
				startActivity(i);
			}
		});

		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);	
		btnCartreize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mainActivity = new Intent(LigneRechercheActivity.this, MainActivity.class);  
				// CLEAR_TOP returns to an existing MainActivity in the task and removes the
				// activities stacked above it, this one included.
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				LigneRechercheActivity.this.startActivity(mainActivity);
			}
		});

		Button btnGeoloc = (Button) findViewById(R.id.btnGeoloc);	
		btnGeoloc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent stopGeolocActivity  = new Intent(LigneRechercheActivity.this, StopGeolocActivity.class);  
				// Passes the current line and the last fetched direction, so the map matches the
				// direction in use at the time of the last load.
				stopGeolocActivity.putExtra("lineId", lineId);
				stopGeolocActivity.putExtra("directionId", directionId);
				stopGeolocActivity.putExtra("lineNumber", lineNumber);
				LigneRechercheActivity.this.startActivity(stopGeolocActivity);
			}
		});

		Button btnRetour = (Button) findViewById(R.id.btnRetour);	
		
		btnRetour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				LigneRechercheActivity.this.finish();
			}
		});
		
		Button btnPerturbation = (Button) findViewById(R.id.btnPerturbation);
		btnPerturbation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GestionPerturbation ();
			}
		});
		
	}

	/**
	 * Tells, on the UI thread, that the service could not be reached or its answer read; what is
	 * shown stays, the progress dialog goes and selections reload again.
	 */
	private void AfficherErreurChargement () {
		// Cleared on the calling worker thread before the post, so the next spinner or date change
		// can start a reload.
		isLoaded = false;
		handler.post(new Runnable() {

			public void run() {
				pbarDialog.dismiss();
				showAlertDialog("Impossible de récupérer les horaires.");
			}
		});
	}

	/**
	 * Must run on the UI thread: it is called directly from UI-thread code and only through
	 * handler posts from worker threads.
	 */
	private void showAlertDialog (String input) {
		AlertDialog alertDialog = new AlertDialog.Builder(LigneRechercheActivity.this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(input);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The button only closes the dialog; nothing is retried.
				return;
			}
		});

		alertDialog.show();
	}

	/**
	 * Expects lineName, lineNumber and a direction object with keys "1" and "2", each holding a
	 * directionName; these become Direction ids 1 and 2 at positions 0 and 1. A missing key
	 * throws, the error is logged, and the fields after it keep their earlier values.
	 */
	private void LoadListDirection () {
		JSONObject jsonDir;
		
		try {
			lineName = jsonObj.getString("lineName");
			lineNumber = jsonObj.getString("lineNumber");
			
			arrayDirection = new Direction[2];
			jsonDir = jsonObj.getJSONObject("direction");

			JSONObject jsonDir1 = jsonDir.getJSONObject("1");
			Direction direction1 = new Direction (1, jsonDir1.getString("directionName"));
			arrayDirection [0] = direction1;

			JSONObject jsonDir2 = jsonDir.getJSONObject("2");
			Direction direction2 = new Direction (2, jsonDir2.getString("directionName"));
			arrayDirection [1] = direction2;
			
			// The spinner starts on position 0, so the first direction's id is the one used for
			// the stop request that follows.
			directionId =  1;

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds arrayStop from the stopPoint array and sets stopId from firstStopId; ids and
	 * coordinates arrive as strings and are parsed here.
	 */
	private void LoadListStop () {

		JSONArray arrayStopPoint;

		try {
			if (jsonObj.has("firstStopId")) {
				firstStopId = jsonObj.getString("firstStopId");
			}
			
			// When stopPoint is absent or null, the direction has no stops.
			if (jsonObj.has("stopPoint") && (!jsonObj.isNull("stopPoint"))) {
				
				arrayStopPoint = jsonObj.getJSONArray("stopPoint");
				arrayStop = new Stop [arrayStopPoint.length()];
				
				for (int i = 0; i < arrayStopPoint.length(); i++) {
					
					JSONObject jsonStop = arrayStopPoint.getJSONObject (i);
					
					// This local shadows the stopId field, so reading a stop in the loop never
					// changes the stop used for requests.
					int stopId = Integer.parseInt(jsonStop.getString("stopId"));
					String name = jsonStop.getString("name").toUpperCase();
					String locality = jsonStop.getString("locality").toUpperCase();
					double lat = Double.parseDouble(jsonStop.getString("latitude"));
					double lng = Double.parseDouble(jsonStop.getString("longitude"));
					
					// The loop index is passed along as the stop's position, the same as its index
					// in arrayStop.
					Stop stop = new Stop (stopId, i, name, locality, lat, lng);
					arrayStop[i] = stop;
					 
				}
				
			} else {
				// An empty array keeps arrayStop non-null for the adapters that use it.
				arrayStop = new Stop [0];
			}
			
			// Reached even when there are no stops; the first stop id then comes from the response
			// or keeps its last value.
			stopId = Integer.parseInt(firstStopId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns passingTime entries into Heure items marked false and nextPassingTime entries into
	 * items marked true, adding them to a fresh list in that order; either key may be absent or
	 * null.
	 */
	private void LoadListHeure () {

		Object obj;

		try {
			lstHeure = new ArrayList<Heure>();
			Heure heure;

			if (jsonObj.has("passingTime") && (!jsonObj.isNull("passingTime"))) {
				JSONArray passingTime = jsonObj.getJSONArray("passingTime");

				for (int i =0;i < passingTime.length(); i++) {
					 heure = new Heure (passingTime.getString(i), false);
					 lstHeure.add(heure);
				}
			}

			if (jsonObj.has("nextPassingTime") && (!jsonObj.isNull("nextPassingTime"))) {
				obj = jsonObj.get("nextPassingTime");

				// The server may send a plain string instead of a list of times
				if (obj.getClass () != String.class) {
					 // Any value that is neither a string nor an array makes getJSONArray throw;
					 // the error is logged and lstHeure keeps the times added so far.
					 JSONArray nextPassingTime = jsonObj.getJSONArray("nextPassingTime");

					 for (int i =0;i < nextPassingTime.length(); i++) {
						 heure = new Heure (nextPassingTime.getString(i), true);
						 lstHeure.add(heure);
					 }
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds a Perturbation from the optional status, lepilote, retard and msg fields; each
	 * missing or null field falls back to false or an empty string.
	 */
	private void LoadPerturbations () {
		try {
			Boolean isPerturbation = false;
			Boolean isPilote = false;
			String retard = "";
			String message = "";
			
			if (jsonObj.has("perturbation") && (!jsonObj.isNull("perturbation"))) {
				JSONObject jsonPerturbation = jsonObj.getJSONObject("perturbation");
				
				if (jsonPerturbation.has("status") && (!jsonPerturbation.isNull("status"))) {
					isPerturbation = jsonPerturbation.getBoolean("status");
				}
				
				if (jsonPerturbation.has("lepilote") && (!jsonPerturbation.isNull("lepilote"))) {
					isPilote = jsonPerturbation.getBoolean("lepilote");
				}
				
				if (jsonPerturbation.has("retard") && (!jsonPerturbation.isNull("retard"))) {
					retard = jsonPerturbation.getString("retard");
				}
				
				if (jsonPerturbation.has("msg") && (!jsonPerturbation.isNull("msg"))) {
					message = jsonPerturbation.getString("msg");
				}
				
				// Takes the directionId of the request that was just made, so the perturbation
				// stays tied to that direction.
				perturbation = new Perturbation(lineId, directionId, isPilote, isPerturbation, retard, message);
			} 

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Created with the activity, and used by every date picker opened from the date field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int annee, int mois, int jour) {
			_annee = annee;
			_mois = mois;
			_jour = jour;

			UpdateEditTextDate ();
			
			// The field text and date parts always change, but the times reload only when no chain
			// is running; otherwise the new date is used only by the next request.
			if (!isLoaded)
				ReloadGetJsonHeure ();
		}
	};

	/**
	 * Picks the screen by the last perturbation state: pilot details or confirmation when one is
	 * flagged, otherwise the plain perturbation screen. Each screen receives the line name, line
	 * number and perturbation as extras.
	 */
	private void GestionPerturbation () {
		Intent perturbationPiloteActivity;
		Intent perturbationConfirmActivity;
		Intent perturbationActivity;
		
		if (perturbation != null && perturbation.get_isPerturbation()) {
			if (perturbation.get_isPilote()) {
				perturbationPiloteActivity = new Intent(this, PerturbationPiloteActivity.class);
				perturbationPiloteActivity.putExtra("lineName", lineName);
				perturbationPiloteActivity.putExtra("lineNumber", lineNumber);
				perturbationPiloteActivity.putExtra("perturbation", perturbation);				
				startActivity(perturbationPiloteActivity);
			} else {
				perturbationConfirmActivity = new Intent(this, PerturbationConfirmActivity.class);
				perturbationConfirmActivity.putExtra("lineName", lineName);
				perturbationConfirmActivity.putExtra("lineNumber", lineNumber);
				perturbationConfirmActivity.putExtra("perturbation", perturbation);				
				startActivity(perturbationConfirmActivity);		
			}
		} else {
			// Replaces the stored perturbation with an empty one for the current line and
			// direction, so a later press without a new load takes this same branch.
			perturbation = new Perturbation(lineId, directionId, false, false, "", "");
			
			perturbationActivity = new Intent(this, PerturbationActivity.class);
			perturbationActivity.putExtra("lineName", lineName);
			perturbationActivity.putExtra("lineNumber", lineNumber);
			perturbationActivity.putExtra("perturbation", perturbation);	
			startActivity(perturbationActivity);
		}
		
	}
}
