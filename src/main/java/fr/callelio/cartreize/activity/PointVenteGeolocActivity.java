/*
 * Shows one sales point, received from the list screen, as a marker on a map and frames the camera
 * around it and, when known, the user's position. onCreate reads the PointVente extra, sets up the
 * map with the my-location layer, wires the buttons and places the first marker. PlacerMarqueur
 * does all the drawing: it clears the map, adds the marker and fits the camera to a bounds box. It
 * runs again each time the my-location button finds a position. The pause and resume handlers
 * share Utils.isAppInBackground with the list screen, so a return to the app goes through
 * WaitActivity.
 */
package fr.callelio.cartreize.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.PointVente;
import fr.callelio.cartreize.utils.Utils;

import java.util.List;

public class PointVenteGeolocActivity extends FragmentActivity
{
	private GoogleMap mapView;
	/**
	 * Both stay zero until the my-location button first sees a known position; PlacerMarqueur
	 * checks that both are above zero to pick the two-point framing.
	 */
	private double userLat;
	private double userLgn;
	private PointVente pointVente;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_vente_geoloc);
		
		// The key matches the one the list screen puts; the object is read back as a Serializable.
		if(getIntent().hasExtra("pointVente")){
        	pointVente = (PointVente) getIntent().getExtras().getSerializable("pointVente");            
        }
		
		InitComposant();
		InitBtnClick();
		// Runs after InitComposant because it draws on mapView, which is set only there.
		PlacerMarqueur();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_ligne_recherche, menu);
        return true;
    }
	@Override
    public void onPause() {
      super.onPause();

      if (isApplicationBroughtToBackground()) {
    	  Utils.isAppInBackground = true;
      }
    }

    @Override
    public void onResume() {
      super.onResume();

      if (Utils.isAppInBackground) {
        // coming back from the background: go through the wait screen
            Intent waitActivity = new Intent(PointVenteGeolocActivity.this, WaitActivity.class);
            waitActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(waitActivity);
        
        
      }
      Utils.isAppInBackground = false;
    }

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
  private void InitComposant()
  {
	//chargement du fragment map v2
	  	mapView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
		mapView.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		mapView.setMyLocationEnabled(true);
		
		mapView.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {
                // Get the location of the user if it is known
            	boolean value = false;
                // Returning true consumes the click, so the map's default move to the user does
                // not also run. With no known position, false lets the default behaviour happen.
                if (mapView.getMyLocation() != null) {
                	
                	userLat = mapView.getMyLocation().getLatitude();
                	userLgn = mapView.getMyLocation().getLongitude();
                	// Redraws with the new coordinates, which take the two-point branch when both
                	// are above zero.
                	PlacerMarqueur();
                    value = true;
                }
                return value;
            }
        });
		
  }
  private void InitBtnClick()
  {
	  Button btnCg13 = (Button) findViewById(R.id.btnCg13);
  	btnCg13.setOnClickListener(new View.OnClickListener()
      {
          @Override
          public void onClick(View v)
          {
          	Intent i = new Intent(Intent.ACTION_VIEW);  
          	Uri u = Uri.parse("http://www.departement.example");  
          	i.setData(u);  
          	startActivity(i);
          }
      });
  	Button btnCartreize = (Button) findViewById(R.id.btnCartreize);
    btnCartreize.setOnClickListener(new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	Intent mainActivity = new Intent (PointVenteGeolocActivity.this, MainActivity.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
        }
    });
  	  	Button btnRetour = (Button) findViewById(R.id.btnRetour);
  	    btnRetour.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               finish();
            }
        });
  }
  
  private void PlacerMarqueur()
  {
	  // Clearing first keeps a single marker no matter how many times this runs.
	  mapView.clear();
	  
	  // Both values must be above zero, so a position with lgn -1.5 takes the else branch, the
	  // same as no known position.
	  if(userLat > 0 && userLgn > 0)
	  {
		// Add a marker at the point de vente position.           
        mapView.addMarker(new MarkerOptions()
            .position(new LatLng(pointVente.get_lat(),pointVente.get_lgn()))
            .title(pointVente.get_ville()+"\n"+pointVente.get_lieu()+"\n"+pointVente.get_adresse())
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_localize)));
        
        // The box spans the user and the sales point; padding 0 fits it to the map edges with no
        // margin.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        
        builder.include(new LatLng(userLat,userLgn));
        builder.include(new LatLng(pointVente.get_lat(),pointVente.get_lgn()));
        
        mapView.animateCamera( CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
	  }else{
		   // Add a marker at the point de vente position.           
        mapView.addMarker(new MarkerOptions()
            .position(new LatLng(pointVente.get_lat(),pointVente.get_lgn()))
            .title(pointVente.get_ville()+"\n"+pointVente.get_lieu()+"\n"+pointVente.get_adresse())
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_localize)));
        
        // final so the listener below can add points to it; the box is filled at the first camera
        // change rather than now.
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        
        mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {           
        	
            public void onCameraChange(CameraPosition cameraPosition)
            {
            	// Adds the user only if the map already knows a position; otherwise the box holds
            	// just the sales point.
            	if(mapView.getMyLocation() != null)
            	{
            		builder.include(new LatLng(mapView.getMyLocation().getLatitude(),mapView.getMyLocation().getLongitude()));
            	}
            	builder.include(new LatLng(pointVente.get_lat(),pointVente.get_lgn()));
            	
            	mapView.animateCamera( CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            	
            	// Removing the listener makes this framing run once; otherwise the camera move it
            	// starts would fire it again.
            	mapView.setOnCameraChangeListener(null);
            }
            
          });
	  }
  }
  
}
