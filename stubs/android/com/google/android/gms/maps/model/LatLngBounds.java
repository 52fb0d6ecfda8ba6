/* Stand-in for Google Maps v2 (not served by any registry here): the box around some positions. */
package com.google.android.gms.maps.model;

/**
 * Bounds are the plain min and max of the included points. Unlike Google Maps, longitude never
 * wraps across the 180th meridian.
 */
public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
	}

	public static final class Builder {

		private double sud = Double.POSITIVE_INFINITY, nord = Double.NEGATIVE_INFINITY;
		private double ouest = Double.POSITIVE_INFINITY, est = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			sud = Math.min(sud, point.latitude);
			nord = Math.max(nord, point.latitude);
			ouest = Math.min(ouest, point.longitude);
			est = Math.max(est, point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (sud > nord) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(sud, ouest), new LatLng(nord, est));
		}
	}
}
