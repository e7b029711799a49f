/*
 * Stand-in for Google Maps' MapFragment, a map renderer that needs Google Play services on a
 * device: a platform fragment whose view is a plain placeholder and whose GoogleMap keeps the
 * markers and camera target it is given. Written from MapsActivity's calls only.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView placeholder = new TextView(inflater.getContext());
		placeholder.setBackgroundColor(Color.parseColor("#dfe6e9"));
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setText("MAP");
		return placeholder;
	}
}
