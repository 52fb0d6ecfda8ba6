/*
 * Finds a stop on a given line and direction near the user, shows its name, distance and next
 * passing time, and marks it on a map. onCreate reads the ids from the intent extras, then uses a
 * last known position from the network provider, or else GPS, or waits for onLocationChanged.
 * LoadGetJsonGeoloc queries the web service on a worker thread, LoadArret copies the reply into
 * fields, and a runnable posted to the main-thread handler fills the labels and calls
 * PlacerMarqueur. The stopPointOptionVisible flag, flipped by ChangeStopPoint, picks whether the
 * requested stop or the alternative stop is shown.
 */
package fr.callelio.cartreize.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.callelio.cartreize.R;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the LocationManager, so onLocationChanged is where a waited-for fix
 * re-enters the lookup flow.
 */
public class StopGeolocActivity extends FragmentActivity implements LocationListener{

	private GoogleMap mapView;
	/**
	 * Set by the worker thread's HTTP step and read by its reading step just after.
	 */
	private InputStream inputStream;
	private String jsonString;
	/**
	 * Reset to null by InitComposant; it stays null when the reply cannot be parsed, which the
	 * posted runnable uses to choose the error dialog.
	 */
	private JSONObject jsonObj;
	private LocationManager locationManager;
	/**
	 * The "Option" fields hold the alternative stop from the reply's "stopPointOption" block; the
	 * unsuffixed fields hold the "stopPoint" block.
	 */
	private String stopPointNameOption;
	private String nextPassingTimeOption;
	private String stopPointName;
	private String nextPassingTime;
	private String distance;
	private String distanceOption;
	/**
	 * False shows the requested stop and true the alternative one, in both the labels and the map
	 * marker.
	 */
	private Boolean stopPointOptionVisible;
	private double stopPointLatOption;
	private double stopPointLgnOption;
	private double stopPointLat;
	private double stopPointLgn;
	/**
	 * Set to null in onDestroy, and the posted result runnable treats null as a sign that the
	 * screen is gone.
	 */
	private ProgressDialog pbarDialog=null;
	private AlertDialog alertDialog=null;
	
	private TextView _lblNomArret;
	private TextView _lblDistance;
	private TextView _lblNextPassage;
	private TextView _lblTitreArret;
	private TextView _lblLineNumber;
	
	/**
	 * True only when the reply's stopPoint status is 1; otherwise the result runnable shows a
	 * dialog that closes the screen.
	 */
	private Boolean existStopPoint=false;
	private Boolean existStopPointOption=false;
	
	/**
	 * Filled from optional intent extras; missing ones keep 0 or null, and all of them are sent in
	 * the request query.
	 */
	private int lineId;
	private int directionId;
	private String lineNumber;
	/**
	 * Remain 0 until a fix is known; PlacerMarqueur only frames the user's position when both are
	 * above 0.
	 */
	private double userLat;
	private double userLgn;
	private int stopPointId; 
	
