/*
 * Stand-in for Google Maps' GoogleMap, a map renderer that needs Google Play services on a device:
 * it keeps its markers and the camera target it was moved to, and draws nothing. Written from
 * MapsActivity's calls only.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public final List<Marker> markers = new ArrayList<Marker>();
	public LatLng cameraTarget;
	public float cameraZoom;
	int mapType;

	public void setMapType(int type) {
		mapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options.getPosition(), options.getIcon());
		markers.add(marker);
		return marker;
	}

	/** Moves the camera at once; a given callback hears that the move finished. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		if (callback != null)
			callback.onFinish();
	}
}
