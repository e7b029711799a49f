/*
 * Stand-in for Google Maps' LatLng, which needs Google Play services on a device: a point given by
 * latitude and longitude in degrees.
 */
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
