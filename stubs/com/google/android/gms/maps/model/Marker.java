/*
 * Stand-in for Google Maps' Marker, which needs Google Play services on a device: a marker on a
 * map, which remove() takes off it.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> map;
	public final LatLng position;
	public final BitmapDescriptor icon;

	public Marker(List<Marker> map, LatLng position, BitmapDescriptor icon) {
		this.map = map;
		this.position = position;
		this.icon = icon;
	}

	public void remove() {
		map.remove(this);
	}
}
