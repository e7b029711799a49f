/*
 * Checks the map screen as a ride with its fix opens it. The screen places a start marker at the
 * fix, then adds a current-location marker and moves the camera, refreshing on a four-second cycle
 * until it is closed or left. Markers and the camera target are read from maps.map.
 */
package com.obbenex.cabbymeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest extends AppTest {
	/**
	 * The delta of 0 is exact, since the places are set from the same double literals.
	 */
	static void assertAt(double latitude, double longitude, LatLng place) {
		assertEquals(latitude, place.latitude, 0);
		assertEquals(longitude, place.longitude, 0);
	}

	/** The map screen as the ride screen's map button opens it, once the ride has its fix at (51.5, -0.12). */
	static MapsActivity map() {
		RideActivity ride = ride(true);
		moveTo(ride.lm, 51.5, -0.12);
		// 650 ms passes the ride's first tick at 500 ms, so (51.5, -0.12) becomes the start.
		idle(650);
		click(ride, R.id.map_button);
		return next(ride, MapsActivity.class);
	}

	@Test
	public void P1_marksTheStartAndFollowsTheDeviceEveryFourSecondsUntilClosed() {
		MapsActivity maps = map();
		moveTo(maps.lm, 51.51, -0.13);
		assertEquals(1, maps.map.markers.size());
		Marker start = maps.map.markers.get(0);
		assertAt(51.5, -0.12, start.position);
		assertEquals(R.drawable.starting_location, start.icon.resourceId);
		// Within 100 ms a second marker appears at the new place, and the camera goes to it.
		idle(100);
		assertEquals(2, maps.map.markers.size());
		Marker current = maps.map.markers.get(1);
		assertAt(51.51, -0.13, current.position);
		assertEquals(R.drawable.current_location, current.icon.resourceId);
		assertAt(51.51, -0.13, maps.map.cameraTarget);
		moveTo(maps.lm, 51.52, -0.14);
		// The next refresh is 4000 ms later: at 3900 ms marker 1 is unchanged, and by 4000 ms it
		// has moved, though the camera stays on the first current place.
		idle(3900);
		assertEquals(current, maps.map.markers.get(1));
		idle(100);
		assertEquals(2, maps.map.markers.size());
		assertAt(51.52, -0.14, maps.map.markers.get(1).position);
		assertAt(51.51, -0.13, maps.map.cameraTarget);
		// Once closed, a full cycle later the marker has still not moved to the newer fix.
		click(maps, R.id.close_maps);
		moveTo(maps.lm, 51.53, -0.15);
		idle(4000);
		assertTrue(maps.isFinishing());
		assertAt(51.52, -0.14, maps.map.markers.get(1).position);
	}

	@Test
	public void leftByTheBackKeyTheMapStopsFollowing() {
		MapsActivity maps = map();
		idle(100);
		Marker current = maps.map.markers.get(1);
		maps.onBackPressed();
		// Left by back and destroyed, the screen must not replace marker 1 on a later update
		// either.
		lifecycle.pause().stop().destroy();
		moveTo(maps.lm, 51.53, -0.15);
		idle(4000);
		assertEquals(current, maps.map.markers.get(1));
	}
}
