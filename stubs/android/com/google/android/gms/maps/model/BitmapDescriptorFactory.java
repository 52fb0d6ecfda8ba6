/* Stand-in for Google Maps v2 (not served by any registry here): makes marker images. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	/** The image is not drawn on this text map. */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
