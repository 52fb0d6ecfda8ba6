/*
 * Shows a screen for reporting a delay on one bus line and sends the report to a web service.
 * onCreate reads the line name, line number and a serialized Perturbation from the launching
 * intent, then shows them with a spinner of delay choices. The send button refreshes the user's
 * last known position and runs an HTTP GET on a worker thread. The result is posted back through
 * the handler, which dismisses the progress dialog and shows either an error alert or a success
 * alert whose OK closes the screen. onPause and onResume share the static Utils.isAppInBackground
 * flag to send the user to WaitActivity after the app comes back from the background.
 */
package fr.callelio.cartreize.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.Perturbation;
import fr.callelio.cartreize.conteneur.Retard;
import fr.callelio.cartreize.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PerturbationActivity extends Activity
{

	/**
	 * Filled from intent extras and left null when an extra is missing; InitComposant then shows
	 * "Ligne null", because Java turns a null String into "null" when concatenating.
	 */
	private String lineName, lineNumber;
	/**
	 * Read without a null check by InitComposant and SendData, so the launching intent must carry
	 * a "perturbation" extra.
	 */
	private Perturbation perturbation;
	private TextView _txtLineName, _txtLineNumber;
	/**
	 * Written and read only by the worker thread in SendData.
	 */
	private InputStream inputStream;
	private Spinner _lstRetard;
	/**
	 * Assigned when a send starts and nulled by onDestroy; the posted result runnable treats null
	 * as a sign that the screen is gone.
	 */
	private ProgressDialog pbarDialog=null;
	/**
	 * Created during construction on the main thread, so runnables posted from the worker thread
	 * run on the UI thread, where dialogs may be shown.
	 */
	private Handler handler = new Handler();
	/**
	 * Spinner positions index this array directly, so its order must match the adapter built from
	 * it.
	 */
	private Retard[] arrayRetard = null;
	/**
	 * Copied from the spinner on the UI thread before the worker starts, so the worker builds the
	 * URL from a fixed value.
	 */
	private int retard;
	/**
	 * Reset to false at the start of each send and set to true only once the response body has
	 * been read to its end.
	 */
	private boolean envoye;
	
	/**
	 * Java defaults these to 0.0, and they keep their previous value whenever no fix is known, so
	 * a first send with no fix reports lat=0.0 and lgn=0.0.
	 */
	private double userLat;
	private double  userLgn;

	/**
	 * Extras must be read before InitComposant, which writes them into the views; both init calls
	 * need setContentView first, or findViewById returns null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perturbation);
		if (getIntent().hasExtra("perturbation"))
		{
			this.perturbation = (Perturbation) getIntent().getExtras().getSerializable("perturbation");
		}

		if (getIntent().hasExtra("lineNumber"))
		{
			this.lineNumber = getIntent().getExtras().getString("lineNumber");
		}

		if (getIntent().hasExtra("lineName"))
		{
			this.lineName = getIntent().getExtras().getString("lineName");
		}
		// Init uniquement les boutons
		InitBtnClick();
		// Init des composants
		InitComposant();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ligne_recherche, menu);
		return true;
	}

	/**
	 * The flag is set only when the top activity of the most recent task belongs to another
	 * package, so moving between this app's own screens leaves it unset.
	 */
	public void onPause()
	{
		super.onPause();
		if (isApplicationBroughtToBackground())
		{
			Utils.isAppInBackground = true;
		}
	}

	/**
	 * The flag is static and shared by every screen that runs this check; clearing it after the
	 * test makes the redirect to WaitActivity happen once per return from the background.
	 */
	public void onResume()
	{
		super.onResume();
		if (Utils.isAppInBackground)
		{
			Intent waitActivity = new Intent(this, WaitActivity.class);
			waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(waitActivity);
		}
		Utils.isAppInBackground = false;
	}

	/**
	 * The progress dialog goes with the screen; an answer that comes later shows nothing.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (pbarDialog != null)
		{
			pbarDialog.dismiss();
			pbarDialog = null;
		}
	}

	/**
	 * Asks for just the most recent task and returns true only when its top activity comes from
	 * another package; an empty task list gives false.
	 */
	private boolean isApplicationBroughtToBackground()
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty())
		{
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(getPackageName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Fills the views from the fields set in onCreate; the perturbation button and delay label
	 * change only when the Perturbation reports a disruption.
	 */
	private void InitComposant()
	{
		// Info ligne
		_txtLineName = (TextView) findViewById(R.id.lineName);
		_txtLineName.setText(this.lineName);
		_txtLineNumber = (TextView) findViewById(R.id.lineNumber);
		_txtLineNumber.setText("Ligne " + this.lineNumber);

		// Info perturbation
		if (this.perturbation.get_isPerturbation())
		{
			Button btnPerturbation = (Button) findViewById(R.id.btnPerturbation);
			btnPerturbation.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_perturbation));
			TextView lblRetard = (TextView) findViewById(R.id.lblRetard);
			lblRetard.setText(this.perturbation.get_retard());
		}

		// Chargement de la liste des retards
		_lstRetard = (Spinner) findViewById(R.id.spinnerRetard);
		_lstRetard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
			{
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});

		// Ajout des retards dans le Spinner
		arrayRetard = new Retard[13];
		// Thirteen choices in five-minute steps from 5 to 60, then a last entry whose value is 61,
		// so picking "Plus d'1h00" sends retard=61.
		arrayRetard[0] = new Retard(5, "5 mn");
		arrayRetard[1] = new Retard(10, "10 mn");
		arrayRetard[2] = new Retard(15, "15 mn");
		arrayRetard[3] = new Retard(20, "20 mn");
		arrayRetard[4] = new Retard(25, "25 mn");
		arrayRetard[5] = new Retard(30, "30 mn");
		arrayRetard[6] = new Retard(35, "35 mn");
		arrayRetard[7] = new Retard(40, "40 mn");
		arrayRetard[8] = new Retard(45, "45 mn");
		arrayRetard[9] = new Retard(50, "50 mn");
		arrayRetard[10] = new Retard(55, "55 mn");
		arrayRetard[11] = new Retard(60, "1h00");
		arrayRetard[12] = new Retard(61, "Plus d'1h00");

		// Affectation des items
		ArrayAdapter<Retard> adapterRetard = new ArrayAdapter<Retard>(this, android.R.layout.simple_spinner_item, arrayRetard);
		// The closed spinner uses the platform's single-line item and the open list uses the app's
		// multiline layout; ArrayAdapter labels each Retard with its toString.
		adapterRetard.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		_lstRetard.setAdapter(adapterRetard);
	}

	/**
	 * Wires four buttons: open the external site, return home, go back, and send the report.
	 */
	private void InitBtnClick()
	{
		// Ouverture du site web
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse("http://www.council.example");
				i.setData(u);
				startActivity(i);
			}
		});

		// Retour a l'accueil
		Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
				// activities above it are finished.
				Intent mainActivity = new Intent(PerturbationActivity.this, MainActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainActivity);
			}
		});

		// Gestion du bouton retour
		Button btnRetour = (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Gestion du bouton Envoyer
		Button btnEnvoyer = (Button) findViewById(R.id.btnEnvoyer);
		btnEnvoyer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SendData();
			}
		});
	}

	/**
	 * Shows an alert titled "Erreur" whose OK button only closes the dialog.
	 */
	private void showAlertDialog(String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		alertDialog.show();
	}

	/**
	 * The position is refreshed before the connectivity test, so it is updated even when the send
	 * is then refused for lack of internet.
	 */
	private void SendData()
	{
		// Recuperation de la position de l'utilisateur
		GetCurrentUserLocation();
		
		// Verification que le telephone a bien un acces internet
		if (Utils.HaveInternet(this))
		{
			// For example, spinner position 12 gives arrayRetard[12], whose value is 61.
			this.retard = arrayRetard[_lstRetard.getSelectedItemPosition()].get_value();
			
			// The dialog is dismissed from the posted runnable below, which runs whatever the
			// outcome of the request, or with the screen.
			pbarDialog = ProgressDialog.show(this, " ", "Veuillez patienter pendant l'envoi des données...", true);
			// The request runs off the main thread; all UI work after it goes through
			// handler.post.
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					envoye = false;
					inputStream = null;
					try
					{
						DefaultHttpClient httpClient = new DefaultHttpClient();
						// Numbers are appended as Java prints them: a latitude of 43.5 becomes
						// lat=43.5, and the delay is given in minutes.
						HttpGet httpGet = new HttpGet("http://www.busnetwork.example/app/cw_perturbationsAlert.php?lineId=" + PerturbationActivity.this.perturbation.get_idLigne() + "&lineDirection=" + PerturbationActivity.this.perturbation.get_idDirection() + "&phoneId=" + Utils.REGISTRATION_ID + "&lat=" + PerturbationActivity.this.userLat + "&lgn=" + PerturbationActivity.this.userLgn + "&retard=" + PerturbationActivity.this.retard);
						HttpResponse httpResponse = httpClient.execute(httpGet);
						HttpEntity httpEntity = httpResponse.getEntity();
						inputStream = httpEntity.getContent();
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					// If the request failed, inputStream is null; reading it throws and the sending
					// counts as failed.
					try
					{
						// The body is decoded as ISO-8859-1 and gathered into sb, which is not
						// used afterwards; success here means only that reading reached the end
						// without an exception.
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null)
						{
							sb.append(line + "\n");
						}
						inputStream.close();
						envoye = true;
					}
					catch (Exception e)
					{
					}
					handler.post(new Runnable()
					{
						public void run()
						{
							if (pbarDialog == null)
							{
								return;
							}
							pbarDialog.dismiss();
							if (!envoye)
							{
								showAlertDialog("Votre envoi n'a pas pu être enregistré.");
								return;
							}
							// On success, the OK button finishes this screen and returns to the
							// previous one.
							AlertDialog alertDialog = new AlertDialog.Builder(PerturbationActivity.this).create();
							alertDialog.setTitle("");
							alertDialog.setMessage("Votre envoi a bien été enregistré.");
							alertDialog.setButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Fermeture de la page
									PerturbationActivity.this.finish();
								}
							});
							alertDialog.show();
						}
					});
				}

			});
			t.start();
		}
		else
		{
			// When offline, no request is made and no progress dialog is shown; only this alert
			// appears.
			showAlertDialog("Aucune connection internet pour récupérer les horaires.");
		}
	}
	
	/**
	 * Reads the network provider's cached last fix without requesting a new one;
	 * getLastKnownLocation may return null, which keeps the old coordinates.
	 */
	private void GetCurrentUserLocation()
	{
		// Recupere la position de l'utilisateur
		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		String locationProvider = LocationManager.NETWORK_PROVIDER;
		Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
		// Aucune position connue : on garde la position precedente
		if (lastKnownLocation != null)
		{
			this.userLat = lastKnownLocation.getLatitude();
			this.userLgn = lastKnownLocation.getLongitude();
		}
		Log.e("Latitude", "userLgn " + String.valueOf(this.userLat));		
	}	
}
