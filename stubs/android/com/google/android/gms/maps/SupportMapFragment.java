/*
 * Stand-in for Google Maps v2 (not served by any registry here): the map fragment, whose view is
 * the map's my-location button and its text.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	/**
	 * This is never null here, unlike the real fragment, which can give null.
	 */
	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.rgb(226, 236, 214));
		Button myLocationButton = new Button(getActivity());
		myLocationButton.setText("MA POSITION");
		myLocationButton.setOnClickListener(v -> getMap().myLocationButtonClicked());
		TextView text = new TextView(getActivity());
		text.setTextColor(Color.BLACK);
		text.setPadding(16, 16, 16, 16);
		view.addView(myLocationButton);
		view.addView(text);
		getMap().attach(text, myLocationButton);
		// Runs once the view is attached and laid out, as the real map reports its first camera.
		view.post(getMap()::cameraChanged);
		return view;
	}
}
