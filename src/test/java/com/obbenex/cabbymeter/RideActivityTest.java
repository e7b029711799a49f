/*
 * Drives the ride screen, opened through the multiplier overlay with default fares and a
 * multiplier of 1.5. Location is fed with moveTo on the screen's LocationManager, and the meter
 * reads it on its ticks. Tests therefore idle past the first tick at 500 ms, and then in steps
 * around the three-second distance tick, before checking distance, fare and speed. Private
 * calculation methods are run by reflection through call, after Global fields are set by hand.
 */
package com.obbenex.cabbymeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.provider.Settings;
import android.view.View;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RideActivityTest extends AppTest {
	static final double LAT = 51.5, LNG = -0.12;

	/** A ride past its GPS fix, the device standing at (LAT, LNG). */
	static RideActivity fixed(boolean kilometres) {
		RideActivity ride = ride(kilometres);
		moveTo(ride.lm, LAT, LNG);
		idle(650);
		return ride;
	}

	/**
	 * Invokes a private no-argument method of RideActivity, so the fare and speed formulas can run
	 * on hand-set Global values without waiting for ticks.
	 */
	static void call(RideActivity ride, String method) throws Exception {
		Method m = RideActivity.class.getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(ride);
	}

	@Test
	public void R1_meterAddsTheDistanceBetweenFixesEachTickAndShowsFareAndSpeed() {
		RideActivity ride = ride(true);
		Location start = moveTo(ride.lm, LAT, LNG);
		assertEquals(View.VISIBLE, shown(ride, R.id.gps_fixing));
		assertEquals(View.VISIBLE, shown(ride, R.id.actionbar_overlay));
		idle(650);
		assertEquals(View.GONE, shown(ride, R.id.gps_fixing));
		assertEquals(View.GONE, shown(ride, R.id.actionbar_overlay));
		assertEquals(0, ride.dialogOpen);
		assertEquals(LAT, Global.startingLatitude, 0);
		Location there = moveTo(ride.lm, LAT + 0.01, LNG);
		// Distance is added on a three-second tick: at 3450 ms after opening, nothing is counted
		// yet; by 3550 ms the distance between the two fixes is counted, rounded to whole metres.
		idle(2800);
		assertEquals(0, Global.distanceTravelled);
		idle(100);
		int metres = Math.round(start.distanceTo(there));
		assertEquals(metres, Global.distanceTravelled);
		assertEquals(4, Global.timeTravelled);
		// Kilometres are shown to two decimals by rounding metres/10 and dividing by 100; for
		// example, 1112 m gives 111, which shows as 1.11.
		assertEquals(Double.toString(Math.round(metres / 10.0) / 100.0), text(ride, R.id.distance_value));
		assertEquals("KILOMETERS", text(ride, R.id.distance_unit));
		// Fare is (base 30 + kilometres × 9) × 1.5, since nothing is free here; for 1.11 km that
		// is 39.99 × 1.5 = 59.985, checked within 0.1.
		assertEquals((30 + metres / 1000.0 * 9) * 1.5, Double.parseDouble(text(ride, R.id.live_fare_value)), 0.1);
		// Speed is the metres covered in one 3-second tick, as m/s times 3.6 for km/h, rounded to
		// two decimals.
		assertEquals(Math.round(metres / 3.0 * 3.6 * 100) / 100.0, Double.parseDouble(text(ride, R.id.speedometer_value)), 0);
		assertEquals("KMPH", text(ride, R.id.speedometer_unit));
		assertEquals("$", text(ride, R.id.live_fare_unit));
	}

	@Test
	public void R2_withoutLocationTheOverlayOpensSettingsClosesAndGoesWhenLocationReturns() {
		RideActivity ride = ride(true);
		// With location off, the first tick at 500 ms shows the no-connection overlay and sets
		// GPSWorking to 0.
		shadowOf(ride.lm).setLocationEnabled(false);
		idle(500);
		assertEquals(View.VISIBLE, shown(ride, R.id.no_connection));
		assertEquals(0, Global.GPSWorking);
		click(ride, R.id.system_settings);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(ride).getNextStartedActivity().getAction());
		// After close, later ticks still run: once location and a fix return, they hide the
		// overlay and set GPSWorking back to 1.
		click(ride, R.id.close_activity_no_connection);
		assertTrue(ride.isFinishing());
		shadowOf(ride.lm).setLocationEnabled(true);
		moveTo(ride.lm, LAT, LNG);
		idle(3200);
		assertEquals(View.GONE, shown(ride, R.id.no_connection));
		assertEquals(1, Global.GPSWorking);
	}

	@Test
	public void R3_graphsTakeTheSpeedBandsEveryTwentyFourSeconds() {
		RideActivity ride = fixed(true);
		idle(400);
		assertEquals(1, ride.speedGraphX);
		assertEquals(1, ride.distancePie0);
		moveTo(ride.lm, LAT + 0.01, LNG);
		// At 1050 ms each graph holds one point, and the still fix counts in distancePie0. A
		// 0.01-degree move counts in distancePie50. The next speed-graph point comes between 24
		// and 28 seconds.
		idle(3000);
		assertEquals(1, ride.distancePie50);
		idle(20000);
		assertEquals(1, ride.speedGraphX);
		idle(4000);
		assertEquals(2, ride.speedGraphX);
	}

	@Test
	public void R4_endTripShowsTheSummaryAndRecordsTheRide() {
		RideActivity ride = fixed(true);
		moveTo(ride.lm, LAT + 0.01, LNG);
		idle(3000);
		String fare = text(ride, R.id.live_fare_value);
		click(ride, R.id.actionbar_end_trip);
		assertEquals(View.VISIBLE, shown(ride, R.id.trip_over));
		assertEquals(fare, text(ride, R.id.fare_value));
		// A ride under one minute shows 0 on the summary and is stored as "0 mins".
		assertEquals("0", text(ride, R.id.fare_time_value));
		assertEquals(text(ride, R.id.distance_value), text(ride, R.id.fare_distance_value));
		assertEquals("KILOMETERS", text(ride, R.id.fare_distance_unit));
		// History columns run service, fare, date, time, distance, icon. The fare is stored with
		// the symbol and two spaces in front, and the distance with the lowercase plural unit.
		Cursor row = ride.cabbyMeterDB.rawQuery("SELECT * FROM history", null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("CAB RIDE", row.getString(0));
		assertEquals("$  " + fare, row.getString(1));
		assertEquals("0 mins", row.getString(3));
		assertEquals(text(ride, R.id.distance_value) + " kilometers", row.getString(4));
		assertEquals(R.drawable.service_default, row.getInt(5));
		click(ride, R.id.close_activity_trip_over);
		assertTrue(ride.isFinishing());
	}

	@Test
	public void withoutACachedFixTheMeterKeepsTickingAndTakesTheFixWhenItComes() {
		final RideActivity ride = ride(true);
		// A tick that waited for a fix would hold the main thread until this late one ends the wait.
		Thread late = new Thread() {
			public void run() {
				try {
					Thread.sleep(30000);
					moveTo(ride.lm, LAT + 2, LNG);
				} catch (InterruptedException e) {
				}
			}
		};
		late.start();
		idle(3650);
		// Interrupting the thread ends its sleep, so the LAT + 2 fix is set only if idle held the
		// main thread for 30 real seconds.
		late.interrupt();
		assertEquals(View.VISIBLE, shown(ride, R.id.gps_fixing));
		// Time kept counting without a fix, reaching 4 s at 3650 ms; the fix that arrives later
		// becomes the start.
		assertEquals(4, Global.timeTravelled);
		moveTo(ride.lm, LAT + 1, LNG);
		idle(3200);
		assertEquals(View.GONE, shown(ride, R.id.gps_fixing));
		assertEquals(LAT + 1, Global.startingLatitude, 0);
	}

	@Test
	public void pausingTheRideStopsItsUpdatesAndClosingItStopsTheMeter() {
		RideActivity ride = fixed(true);
		// Pause removes the ride from the location listeners, and resume adds it back.
		lifecycle.pause();
		assertFalse(shadowOf(ride.lm).getLocationUpdateListeners().contains(ride));
		lifecycle.resume();
		assertTrue(shadowOf(ride.lm).getLocationUpdateListeners().contains(ride));
		click(ride, R.id.actionbar_end_trip);
		click(ride, R.id.close_activity_trip_over);
		// Once the trip is ended and the screen destroyed, further ticks no longer change the time
		// or the distance.
		lifecycle.pause().stop().destroy();
		int seconds = Global.timeTravelled;
		moveTo(ride.lm, LAT + 0.01, LNG);
		idle(3000);
		assertEquals(seconds, Global.timeTravelled);
		assertEquals(0, Global.distanceTravelled);
	}

	@Test
	public void endTripChargesAtLeastTheMinimumFareInMiles() {
		RideActivity ride = fixed(false);
		// With no distance, the live fare is 30 × 1.5 = 45, so a minimum of 60 wins, both on the
		// summary and in the stored row.
		Global.minFare = 60;
		click(ride, R.id.actionbar_end_trip);
		assertEquals("60", text(ride, R.id.fare_value));
		assertEquals("0.0", text(ride, R.id.fare_distance_value));
		Cursor row = ride.cabbyMeterDB.rawQuery("SELECT fare, distance FROM history", null);
		row.moveToFirst();
		assertEquals("$  60", row.getString(0));
		assertEquals("0.0 miles", row.getString(1));
	}

	@Test
	public void R5_updateFareStartsFromTheRideRatesAndWritesThemBack() {
		RideActivity ride = fixed(true);
		// The update-fare overlay opens with the ride's rates. Update writes base 30+1 = 31, per
		// minute 1 → 0, where the second minus stops at zero, and free minutes 0+1 = 1. Cancel
		// discards its change, leaving the minimum at 45.
		click(ride, R.id.reset_rates);
		assertEquals(View.VISIBLE, shown(ride, R.id.update_fare));
		assertEquals("30", text(ride, R.id.base_fare));
		assertEquals("09", text(ride, R.id.per_dist));
		click(ride, R.id.base_fare_add);
		click(ride, R.id.per_min_sub);
		click(ride, R.id.per_min_sub);
		click(ride, R.id.free_mins_add);
		click(ride, R.id.update_fare_update);
		idle(150);
		assertEquals(View.GONE, shown(ride, R.id.update_fare));
		assertEquals(31, Global.baseFare);
		assertEquals(0, Global.perMin);
		assertEquals(1, Global.freeMins);
		assertEquals(0, ride.dialogOpen);
		click(ride, R.id.reset_rates);
		assertEquals("01", text(ride, R.id.free_mins));
		click(ride, R.id.min_fare_sub);
		click(ride, R.id.update_fare_cancel);
		idle(150);
		assertEquals(View.GONE, shown(ride, R.id.update_fare));
		assertEquals(45, Global.minFare);
	}

	@Test
	public void R6_settingsToggleTheUpdateRateAndBackClosesEitherOverlay() {
		RideActivity ride = fixed(true);
		click(ride, R.id.settings);
		assertEquals(View.VISIBLE, shown(ride, R.id.settings_layout));
		click(ride, R.id.settings_slow_update);
		// Slow sets updateRate to 300 and fast sets it to 100.
		assertEquals(300, ride.updateRate);
		click(ride, R.id.settings_fast_update);
		assertEquals(100, ride.updateRate);
		click(ride, R.id.settings_slow_update);
		click(ride, R.id.settings_update);
		idle(150);
		assertEquals(View.GONE, shown(ride, R.id.settings_layout));
		assertEquals(0, ride.dialogOpen);
		click(ride, R.id.settings);
		// Back closes whichever overlay is open within 150 ms and leaves the screen running.
		ride.onBackPressed();
		idle(150);
		assertEquals(View.GONE, shown(ride, R.id.settings_layout));
		click(ride, R.id.reset_rates);
		ride.onBackPressed();
		idle(150);
		assertEquals(View.GONE, shown(ride, R.id.update_fare));
		assertFalse(ride.isFinishing());
	}

	@Test
	public void R7_iconsSwitchBetweenSpeedometerAndDistanceCalculator() {
		RideActivity ride = fixed(true);
		// The 400 ms idle lets the switch between the two layouts finish before visibility is
		// read.
		click(ride, R.id.distance_icon);
		idle(400);
		assertEquals(View.VISIBLE, shown(ride, R.id.distance_layout));
		assertEquals(View.GONE, shown(ride, R.id.speedometer_layout));
		assertEquals("DISTANCE CALCULATOR", text(ride, R.id.item_name));
		click(ride, R.id.speedometer_icon);
		idle(400);
		assertEquals(View.VISIBLE, shown(ride, R.id.speedometer_layout));
		assertEquals(View.GONE, shown(ride, R.id.distance_layout));
		assertEquals("SPEEDOMETER", text(ride, R.id.item_name_replacement));
	}

	@Test
	public void R8_mapAndRateButtonsWaitForTheFixThenOpenTheMapAndTheStore() {
		RideActivity ride = ride(true);
		moveTo(ride.lm, LAT, LNG);
		// Before the first tick there is no fix, so map and rate start nothing. After it, map
		// opens MapsActivity and rate opens the store page.
		click(ride, R.id.map_button);
		click(ride, R.id.rate_us);
		assertNull(shadowOf(ride).getNextStartedActivity());
		idle(650);
		click(ride, R.id.map_button);
		assertEquals(MapsActivity.class.getName(), shadowOf(ride).getNextStartedActivity().getComponent().getClassName());
		click(ride, R.id.rate_us);
		Intent store = shadowOf(ride).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.obbenex.cabbymeter", store.getDataString());
	}

	@Test
	public void fareChargesTimeAndDistancePastTheFreePartsTimesTheMultiplier() throws Exception {
		// Five minutes with 2 free charges 3 × 1. 2500 m with 1 km free charges 1.5 × 9 = 13.5.
		// (30 + 13.5 + 3) × 1.5 = 69.75. With all time and distance inside the free parts, only
		// base 30 × 1.5 = 45 remains.
		RideActivity ride = fixed(true);
		Global.freeMins = 2;
		Global.freeDist = 1;
		Global.timeTravelled = 300;
		Global.distanceTravelled = 2500;
		call(ride, "updateFare");
		assertEquals("69.75", text(ride, R.id.live_fare_value));
		Global.timeTravelled = 120;
		Global.distanceTravelled = 1000;
		call(ride, "updateFare");
		assertEquals("45.0", text(ride, R.id.live_fare_value));
		Global.distanceUnit = "MILE";
		Global.timeTravelled = 300;
		// 3219 m is about 2 miles, 1 of them free, so the fare is (30 + 9 + 3) × 1.5 = 63.
		Global.distanceTravelled = 3219;
		call(ride, "updateFare");
		assertEquals("63.0", text(ride, R.id.live_fare_value));
	}

	@Test
	public void speedIsShownInKmphOrMph() throws Exception {
		RideActivity ride = fixed(false);
		assertEquals("MPH", text(ride, R.id.speedometer_unit));
		assertEquals("0-20 MPH", text(ride, R.id.pie_division_1));
		// Speed uses the distance since oldDistance over 3 seconds: 30 m gives 10 m/s, which is
		// 22.37 mph, or 36.0 km/h after the unit changes.
		ride.oldDistance = 100;
		Global.distanceTravelled = 130;
		call(ride, "updateSpeed");
		assertEquals("22.37", text(ride, R.id.speedometer_value));
		Global.distanceUnit = "KILOMETER";
		call(ride, "updateSpeed");
		assertEquals("36.0", text(ride, R.id.speedometer_value));
	}
}
