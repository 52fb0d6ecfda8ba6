/* Stand-in for Google Maps v2 (not served by any registry here): makes camera moves. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	/** Frames the bounds; the padding has no effect on this text map. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(bounds);
	}
}
