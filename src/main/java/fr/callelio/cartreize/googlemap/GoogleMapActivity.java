/*
 * Shows a single point on a map. onCreate reads coordinates and two texts from the launching
 * intent's extras, then places one marker there through a PlacerPoint overlay and centres the map
 * on it at zoom level 10. InitAttributClasse must run before PlacerMarqueur, because the marker is
 * built from the fields it fills. A missing extra leaves its coordinate at 0.0 or its text null.
 */
package fr.callelio.cartreize.googlemap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import fr.callelio.cartreize.R;
import fr.callelio.cartreize.conteneur.MarqueurGoogleMap;

import java.util.List;

public class GoogleMapActivity extends MapActivity {
	
	private MapView mapView;
	private MapController mapController;
	private Drawable cible;
	/**
	 * Title and body of the dialog shown when the marker is tapped; null when the matching extra
	 * is absent.
	 */
	private String _libelle, _msg;
	/**
	 * Degrees as doubles; each stays 0.0 if its extra is missing.
	 */
	private double _lat, _long;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_map);
		
		// Must come before PlacerMarqueur, which reads the map view, the drawable and the intent
		// values set here.
		InitAttributClasse();
		
		PlacerMarqueur();
		
	}
	
	@Override
    protected void onResume() {
       
        super.onResume();
    }
	
	private void InitAttributClasse(){
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		
		// Image drawn for the marker placed by PlacerMarqueur.
		cible = this.getResources().getDrawable(R.drawable.cible);
		
		if(getIntent().hasExtra("latitude"))
			_lat = getIntent().getExtras().getDouble("latitude");		
		if(getIntent().hasExtra("longitude"))
			_long = getIntent().getExtras().getDouble("longitude");
		if(getIntent().hasExtra("libelle"))
			_libelle = getIntent().getExtras().getString("libelle");
		if(getIntent().hasExtra("msg"))
			_msg = getIntent().getExtras().getString("msg");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		getMenuInflater().inflate(R.menu.activity_google_map, menu);
		return true;
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private void PlacerMarqueur(){
		PlacerPoint placerPoint = new PlacerPoint(cible, this);
		// GeoPoint takes integer microdegrees, so 43.5 becomes 43500000; the cast truncates toward
		// zero and drops digits beyond the sixth decimal.
		GeoPoint point = new GeoPoint((int)(_lat * 1E6), (int)(_long * 1E6));
		OverlayItem overlayItem = new OverlayItem(point, _libelle, _msg);
		placerPoint.addOverlayItem(overlayItem);
	
		// The overlay is drawn only once it is added to the view's own overlay list.
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(placerPoint);
		mapController = mapView.getController();
		mapController.setCenter(point);
		mapController.setZoom(10);
	}
	
	private MarqueurGoogleMap GetMarqueur(){
		MarqueurGoogleMap m = new MarqueurGoogleMap();
		m.SetCoordonneX(43);
		m.SetCoordonneY(1);
		m.SetLibelleLieu("Quelque part");
		m.SetDescription("Hello from");
		
		return m;
	}

}
