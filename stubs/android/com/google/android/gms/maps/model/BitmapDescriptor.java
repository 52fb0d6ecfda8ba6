/* Stand-in for Google Maps v2 (not served by any registry here): a marker's image. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