	/**
	 * Created while the activity is constructed on the main thread, so posted runnables can safely
	 * touch views and the map.
	 */
	private Handler handler=new Handler();
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_geoloc);
        //Si Extras on les récupère
        if(getIntent().hasExtra("lineId"))
        	lineId=getIntent().getExtras().getInt("lineId");
    	if(getIntent().hasExtra("directionId"))
    		directionId=getIntent().getExtras().getInt("directionId");
    	if(getIntent().hasExtra("lineNumber"))
    		lineNumber=getIntent().getExtras().getString("lineNumber");
    	if(getIntent().hasExtra("stopPointId"))
    		stopPointId=getIntent().getExtras().getInt("stopPointId");
    	//Initialisation des composants
        InitComposant();
        //Evenements des buttons
        InitBtnClick();
        
        //Check du service et recuperation des coordinates
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The network provider is tried first and GPS second; with neither enabled, an error
        // dialog is shown whose OK closes the screen.
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
        	pbarDialog= new ProgressDialog(this);
        	pbarDialog.setMessage("Veuillez patienter pendant la recherche de l'arrêt le plus proche...");
        	pbarDialog.setCancelable(false);
        	// The dialog is not cancelable, so this button is the only way out while waiting; it
        	// unregisters the listener before finishing.
        	pbarDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					locationManager.removeUpdates(StopGeolocActivity.this);
					StopGeolocActivity.this.finish();	
				}
			});
        	pbarDialog.show();
        	
        	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// A cached fix with latitude or longitude exactly 0 counts as no fix; updates are then
			// requested with 0 ms and 0 m thresholds, so the first fix reaches onLocationChanged.
			if((location == null) || (location.getLatitude()==0) || (location.getLongitude()==0)) {
			    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, this);
			    
			}
            else{
	            userLat=location.getLatitude();
				userLgn=location.getLongitude();
				LoadGetJsonGeoloc();
            }
        }
        else if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
        	pbarDialog= new ProgressDialog(this);
        	pbarDialog.setMessage("Veuillez patienter pendant la recherche de l'arrêt le plus proche...");
        	pbarDialog.setCancelable(false);
        	pbarDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Annuler", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					locationManager.removeUpdates(StopGeolocActivity.this);
					StopGeolocActivity.this.finish();
				}
			});
        	pbarDialog.show();
            
            // Same logic as the network branch, but using the GPS provider.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if((location == null) || (location.getLatitude()==0) || (location.getLongitude()==0))
			{
			    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
			}
            else
            {
            	userLat=location.getLatitude();
    			userLgn=location.getLongitude();
    			LoadGetJsonGeoloc(); 
            }
            
        }
        else
        {
        	alertDialog=new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Erreur");
			alertDialog.setMessage("Pour utiliser cette fonctionnalité nous devons utiliser votre position. Merci d'activer les services de localisation.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	  StopGeolocActivity.this.finish();
			}});
			alertDialog.show();
        }
	}
		
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_ligne_recherche, menu);
        return true;
    }
	@Override
	public void onPause() {
	    super.onPause();
	    // Sets the shared flag only when another app's activity is on top, so moving between this
	    // app's own screens leaves it unset.
	    if(isApplicationBroughtToBackground()){
	    	Utils.isAppInBackground = true;
		}
	}
	 
	@Override
	public void onResume() {
	    super.onResume();
	    // On return from another app, WaitActivity is opened with CLEAR_TOP; the flag is then
	    // cleared in every case.
	    if(Utils.isAppInBackground){
	    	Intent wait = new Intent(this,WaitActivity.class);
			wait.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(wait);
		}
	    Utils.isAppInBackground=false;
	}
	 
	 /**
	  * Looks only at the single most recent task; an empty list returns false.
	  */
	 private boolean isApplicationBroughtToBackground() {
	    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
	 public void onDestroy() 
	 {
	       super.onDestroy();
	       // Dismissing and nulling pbarDialog also tells a still-running lookup to drop its
	       // result.
	       if (alertDialog != null) {
	           alertDialog.dismiss();
	           alertDialog=null;
	      }
	       if (pbarDialog != null) {
	           pbarDialog.dismiss();
	           pbarDialog=null;
	      }
	       // Unregisters in case the screen closes while still waiting for a fix.
	       locationManager.removeUpdates(this);
	 }
	 
	 private void InitComposant()
	 {
		 // Clears parsing state so a failed lookup leaves jsonObj null.
		 inputStream=null;
		 jsonObj=null;
		 jsonString="";
		 _lblTitreArret=(TextView) findViewById(R.id.lblTitreArret);
		 _lblLineNumber=(TextView) findViewById(R.id.lblLineNumber);
		 _lblNomArret=(TextView) findViewById(R.id.lblNomArret);
		 _lblDistance=(TextView) findViewById(R.id.lblDistance);
		 _lblNextPassage=(TextView) findViewById(R.id.lblNextPassage);
	        
		 mapView=((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		 mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		 
		 _lblLineNumber.setText("LIGNE "+lineNumber);
		 // Starts by showing the requested stop rather than the alternative.
		 stopPointOptionVisible=false;
	 }
	

	@Override
	public void onLocationChanged(Location loc) {
		// Unregisters first so only the first fix starts one lookup.
		locationManager.removeUpdates(this);
		userLat=loc.getLatitude();
		userLgn=loc.getLongitude();
		LoadGetJsonGeoloc();
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	private void LoadGetJsonGeoloc(){
		// Without a connection, only an error dialog is shown and no request is made.
		if (Utils.HaveInternet(StopGeolocActivity.this)) {
			// Network I/O and parsing run off the main thread; every view change is posted back
			// through handler.
			new Thread(new Runnable() {
				
				public void run() {
						
					//Appel API
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
				    	// The query carries the user's coordinates, line id, direction id and stop
				    	// id, all read from fields when the thread runs.
				    	String url = "http://api.transit.example/app/cw_geolocStop.php?lat="+userLat+"&lgn="+userLgn+"&lineId="+lineId+"&lineDirection="+directionId+"&stopPointId="+stopPointId;
				    	HttpGet httpGet = new HttpGet(url);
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
						// Reader BufferedReader
						@SuppressWarnings("resource")
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
						StringBuilder sBuilder = new StringBuilder();
				         
						String line = null;
				         
						while ((line = reader.readLine()) != null) {
				        	 sBuilder.append(line + "\n");
						}
						inputStream.close();
						jsonString = sBuilder.toString();
					} catch (Exception e) { 
						
					}
					
					//Parse json in JsonObject
					try {
						// Removes one leading "n" before parsing; for example
						// "n{\"stopPoint\":null}" becomes "{\"stopPoint\":null}".
						if( jsonString.startsWith("n")  )
							jsonString = jsonString.substring(1, jsonString.length());
						jsonObj = new JSONObject(jsonString);	
					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
					}
					// LoadArret fills the fields on the worker thread before the runnable that
					// reads them is posted.
					if (jsonObj != null)
						LoadArret();
					handler.post(new Runnable() {
						
						public void run() 
						{
							// pbarDialog is null once the screen is destroyed: nothing to show
							if (pbarDialog == null)
								return;
							pbarDialog.dismiss();
							// When parsing failed, only a generic error is shown and the screen
							// stays open.
							if (jsonObj == null) {
								showAlertDialog("Impossible de rechercher l'arrêt le plus proche.");
								return;
							}
							Button btnStopOption=(Button)findViewById(R.id.btnStopOption);
							// The alternative-stop button becomes visible only when the reply's
							// stopPointOption status is 1.
							if(existStopPointOption)
								btnStopOption.setVisibility(View.VISIBLE);
							if(existStopPoint)
							{
								_lblTitreArret.setText("ARRÊT DEMANDÉ");
								_lblNomArret.setText(stopPointName);
								_lblDistance.setText(distance);
								_lblNextPassage.setText(nextPassingTime);
								btnStopOption.setText("UN ARRÊT PLUS PROCHE ?");
								PlacerMarqueur();
							}
							else
							{
								// Kept in the field so onDestroy can dismiss it; its OK closes the
								// screen.
								alertDialog = new AlertDialog.Builder(StopGeolocActivity.this).create();
								alertDialog.setTitle("Erreur");
								alertDialog.setMessage("La ligne demandée est trop éloignée, nous ne pouvons répondre à votre requête");
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								      public void onClick(DialogInterface dialog, int which) {
								    	  finish();
								}});
								alertDialog.show();
							}
									
							
						}
					});
				}
			}).start();
		}else{
			showAlertDialog("Aucune connection internet pour recherche l'arrêt le plus proche.");
		}
	}
	
	private void InitBtnClick()
	{
		// Opens Utils.URL_CG13 in whatever app handles ACTION_VIEW for it.
		Button btnCg13 = (Button) findViewById(R.id.btnCg13);
		btnCg13.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
	            Uri u = Uri.parse(Utils.URL_CG13);
	            i.setData(u);
	            startActivity(i);
			}
		});
		
		Button btnCartreize= (Button) findViewById(R.id.btnCartreize);
		btnCartreize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				// CLEAR_TOP removes the activities stacked above MainActivity.
				Intent main = new Intent(StopGeolocActivity.this,MainActivity.class);
				main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				StopGeolocActivity.this.startActivity(main);
			}
		});
		
		Button btnRetour= (Button) findViewById(R.id.btnRetour);
		btnRetour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				StopGeolocActivity.this.finish();
			}
		});
		
		// Switches the display between the requested and the alternative stop.
		Button btnStopOption=(Button)findViewById(R.id.btnStopOption);
		btnStopOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				ChangeStopPoint();
			}
		});
		
	}
	
	/**
	 * A local dialog whose OK only closes the dialog, leaving the screen open.
	 */
	private void showAlertDialog(String message){
		AlertDialog alertDialog = new AlertDialog.Builder(StopGeolocActivity.this).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(message);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) {
		}});
		alertDialog.show();
	}
	
	private void LoadArret()
	{
		try {
			// Each key is copied only when present and non-null, so an absent key keeps the
			// field's previous value.
			if(jsonObj.has("stopPoint") && !jsonObj.isNull("stopPoint"))
			{
				JSONObject jsonStop=jsonObj.getJSONObject("stopPoint");
				if(jsonStop.has("status") && !jsonStop.isNull("status"))
				{
					int status=jsonStop.getInt("status");
					// Reset only when a status is present; any value other than 1 gives false.
					existStopPoint=false;
					if(status==1)
						existStopPoint=true;
				}
				if(jsonStop.has("name") && !jsonStop.isNull("name"))
					stopPointName=jsonStop.getString("name");
				if(jsonStop.has("nextPassingTime") && !jsonStop.isNull("nextPassingTime"))
					nextPassingTime=jsonStop.getString("nextPassingTime");
				if(jsonStop.has("distance") && !jsonStop.isNull("distance"))
					distance=jsonStop.getString("distance");
				if(jsonStop.has("lat") && !jsonStop.isNull("lat"))
					stopPointLat=jsonStop.getDouble("lat");
				if(jsonStop.has("lgn") && !jsonStop.isNull("lgn"))
					stopPointLgn=jsonStop.getDouble("lgn");
			}
			// Reset before the check so a missing or null block leaves the button hidden; for
			// {"stopPoint":{"status":1},"stopPointOption":{"status":0}} it stays false while
			// existStopPoint becomes true.
			existStopPointOption=false;
			if(jsonObj.has("stopPointOption") && !jsonObj.isNull("stopPointOption"))
			{
				JSONObject jsonStopOption = jsonObj.getJSONObject("stopPointOption");
				if(jsonStopOption.has("status") && !jsonStopOption.isNull("status"))
				{
					int status=jsonStopOption.getInt("status");
					if(status==1)
						existStopPointOption=true;
				}
				if(jsonStopOption.has("name") && !jsonStopOption.isNull("name"))
					stopPointNameOption=jsonStopOption.getString("name");
				if(jsonStopOption.has("nextPassingTime") && !jsonStopOption.isNull("nextPassingTime"))
					nextPassingTimeOption=jsonStopOption.getString("nextPassingTime");
				if(jsonStopOption.has("distance") && !jsonStopOption.isNull("distance"))
					distanceOption=jsonStopOption.getString("distance");
				if(jsonStopOption.has("lat") && !jsonStopOption.isNull("lat"))
					stopPointLatOption=jsonStopOption.getDouble("lat");
				if(jsonStopOption.has("lgn") && !jsonStopOption.isNull("lgn"))
					stopPointLgnOption=jsonStopOption.getDouble("lgn");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void PlacerMarqueur()
	{
		// Clears the previous marker so toggling stops shows only one.
		mapView.clear();
		// Both coordinates must be above 0; with an unset 0, or a southern or western position,
		// only the stop is framed.
		if((userLat>0) && (userLgn>0))
		{
			//User latlng + stop point user latlng
	        mapView.addMarker(new MarkerOptions().position(stopPointOptionVisible ? new LatLng(stopPointLatOption, stopPointLgnOption) : new LatLng(stopPointLat, stopPointLgn)).title(stopPointOptionVisible ? stopPointNameOption : stopPointName).icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_localize)));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(userLat,userLgn));
			if(stopPointOptionVisible)
				builder.include(new LatLng(stopPointLatOption,stopPointLgnOption));
			else
				builder.include(new LatLng(stopPointLat,stopPointLgn));
			// Bounds span the user and the stop, with no padding around them.
			LatLngBounds bounds = builder.build();
			int padding =0;
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			mapView.animateCamera(cu);
		}
		else
		{
			//Stop point user latlng
	        mapView.addMarker(new MarkerOptions().position(stopPointOptionVisible ? new LatLng(stopPointLatOption, stopPointLgnOption) : new LatLng(stopPointLat, stopPointLgn)).title(stopPointOptionVisible ? stopPointNameOption : stopPointName).icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_localize)));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			if(stopPointOptionVisible)
				builder.include(new LatLng(stopPointLatOption,stopPointLgnOption));
			else
				builder.include(new LatLng(stopPointLat,stopPointLgn));
			// With only the stop included, the bounds reduce to that single point.
			LatLngBounds bounds = builder.build();
			int padding =0;
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
			mapView.animateCamera(cu);
		}
	}
	
	/**
	 * Flips stopPointOptionVisible, swaps the labels to the other stop, sets the button text to
	 * name the view it switches to, and redraws the marker.
	 */
	private void ChangeStopPoint()
	{
		Button btnStopOption=(Button)findViewById(R.id.btnStopOption);
		if(stopPointOptionVisible)
		{
			stopPointOptionVisible=false;
			_lblTitreArret.setText("ARRÊT DEMANDÉ");
			_lblNomArret.setText(stopPointName);
			_lblDistance.setText(distance);
			_lblNextPassage.setText(nextPassingTime);
			btnStopOption.setText("UN ARRÊT PLUS PROCHE ?");
			PlacerMarqueur();
		}
		else
		{
			stopPointOptionVisible=true;
			_lblTitreArret.setText("ARRÊT LE PLUS PROCHE");
			_lblNomArret.setText(stopPointNameOption);
			_lblDistance.setText(distanceOption);
			_lblNextPassage.setText(nextPassingTimeOption);
			btnStopOption.setText("ARRÊT DEMANDÉ");
			PlacerMarqueur();
		}
	}
}
