/*
 * Drives the fare-setup screen through AppTest's helpers: the splash, the six plus/minus fare
 * fields, the number picker, the settings overlay with unit and currency, saving to
 * SharedPreferences, the rating prompt, the menu intents, the back key and location updates. Most
 * tests start from launch(), which runs the splash out. Results are read from views, Global
 * fields, the database or the intents the screen started. Global is static and survives between
 * tests, so the @Before reset keeps distanceTravelled at 0, which the rating prompt depends on.
 */
package com.obbenex.cabbymeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
	/**
	 * FIELDS, ADD and SUB line up by index, so FIELDS[f] is the field that ADD[f] and SUB[f]
	 * change; M1's defaults array follows the same order.
	 */
	static final int[] FIELDS = {R.id.base_fare, R.id.min_fare, R.id.free_dist, R.id.free_mins, R.id.per_dist, R.id.per_min};
	static final int[] ADD = {R.id.base_fare_add, R.id.min_fare_add, R.id.free_dist_add, R.id.free_mins_add, R.id.per_dist_add, R.id.per_min_add};
	static final int[] SUB = {R.id.base_fare_sub, R.id.min_fare_sub, R.id.free_dist_sub, R.id.free_mins_sub, R.id.per_dist_sub, R.id.per_min_sub};
	/**
	 * Both the rating prompt's rate button and the menu's rate item must open this store page.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.obbenex.cabbymeter";

	@Before
	public void noRideYet() {
		Global.distanceTravelled = 0;
	}

	/** Records rides as the ride screen does, then returns to the fare-setup screen. */
	void rideAndReturn(MainActivity main, int rides) {
		// Each row holds only a fare; the rating prompt goes by how many history rows exist, not
		// by their contents.
		for (int i = 0; i < rides; i++) {
			ContentValues row = new ContentValues();
			row.put("fare", "$  45");
			main.cabbyMeterDB.insert("history", null, row);
		}
		// A pause and resume stand for coming back from the ride screen, and the 150 ms idle lets
		// anything delayed after the resume run.
		lifecycle.pause().resume();
		idle(150);
	}

	@Test
	public void M1_startPlaysSplashThenShowsDefaultFaresAndCreatesTables() {
		// Built directly rather than through launch(), so the splash can be checked before it
		// ends.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, shown(main, R.id.splash));
		assertEquals(View.INVISIBLE, shown(main, R.id.splash_car));
		// The car is shown by 100 ms, and the splash is still up at 1350 ms and gone by 1400 ms.
		idle(100);
		assertEquals(View.VISIBLE, shown(main, R.id.splash_car));
		assertEquals(View.VISIBLE, shown(main, R.id.splash_pointer));
		idle(1250);
		assertEquals(View.VISIBLE, shown(main, R.id.splash));
		idle(50);
		assertEquals(View.GONE, shown(main, R.id.splash));
		// Defaults in FIELDS order are base 30, minimum 45, free distance 0, free minutes 0, per
		// distance 9 and per minute 1, each padded to two digits.
		String[] defaults = {"30", "45", "00", "00", "09", "01"};
		for (int f = 0; f < 6; f++)
			assertEquals(defaults[f], text(main, FIELDS[f]));
		assertEquals("MILE", Global.distanceUnit);
		assertEquals("FREE MILES", text(main, R.id.free_dist_text));
		assertEquals("$", text(main, R.id.settings_currency));
		// Counting the matching names in sqlite_master shows that both tables exist after the
		// first start.
		assertEquals(2, main.cabbyMeterDB.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('rates', 'history')", null).getCount());
	}

	@Test
	public void M2_plusAndMinusKeepTwoDigitsHaveNoTopAndStopAtZeroOnEveryField() {
		MainActivity main = launch();
		// For every field: 01 minus gives 00, and a second minus stays at 00; 09 plus gives 10; 99
		// plus gives 100. Two digits is therefore a minimum width, not a maximum.
		for (int f = 0; f < 6; f++) {
			TextView field = main.findViewById(FIELDS[f]);
			field.setText("01");
			click(main, SUB[f]);
			assertEquals("00", field.getText().toString());
			click(main, SUB[f]);
			assertEquals("00", field.getText().toString());
			field.setText("09");
			click(main, ADD[f]);
			assertEquals("10", field.getText().toString());
			click(main, SUB[f]);
			assertEquals("09", field.getText().toString());
			field.setText("99");
			click(main, ADD[f]);
			assertEquals("100", field.getText().toString());
		}
	}

	@Test
	public void M3_pickerOpensAtTheValueDoneWritesItPaddedAndBackDiscards() {
		MainActivity main = launch();
		click(main, R.id.per_dist);
		assertEquals(View.VISIBLE, shown(main, R.id.number_picker_layout));
		// The picker opens at the field's current value, 9 here, with a top of 99.
		assertEquals(9, main.numberPicker.getValue());
		assertEquals(99, main.numberPicker.getMaxValue());
		main.numberPicker.setValue(7);
		click(main, R.id.number_picker_done);
		idle(150);
		assertEquals("07", text(main, R.id.per_dist));
		assertEquals(View.GONE, shown(main, R.id.number_picker_layout));
		click(main, R.id.base_fare);
		main.numberPicker.setValue(12);
		// Back with the picker open closes it without writing the 12, so base fare stays 30 and
		// the screen does not finish.
		main.onBackPressed();
		idle(150);
		assertEquals("30", text(main, R.id.base_fare));
		assertEquals(View.GONE, shown(main, R.id.number_picker_layout));
		assertFalse(main.isFinishing());
	}

	@Test
	public void M4_settingsToggleTheUnitAndTheCurrencyKeysSetTheSymbol() {
		MainActivity main = launch();
		click(main, R.id.settings);
		assertEquals(View.VISIBLE, shown(main, R.id.settings_container));
		assertEquals(View.GONE, shown(main, R.id.settings_currency_keyboard));
		click(main, R.id.settings_km);
		assertEquals("KILOMETER", Global.distanceUnit);
		assertEquals("FREE KILOMETERS", text(main, R.id.free_dist_text));
		assertEquals("PER KILOMETER", text(main, R.id.per_dist_text));
		// A second click on the kilometre key sets the unit back to MILE.
		click(main, R.id.settings_km);
		assertEquals("MILE", Global.distanceUnit);
		click(main, R.id.settings_miles);
		assertEquals("PER KILOMETER", text(main, R.id.per_dist_text));
		click(main, R.id.settings_currency);
		assertEquals(View.VISIBLE, shown(main, R.id.settings_currency_keyboard));
		// A currency key's own label becomes the symbol, so the check compares the two views
		// rather than a fixed character.
		click(main, R.id.settings_currency_19);
		idle(150);
		assertEquals(text(main, R.id.settings_currency_19), text(main, R.id.settings_currency));
		click(main, R.id.settings_close);
		// Settings takes 300 ms to close, and dialogOpen returning to 0 shows that no overlay is
		// counted as open.
		idle(300);
		assertEquals(View.GONE, shown(main, R.id.settings_container));
		assertEquals(0, main.dialogOpen);
	}

	@Test
	public void M5_fieldsUnitAndCurrencyAreSavedOnPauseAndRestoredOnTheNextStart() {
		MainActivity main = launch();
		click(main, R.id.min_fare_add);
		click(main, R.id.settings);
		click(main, R.id.settings_km);
		click(main, R.id.settings_currency_2);
		idle(150);
		// Destroying the screen passes through pause, where the fields, unit and currency are
		// written to "CabbyMeterPreferences"; 45 plus one is stored as "46".
		lifecycle.pause().stop().destroy();
		SharedPreferences saved = main.getSharedPreferences("CabbyMeterPreferences", Context.MODE_PRIVATE);
		assertEquals("46", saved.getString("minFare", null));
		// A fresh launch reads the saved values back into the field, the unit label and the
		// currency.
		MainActivity again = launch();
		assertEquals("46", text(again, R.id.min_fare));
		assertEquals("KILOMETER", Global.distanceUnit);
		assertEquals("FREE KILOMETERS", text(again, R.id.free_dist_text));
		assertEquals(text(again, R.id.settings_currency_2), text(again, R.id.settings_currency));
	}

	@Test
	public void M6_ratingPromptAfterTheThirdRideBlocksButtonsRatesAndCloses() {
		MainActivity main = launch();
		// Three rows with no distance travelled bring up the prompt; while it is open, the history
		// button starts nothing.
		rideAndReturn(main, 3);
		assertEquals(View.VISIBLE, shown(main, R.id.rate_us));
		click(main, R.id.history);
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.rate_us_rate);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		click(main, R.id.rate_us_close);
		idle(150);
		assertEquals(View.GONE, shown(main, R.id.rate_us));
		assertEquals(0, main.dialogOpen);
	}

	@Test
	public void ratingPromptShowsOnlyOnMultiplesOfThreeRidesWithNoDistanceTravelled() {
		MainActivity main = launch();
		// Four rows is not a multiple of three. Two more make six, but a distance of 1200 keeps
		// the prompt hidden. Returning with no new rows and distance 0 then shows it for the same
		// six rows.
		rideAndReturn(main, 4);
		assertEquals(View.GONE, shown(main, R.id.rate_us));
		Global.distanceTravelled = 1200;
		rideAndReturn(main, 2);
		assertEquals(View.GONE, shown(main, R.id.rate_us));
		Global.distanceTravelled = 0;
		rideAndReturn(main, 0);
		assertEquals(View.VISIBLE, shown(main, R.id.rate_us));
	}

	@Test
	public void M7_historyButtonOpensTheHistoryScreen() {
		MainActivity main = launch();
		click(main, R.id.history);
		assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void M8_startZoomsToTheMultiplierWhoseButtonCopiesTheFaresAndOpensTheRide() {
		MainActivity main = launch();
		// per_min goes from 01 to 02 before start, so the copy into Global.perMin shows as 2
		// rather than the default.
		click(main, R.id.per_min_add);
		click(main, R.id.start);
		// The zoom animator is visible at once, while the multiplier layout is still gone at 250
		// ms and shown by 300 ms.
		assertEquals(View.VISIBLE, shown(main, R.id.animator));
		idle(250);
		assertEquals(View.GONE, shown(main, R.id.rate_mult_layout));
		idle(50);
		assertEquals(View.VISIBLE, shown(main, R.id.rate_mult_layout));
		assertEquals(1, main.rateMultPicker1.getMinValue());
		assertEquals(9, main.rateMultPicker2.getMaxValue());
		// The two pickers give the whole part and the tenths of the multiplier: 2 and 5 make 2.5.
		main.rateMultPicker1.setValue(2);
		main.rateMultPicker2.setValue(5);
		click(main, R.id.rate_mult_start);
		// The overlay's start button copies every field and the currency into Global before it
		// starts the ride screen.
		assertEquals(30, Global.baseFare);
		assertEquals(45, Global.minFare);
		assertEquals(0, Global.freeDist);
		assertEquals(0, Global.freeMins);
		assertEquals(9, Global.perDist);
		assertEquals(2, Global.perMin);
		assertEquals(2.5, Global.rateMultiplier, 0);
		assertEquals("$", Global.currency);
		assertEquals(RideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void M9_menuRatesSharesAndContacts() {
		MainActivity main = launch();
		// The menu is inflated by hand into a RoboMenu so that its items can be clicked.
		main.onCreateOptionsMenu(new RoboMenu(main));
		shadowOf(main).clickMenuItem(R.id.menu_rate);
		assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
		shadowOf(main).clickMenuItem(R.id.menu_share);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// Share sends plain text that contains the store link, and contact wraps an ACTION_SENDTO
		// mailto intent in a chooser.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.obbenex.cabbymeter"));
		shadowOf(main).clickMenuItem(R.id.menu_contact);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}

	@Test
	public void M10_backClosesTheOpenOverlayElseStopsUpdatesSavesAndFinishes() {
		MainActivity main = launch();
		// With an overlay open, back closes only that overlay (settings needs 300 ms, the
		// multiplier 150 ms), and the screen stays registered for location updates.
		click(main, R.id.settings);
		main.onBackPressed();
		idle(300);
		assertEquals(View.GONE, shown(main, R.id.settings_container));
		assertFalse(main.isFinishing());
		click(main, R.id.start);
		idle(300);
		main.onBackPressed();
		idle(150);
		assertEquals(View.GONE, shown(main, R.id.rate_mult_layout));
		assertFalse(main.isFinishing());
		assertTrue(shadowOf(main.lm).getLocationUpdateListeners().contains(main));
		// With no overlay open, back finishes the screen, drops it from the location listeners and
		// saves the fields, so base fare lowered from 30 is stored as "29".
		click(main, R.id.base_fare_sub);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertFalse(shadowOf(main.lm).getLocationUpdateListeners().contains(main));
		assertEquals("29", main.getSharedPreferences("CabbyMeterPreferences", Context.MODE_PRIVATE).getString("baseFare", null));
	}

	@Test
	public void leavingByAnyRouteStopsTheUpdatesUntilTheScreenReturns() {
		MainActivity main = launch();
		lifecycle.pause().stop();
		assertFalse(shadowOf(main.lm).getLocationUpdateListeners().contains(main));
		lifecycle.restart().resume();
		assertTrue(shadowOf(main.lm).getLocationUpdateListeners().contains(main));
	}

	@Test
	public void whileAnOverlayIsOpenThePlusMinusSettingsHistoryAndStartButtonsDoNothing() {
		MainActivity main = launch();
		// Clicking a field opens the picker. While it is open, plus and minus change nothing, and
		// settings, start and history open no overlay and start no screen.
		click(main, R.id.free_mins);
		click(main, R.id.free_mins_add);
		click(main, R.id.per_min_sub);
		assertEquals("00", text(main, R.id.free_mins));
		assertEquals("01", text(main, R.id.per_min));
		click(main, R.id.settings);
		click(main, R.id.start);
		click(main, R.id.history);
		idle(300);
		assertEquals(View.GONE, shown(main, R.id.settings_container));
		assertEquals(View.GONE, shown(main, R.id.animator));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
