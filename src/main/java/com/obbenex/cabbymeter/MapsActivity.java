/*
 * Shows a Google map with a fixed marker at the trip's starting point from Global and a marker for
 * the device's current position. onCreate picks a location provider and posts updateMapLocation,
 * which polls the last known location every 100 ms until one exists, then every 4000 ms. It zooms
 * the camera on the first fix and replaces the current marker on later ones. Location updates are
 * requested between onResume and onPause, and the close button and onDestroy both cancel the
 * polling runnable.
 */
package com.obbenex.cabbymeter;

import android.app.ActionBar;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends FragmentActivity implements LocationListener{

	LinearLayout closeMaps, animator;
	GoogleMap map;
	LocationManager lm;
	
	String locationProvider;
	CameraUpdate update;
	
	Marker startingMarker,currentMarker;

	Handler mapLocationUpdater;
	double currentLatitude,currentLongitude;
	Location currentLocation = null;
	LatLng currentLatLong,startingLatLong = new LatLng(Global.startingLatitude, Global.startingLongitude);
	
	int firstTime = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		//set actionbar
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.actionbar_maps, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);


		//initialisation
		closeMaps = (LinearLayout)findViewById(R.id.close_maps);
		animator = (LinearLayout)findViewById(R.id.animator);

		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		//pick the best available location provider
		Criteria crit = new Criteria();
		// An empty Criteria sets no requirements, and passing false lets a disabled provider be
		// chosen too.
		locationProvider = lm.getBestProvider(crit, false);

		// The map comes from the MapFragment with id map in activity_maps and is used directly for
		// markers and camera moves.
		map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		// set MAP TYPE to NORMAL
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		//set starting location custom marker
		currentLatLong = new LatLng(Global.startingLatitude, Global.startingLongitude);
		// The starting marker is added once and is never moved or removed; only currentMarker is
		// refreshed by the polling runnable.
		startingMarker = map.addMarker(new MarkerOptions()
		.position(currentLatLong)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_location)));

		//start updating the current location marker after 100ms

		mapLocationUpdater = new Handler();
		mapLocationUpdater.postDelayed(updateMapLocation, 100);

		closeMaps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Stopping the poll first keeps it from adding markers while the close animation
				// plays and the activity finishes 180 ms later.
				mapLocationUpdater.removeCallbacks(updateMapLocation);
				animator.setVisibility(View.VISIBLE);
				animator.startAnimation(AnimationUtils.loadAnimation(MapsActivity.this, R.anim.zoom_in_translation_fast));
				animator.postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						finish();		
					}
				}, 180);
			}
		});
	}

	private Runnable updateMapLocation = new Runnable()
	{		
		@Override
		public void run()
		{
			currentLocation = lm.getLastKnownLocation(locationProvider);
			if(currentLocation == null)
			{
				//no location known yet, try again shortly
				mapLocationUpdater.postDelayed(this, 100);
				return;
			}
			currentLatitude = currentLocation.getLatitude();
			currentLongitude = currentLocation.getLongitude();
			currentLatLong = new LatLng(currentLatitude, currentLongitude);
			
			// firstTime guarantees that an earlier run has set currentMarker before remove is
			// called, since the first successful run takes this branch instead.
			if(firstTime==1)
			{
				firstTime = 0;
				// Zoom level 15, animated over 100 ms, centres the view on the first fix.
				update = CameraUpdateFactory.newLatLngZoom(currentLatLong, 15);
				map.animateCamera(update, 100, null);
			}
			else
			{
				//Remove the previous currentMarker
				currentMarker.remove();
			}
			
			currentMarker = map.addMarker(new MarkerOptions()
			.position(currentLatLong)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location)));
			// Reposting itself makes this a 4-second loop that runs until removeCallbacks is
			// called.
			mapLocationUpdater.postDelayed(this, 4000);
		}
	};

	@Override
	protected void onResume() {
		// Asks for updates at most every 500 ms and every 1 meter of movement, with this activity
		// as the listener.
		lm.requestLocationUpdates(locationProvider, 500, 1, this);
		super.onResume();
	}

	//stop location updates while the activity is not in foreground
	@Override
	protected void onPause()
	{
		lm.removeUpdates(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mapLocationUpdater.removeCallbacks(updateMapLocation);
		super.onDestroy();
	}

	/**
	 * Delivered fixes are ignored here; the map is updated only by updateMapLocation reading the
	 * last known location.
	 */
	@Override
	public void onLocationChanged(Location location){}

	@Override
	public void onProviderDisabled(String provider){}

	@Override
	public void onProviderEnabled(String provider){}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){}

}
