/* Stand-in for Google Maps v1 (not served by any registry here): moves a MapView. */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.show();
	}

	public void setZoom(int zoom) {
		mapView.zoom = zoom;
		mapView.show();
	}
}
