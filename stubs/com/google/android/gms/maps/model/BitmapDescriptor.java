/*
 * Stand-in for Google Maps' BitmapDescriptor, which needs Google Play services on a device: the
 * drawable resource a marker shows.
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
