package com.obbenex.cabbymeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Starts the app the way its users do and drives its screens; shared by the screen tests. */
abstract class AppTest {
	/** The screen launched or started last, to pause, resume or destroy as the system does. */
	static ActivityController<? extends Activity> lifecycle;

	/** Frames run only as the tests move the clock, so the screens' delays are met to the millisecond. */
	@Before
	public void clockMovesOnlyWithTheTest() {
		ShadowChoreographer.setPaused(true);
	}

	/** Moves the clock a millisecond at a time, so that what a task posts on the way runs on time. */
	static void idle(long ms) {
		for (long i = 0; i < ms; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The launcher activity, past its splash. */
	static MainActivity launch() {
		lifecycle = Robolectric.buildActivity(MainActivity.class).setup();
		idle(1500);
		return (MainActivity) lifecycle.get();
	}

	/** The screen that the given one started last, created from the intent it was started with. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		lifecycle = Robolectric.buildActivity(screen, intent).setup();
		return screen.cast(lifecycle.get());
	}

	/** Puts the device at the given place, as the screen's location manager reports it. */
	static Location moveTo(LocationManager lm, double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		return fix;
	}

	/**
	 * The ride screen as the multiplier overlay of the fare-setup screen opens it, with the default
	 * fares, a multiplier of 1.5, in kilometres or miles; its first location tick is 500 ms away.
	 */
	static RideActivity ride(boolean kilometres) {
		MainActivity main = launch();
		if (kilometres) {
			click(main, R.id.settings);
			click(main, R.id.settings_km);
			click(main, R.id.settings_close);
		}
		click(main, R.id.start);
		idle(300);
		main.rateMultPicker1.setValue(1);
		main.rateMultPicker2.setValue(5);
		click(main, R.id.rate_mult_start);
		return next(main, RideActivity.class);
	}
}
