/*
 * Stand-in for Google Maps v2 (not served by any registry here): no tiles are drawn; the map's
 * view shows as text the markers placed and where the camera looks.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng camera = new LatLng(0, 0);
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private TextView text;
	private Button myLocationButton;

	GoogleMap(Context context) {
		this.context = context;
	}

	/**
	 * This does nothing here; the real map switches its tiles.
	 */
	public void setMapType(int type) {
	}

	public void clear() {
		markers.clear();
		show();
	}

	/**
	 * This returns nothing, unlike the real map, which gives back the added Marker.
	 */
	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		show();
	}

	/** Moves the camera to the middle of the update's bounds; the listener hears of it later. */
	public void animateCamera(CameraUpdate update) {
		// The camera jumps at once here; the real map moves over time.
		camera = update.bounds.getCenter();
		show();
		handler.post(this::cameraChanged);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		show();
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** The last known position, from the network then the GPS, while my-location is enabled. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	void attach(TextView text, Button myLocationButton) {
		this.text = text;
		this.myLocationButton = myLocationButton;
		show();
	}

	void cameraChanged() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(new CameraPosition(camera));
		}
	}

	/** Unless the listener takes the click, the camera goes to the user's position. */
	void myLocationButtonClicked() {
		if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
			Location location = getMyLocation();
			if (location != null) {
				camera = new LatLng(location.getLatitude(), location.getLongitude());
				show();
				handler.post(this::cameraChanged);
			}
		}
	}

	private void show() {
		if (text == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (MarkerOptions marker : markers) {
			sb.append("Marqueur : ").append(marker.getTitle()).append(" (").append(marker.getPosition()).append(")\n");
		}
		sb.append("Caméra : ").append(camera);
		text.setText(sb);
		myLocationButton.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE);
	}
}
