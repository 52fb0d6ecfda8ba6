/*
 * Stand-in for Google Maps v1 (not served by any registry here): no tiles are drawn; the view shows
 * as text the places of its overlays, and a tap goes to the overlay item nearest to it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MapView extends TextView {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(226, 236, 214));
		setTextColor(Color.BLACK);
		setPadding(16, 16, 16, 16);
	}

	/**
	 * This does nothing here; the real view shows zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	void show() {
		StringBuilder sb = new StringBuilder();
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				for (OverlayItem item : ((ItemizedOverlay<?>) overlay).getItems()) {
					sb.append(item.getTitle()).append(" - ").append(item.getSnippet()).append(" (").append(item.getPoint()).append(")\n");
				}
			}
		}
		sb.append("Centre : ").append(center).append(", zoom ").append(zoom);
		setText(sb);
	}

	/** A tap reaches the item nearest to it, on a square projection around the centre. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		ItemizedOverlay<?> nearestOverlay = null;
		int nearestIndex = -1;
		double nearest = Double.MAX_VALUE;
		for (Overlay overlay : overlays) {
			if (overlay instanceof ItemizedOverlay) {
				List<? extends OverlayItem> items = ((ItemizedOverlay<?>) overlay).getItems();
				for (int i = 0; i < items.size(); i++) {
					GeoPoint point = items.get(i).getPoint();
					double x = getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * pixelsPerDegree;
					double y = getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * pixelsPerDegree;
					double distance = Math.hypot(x - event.getX(), y - event.getY());
					if (distance < nearest) {
						nearest = distance;
						nearestOverlay = (ItemizedOverlay<?>) overlay;
						nearestIndex = i;
					}
				}
			}
		}
		return nearestOverlay != null && nearestOverlay.onTap(nearestIndex);
	}
}
