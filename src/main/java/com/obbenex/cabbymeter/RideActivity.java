/*
 * Runs a live taxi meter for one ride. Handler timers poll the last known location, add each
 * step's distance in metres to shared Global totals, and recompute the fare and speed on every
 * tick. onCreate binds the views, opens the database and starts updateGPS and updateTime;
 * updateGPS starts updateGraph once location is enabled. Overlays for fixing GPS, no connection,
 * fare editing, settings and trip summary are gated by dialogOpen, which most buttons check before
 * acting, and are paired with a dark action bar overlay. Ending the trip shows a summary and
 * inserts one row into the history table.
 */
package com.obbenex.cabbymeter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements LocationListener so it can register with the LocationManager in onResume; its
 * callbacks are empty, and positions are read instead by polling getLastKnownLocation in
 * updateGPS.
 */
public class RideActivity extends Activity implements LocationListener {
	TextView actionbarEndTrip, liveFareUnit, liveFareValue, systemSettings, 
	closeTripOver, closeNoConnection, speedometerUnit, speedometerValue, itemName, itemNameReplacement, distanceUnit, distanceValue, fareUnit, fareValue, fareDistanceUnit, fareDistanceValue, fareTimeValue,
	baseFare, baseFareAdd, baseFareSub, minFare, minFareAdd, minFareSub, freeDistText, freeDist, freeDistAdd, freeDistSub, freeMin, freeMinAdd, freeMinSub, perDistText, perDist, perDistAdd, perDistSub, perMin, perMinAdd, perMinSub,
	updateFare, cancelUpdateFare, settingsFast, settingsSlow, settingsDone;
	Typeface headerFont, titleFont, textFont;
	LinearLayout actionbarOverlay, tripOverLayout, updateFareLayout, noConnectionLayout, fixingGPSLayout, settingsLayout;
	RelativeLayout speedometerLayout, distanceLayout;
	ImageView speedometerIcon, distanceIcon, mapsButton, settings, rateUs, resetRates, car;
	PieGraph distancePie ;
	LineGraph speedometerGraph;
	/**
	 * dialogOpen starts at 1, so most buttons stay inert until the fixing-GPS overlay is
	 * dismissed. inRide flips to 1 on the first tick with location enabled, so the graph timer is
	 * started only once. temp is scratch space shared by every fare stepper handler. The three
	 * distancePie counters count ticks spent in each speed band.
	 */
	int speedometerOpen = 1, speedGraphX = 0, speedGraphY = 0, speedGraphYSum = 0, speedGraphYCounter = 0, distancePie0 = 0, distancePie20 = 0, distancePie50 = 0, dialogOpen = 1, inRide = 0, temp ;
	/**
	 * oldDistance keeps the total distance from before the latest step, so updateSpeed can take
	 * the difference. currentFare is rebuilt from scratch on every tick, so its starting value
	 * only matters before the first tick.
	 */
	double oldDistance, currentFare = Global.baseFare, currentSpeed = 0;
	ActionBar mActionBar;
	LayoutInflater mInflater;
	String displayedSection = "SPEEDOMETER", locationProvider;
	Intent i;
	SQLiteDatabase cabbyMeterDB;
	/**
	 * Scales every polling interval: 100 is the fast setting and 300 the slow one. GPS ticks run
	 * every updateRate*30 ms (3000 or 9000 ms), and graph ticks every updateRate*240 ms (24000 or
	 * 72000 ms).
	 */
	int updateRate = 100;
	LocationManager lm;
	/**
	 * A single Line collects every speed point for the whole ride and is added to the graph again
	 * on each graph tick.
	 */
	Line speedGraphLine = new Line();
	Location oldLocation, currentLocation = null;
	View mCustomView;
	/**
	 * These handlers are created on the main thread in onCreate, so every runnable they post runs
	 * on the UI thread and can touch views directly.
	 */
	Handler GPSUpdater, timeUpdater, graphUpdater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride);
		// Resets the shared trip counters so a new ride starts from zero; updateGPS and updateTime
		// then add to them.
		Global.distanceTravelled = 0;
		Global.timeTravelled = 0;
		// Custom ActionBar
		mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mInflater = LayoutInflater.from(this);
		mCustomView = mInflater.inflate(R.layout.actionbar_ride, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		// createObjects must run before initiateUI and setFonts because they use the view fields
		// it binds. It also sets lm and locationProvider, which onResume needs right afterwards.
		createObjects();
		initiateUI();
		setFonts();
		GPSUpdater = new Handler();
		// The first GPS tick runs after 500 ms; after that, updateGPS reposts itself at the
		// updateRate interval.
		GPSUpdater.postDelayed(updateGPS, 500);
		timeUpdater = new Handler();
		timeUpdater.postDelayed(updateTime, 500);
		// The graph handler is only created here; updateGraph is first posted by updateGPS once
		// location services are on.
		graphUpdater = new Handler();
		actionbarEndTrip.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The trip ends only when no overlay is open. The shown fare is the larger of
				// currentFare and minFare: with currentFare 42.5 and minFare 50, the summary shows
				// 50.
				if(dialogOpen==0){
					if(currentFare>Global.minFare){
					fareValue.setText(Double.toString(currentFare));}
					else{fareValue.setText(Integer.toString(Global.minFare));}
					// timeTravelled is in seconds, and integer division floors it to whole
					// minutes, so 179 s shows as 2.
					fareTimeValue.setText(Integer.toString(Global.timeTravelled/60));
					if(Global.distanceUnit.equals("KILOMETER")){	
					// Converts metres to kilometres rounded to two decimals: 12345 m gives 1234.5,
					// which rounds to 1235 and shows 12.35. The mile branch gives 12345 ×
					// 0.000621371 ≈ 7.6708, which shows 7.67.
					fareDistanceValue.setText(Double.toString((Math.round((Global.distanceTravelled/1000.0)*100))/100.0));}
					else{fareDistanceValue.setText(Double.toString((Math.round((Global.distanceTravelled*(0.000621371))*100))/100.0));}
					tripOverLayout.setVisibility(View.VISIBLE);
					tripOverLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in_fast));
					// Making the action bar dark also makes End Trip unclickable, which keeps a
					// second tap from inserting another history row.
					createActionBarDark();
					Calendar c = Calendar.getInstance();
					// The date is formatted in the default locale as a short month name and day.
					SimpleDateFormat df = new SimpleDateFormat("MMM dd");
					ContentValues cv = new ContentValues();
					cv.put("service", Global.service);
					// The stored fare is text: the currency, two spaces, then the larger of
					// currentFare and minFare, matching the summary.
					if(currentFare>Global.minFare){
					cv.put("fare", Global.currency + "  " + currentFare);}
					else{cv.put("fare", Global.currency + "  " + Global.minFare);}
					cv.put("date", df.format(c.getTime()));
					cv.put("time", Integer.toString(Global.timeTravelled/60) + " mins");
					if(Global.distanceUnit.equals("KILOMETER")){
					cv.put("distance", Double.toString((Math.round(Global.distanceTravelled/1000.0*100)/100.0)) + " " + Global.distanceUnit.toLowerCase() + "s");}
					else{cv.put("distance", Double.toString((Math.round(Global.distanceTravelled*0.000621371*100)/100.0)) + " " + Global.distanceUnit.toLowerCase() + "s");}
					cv.put("icon", Global.serviceIcon);
					// SQLiteDatabase.insert reports a failure by returning -1 instead of throwing.
					cabbyMeterDB.insert("history", null, cv);
				}
			}
			
		});
		closeTripOver.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Leaving the trip summary finishes the activity, and onDestroy then stops the
				// timers and closes the database.
				finish();			
			}
			
		});
		systemSettings.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens the system location settings. When the user returns, onResume registers
				// for updates again, and the next GPS tick checks isLocationEnabled again and
				// closes the no-connection overlay.
				i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);			
			}
			
		});
		closeNoConnection.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();			
			}
			
		});
		settings.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(dialogOpen==0){
					settingsLayout.setVisibility(View.VISIBLE);
					settingsLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in_fast));
					// The toggle mirrors the current rate: at 100 the fast half is red and the
					// slow half grey, and at any other value the reverse.
					if(updateRate==100){
						settingsSlow.setBackgroundResource(R.drawable.toggle_left_grey);
						settingsSlow.setTextColor(Color.parseColor("#99000000"));
						settingsFast.setBackgroundResource(R.drawable.toggle_right_red);
						settingsFast.setTextColor(Color.parseColor("#ffffff"));
					}else{
						settingsSlow.setBackgroundResource(R.drawable.toggle_left_red);
						settingsSlow.setTextColor(Color.parseColor("#ffffff"));
						settingsFast.setBackgroundResource(R.drawable.toggle_right_grey);
						settingsFast.setTextColor(Color.parseColor("#99000000"));
					}
					// Blocks the other overlay-gated buttons until Done calls closeSettingsLayout,
					// which sets dialogOpen back to 0.
					dialogOpen = 1;
					createActionBarDark();				
				}
			}
			
		});
		settingsFast.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both halves call the same toggle, so a tap on either side flips the rate between
				// 100 and 300.
				swapSettingsUpdateRate();
			}
			
		});
		settingsSlow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				swapSettingsUpdateRate();
			}
			
		});
		settingsDone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				closeSettingsLayout();
				createActionBarLight();			
			}
			
		});
		resetRates.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(dialogOpen==0){
					updateFareLayout.setVisibility(View.VISIBLE);
					updateFareLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in_fast));
					// Loads the current Global rates into the editor, zero-padded to two digits: 7
					// shows as "07", and values of 10 or more show unchanged.
					baseFare.setText(Integer.toString(Global.baseFare));
					if(Global.baseFare<10){baseFare.setText("0" + Integer.toString(Global.baseFare));}
					minFare.setText(Integer.toString(Global.minFare));
					if(Global.minFare<10){minFare.setText("0" + Integer.toString(Global.minFare));}
					freeDist.setText(Integer.toString(Global.freeDist));
					if(Global.freeDist<10){freeDist.setText("0" + Integer.toString(Global.freeDist));}
					freeMin.setText(Integer.toString(Global.freeMins));
					if(Global.freeMins<10){freeMin.setText("0" + Integer.toString(Global.freeMins));}
					perDist.setText(Integer.toString(Global.perDist));
					if(Global.perDist<10){perDist.setText("0" + Integer.toString(Global.perDist));}
					perMin.setText(Integer.toString(Global.perMin));
					if(Global.perMin<10){perMin.setText("0" + Integer.toString(Global.perMin));}
					dialogOpen = 1;
					createActionBarDark();				
				}
			}
			
		});
		baseFareAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Increment step: the text is parsed (parseInt accepts the leading zero in "07"),
				// raised by one and written back. At 9 or above no padding is needed, so 9 becomes
				// "10" while 8 becomes "09". There is no upper limit.
				temp = Integer.parseInt(baseFare.getText().toString());	
				if(temp>=9){				
					baseFare.setText(Integer.toString(++temp));}
				else{baseFare.setText("0"+ Integer.toString(++temp));}
				
			}
		});
		
		baseFareSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(baseFare.getText().toString());
				// Decrement step: 11 or more is written unpadded (11 becomes "10"), 1 to 10 is
				// padded (10 becomes "09"), and 0 matches neither branch, so the value never drops
				// below zero.
				if(temp>=11){	
					baseFare.setText(Integer.toString(--temp));}
				else if(temp!=0){baseFare.setText("0"+ Integer.toString(--temp));}
				
			}
		});
		
		// The steppers for minimum fare, free distance, free minutes, per-distance and per-minute
		// rates follow the same increment and decrement rules as the base fare, each on its own
		// TextView.
		minFareAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(minFare.getText().toString());	
				if(temp>=9){				
					minFare.setText(Integer.toString(++temp));}
				else{minFare.setText("0"+ Integer.toString(++temp));}
				
			}
		});
		
		minFareSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(minFare.getText().toString());
				if(temp>=11){	
					minFare.setText(Integer.toString(--temp));}
				else if(temp!=0){minFare.setText("0"+ Integer.toString(--temp));}
				
			}
		});
		
		freeDistAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(freeDist.getText().toString());	
				if(temp>=9){				
					freeDist.setText(Integer.toString(++temp));}
				else{freeDist.setText("0"+ Integer.toString(++temp));}
				
			}
		});
		
		freeDistSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(freeDist.getText().toString());
				if(temp>=11){	
					freeDist.setText(Integer.toString(--temp));}
				else if(temp!=0){freeDist.setText("0"+ Integer.toString(--temp));}
				
			}
		});
		
		freeMinAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(freeMin.getText().toString());	
				if(temp>=9){				
					freeMin.setText(Integer.toString(++temp));}
				else{freeMin.setText("0"+ Integer.toString(++temp));}
				
			}
		});
		
		freeMinSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(freeMin.getText().toString());
				if(temp>=11){	
					freeMin.setText(Integer.toString(--temp));}
				else if(temp!=0){freeMin.setText("0"+ Integer.toString(--temp));}
				
			}
		});
		
		perDistAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(perDist.getText().toString());	
				if(temp>=9){				
					perDist.setText(Integer.toString(++temp));}
				else{perDist.setText("0"+ Integer.toString(++temp));}
				
			}
		});
		
		perDistSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(perDist.getText().toString());
				if(temp>=11){	
					perDist.setText(Integer.toString(--temp));}
				else if(temp!=0){perDist.setText("0"+ Integer.toString(--temp));}
				
			}
		});
		
		perMinAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(perMin.getText().toString());	
				if(temp>=9){				
					perMin.setText(Integer.toString(++temp));}
				else{perMin.setText("0"+ Integer.toString(++temp));}
				
			}
		});
		
		perMinSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				temp = Integer.parseInt(perMin.getText().toString());
				if(temp>=11){	
					perMin.setText(Integer.toString(--temp));}
				else if(temp!=0){perMin.setText("0"+ Integer.toString(--temp));}
				
			}
		});
		updateFare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Writes the edited values into Global. updateFare recomputes from the whole
				// ride's totals on every tick, so the new rates apply to the entire trip so far,
				// not only from this point on.
				Global.baseFare = Integer.parseInt(baseFare.getText().toString());
				Global.minFare = Integer.parseInt(minFare.getText().toString());
				Global.freeDist = Integer.parseInt(freeDist.getText().toString());
				Global.freeMins = Integer.parseInt(freeMin.getText().toString());
				Global.perDist = Integer.parseInt(perDist.getText().toString());
				Global.perMin = Integer.parseInt(perMin.getText().toString());
				closeUpdateFareLayout();
				createActionBarLight();
			}
		});
		cancelUpdateFare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Cancel leaves Global untouched; the editor reloads from Global the next time it
				// opens.
				closeUpdateFareLayout();
				createActionBarLight();				
			}
		});
		mapsButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(dialogOpen==0){
				// Starting the map pauses this activity, and onPause unregisters location updates.
				// The handler timers are removed only in onDestroy, so they keep ticking
				// meanwhile.
				i = new Intent(RideActivity.this, MapsActivity.class);
				startActivity(i);}
			}
		});
		speedometerIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(dialogOpen==0){
					// A switch happens only when the other section is showing, so tapping the
					// current section's icon does nothing.
					if(displayedSection.equals("DISTANCE CALCULATOR")){
						switchToSpeedometer();}
				}
			}
		});
		distanceIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(dialogOpen==0){
					if(displayedSection.equals("SPEEDOMETER")){
						switchToDistanceCalculator();}
				}
			}
		});
		rateUs.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(dialogOpen==0){
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obbenex.cabbymeter"));
				startActivity(i);}
			}
		});
	}

	@Override
	protected void onResume() {
		// Closes the fare editor or settings overlay if either was left open, then registers for
		// updates every 500 ms or 1 m of movement.
		if (updateFareLayout.getVisibility() == View.VISIBLE)
			closeUpdateFareLayout();
		if (settingsLayout.getVisibility() == View.VISIBLE)
			closeSettingsLayout();
		lm.requestLocationUpdates(locationProvider, 500, 1, this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregisters from the LocationManager so no updates are requested while the activity is
		// not in the foreground.
		lm.removeUpdates(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending runnables before the database is closed, so no tick runs after
		// teardown.
		GPSUpdater.removeCallbacks(updateGPS);
		timeUpdater.removeCallbacks(updateTime);
		graphUpdater.removeCallbacks(updateGraph);
		cabbyMeterDB.close();
		super.onDestroy();
	}

	/**
	 * Binds every view field, then picks a location provider and opens the database. The handles
	 * set here are used in onResume and updateGPS, and by the end-trip handler.
	 */
	private void createObjects() {
		actionbarOverlay = (LinearLayout) findViewById(R.id.actionbar_overlay);
		actionbarEndTrip = (TextView) findViewById(R.id.actionbar_end_trip);
		liveFareUnit = (TextView) findViewById(R.id.live_fare_unit);
		liveFareValue = (TextView) findViewById(R.id.live_fare_value);
		itemName = (TextView) findViewById(R.id.item_name);
		itemNameReplacement = (TextView) findViewById(R.id.item_name_replacement);
		mapsButton = (ImageView) findViewById(R.id.map_button);
		speedometerIcon = (ImageView) findViewById(R.id.speedometer_icon);
		distanceIcon = (ImageView) findViewById(R.id.distance_icon);
		rateUs = (ImageView) findViewById(R.id.rate_us);
		resetRates = (ImageView) findViewById(R.id.reset_rates);
		settings = (ImageView) findViewById(R.id.settings);
		speedometerLayout = (RelativeLayout) findViewById(R.id.speedometer_layout);
		speedometerUnit = (TextView) findViewById(R.id.speedometer_unit);
		speedometerValue = (TextView) findViewById(R.id.speedometer_value);
		speedometerGraph = (LineGraph) findViewById(R.id.speedometer_graph);
		distanceLayout = (RelativeLayout) findViewById(R.id.distance_layout);
		distanceUnit = (TextView) findViewById(R.id.distance_unit);
		distanceValue = (TextView) findViewById(R.id.distance_value);
		distancePie = (PieGraph) findViewById(R.id.distance_graph);
		tripOverLayout = (LinearLayout)findViewById(R.id.trip_over);
		car = (ImageView)findViewById(R.id.car);
		fareUnit = (TextView)findViewById(R.id.fare_unit);
		fareValue = (TextView)findViewById(R.id.fare_value);
		fareDistanceUnit = (TextView)findViewById(R.id.fare_distance_unit);
		fareDistanceValue = (TextView)findViewById(R.id.fare_distance_value);
		fareTimeValue = (TextView)findViewById(R.id.fare_time_value);
		closeTripOver = (TextView)findViewById(R.id.close_activity_trip_over);
		noConnectionLayout = (LinearLayout)findViewById(R.id.no_connection);
		systemSettings = (TextView)findViewById(R.id.system_settings);
		closeNoConnection = (TextView)findViewById(R.id.close_activity_no_connection);
		fixingGPSLayout = (LinearLayout)findViewById(R.id.gps_fixing);
		updateFareLayout = (LinearLayout) findViewById(R.id.update_fare);
		baseFare = (TextView) findViewById(R.id.base_fare);
		baseFareAdd = (TextView) findViewById(R.id.base_fare_add);
		baseFareSub = (TextView) findViewById(R.id.base_fare_sub);
		minFare = (TextView) findViewById(R.id.min_fare);
		minFareAdd = (TextView) findViewById(R.id.min_fare_add);
		minFareSub = (TextView) findViewById(R.id.min_fare_sub);
		freeDistText = (TextView) findViewById(R.id.free_dist_text);
		freeDist = (TextView) findViewById(R.id.free_dist);
		freeDistAdd = (TextView) findViewById(R.id.free_dist_add);
		freeDistSub = (TextView) findViewById(R.id.free_dist_sub);
		freeMin = (TextView) findViewById(R.id.free_mins);
		freeMinAdd = (TextView) findViewById(R.id.free_mins_add);
		freeMinSub = (TextView) findViewById(R.id.free_mins_sub);
		perDistText = (TextView) findViewById(R.id.per_dist_text);
		perDist = (TextView) findViewById(R.id.per_dist);
		perDistAdd = (TextView) findViewById(R.id.per_dist_add);
		perDistSub = (TextView) findViewById(R.id.per_dist_sub);
		perMin = (TextView) findViewById(R.id.per_min);
		perMinAdd = (TextView) findViewById(R.id.per_min_add);
		perMinSub = (TextView) findViewById(R.id.per_min_sub);
		updateFare = (TextView) findViewById(R.id.update_fare_update);
		cancelUpdateFare = (TextView) findViewById(R.id.update_fare_cancel);
		settingsLayout = (LinearLayout) findViewById(R.id.settings_layout);
		settingsFast = (TextView) findViewById(R.id.settings_fast_update);
		settingsSlow = (TextView) findViewById(R.id.settings_slow_update);
		settingsDone = (TextView) findViewById(R.id.settings_update);
		
		// GPS
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria crit = new Criteria();
		// An empty Criteria with enabledOnly set to false lets the LocationManager pick from all
		// providers, whether or not they are enabled.
		locationProvider = lm.getBestProvider(crit, false);
		// The database handle stays open for the whole activity and is closed in onDestroy.
		cabbyMeterDB = openOrCreateDatabase(Global.DB_NAME, MODE_PRIVATE, null);
	}
	
	/**
	 * Shows the speedometer section and hides the other overlays. fixingGPSLayout is left as the
	 * layout declares it; updateGPS fades it out once a first location is found.
	 */
	private void initiateUI() {
		speedometerLayout.setVisibility(View.VISIBLE);
		distanceLayout.setVisibility(View.GONE);
		tripOverLayout.setVisibility(View.GONE);
		noConnectionLayout.setVisibility(View.GONE);
		updateFareLayout.setVisibility(View.GONE);
		settingsLayout.setVisibility(View.GONE);
		liveFareUnit.setText(Global.currency);
		// Any distanceUnit other than KILOMETER is treated as miles, both here and in the
		// calculations.
		if(Global.distanceUnit.equals("KILOMETER")){
			speedometerUnit.setText("KMPH");
			fareDistanceUnit.setText("KM");
			((TextView) findViewById(R.id.pie_division_1)).setText("0-20 KMPH");
			((TextView) findViewById(R.id.pie_division_2)).setText("20-50 KMPH");
			((TextView) findViewById(R.id.pie_division_3)).setText("50-140 KMPH");
		}else{
			speedometerUnit.setText("MPH");
			fareDistanceUnit.setText("MILES");
			((TextView) findViewById(R.id.pie_division_1)).setText("0-20 MPH");
			((TextView) findViewById(R.id.pie_division_2)).setText("20-50 MPH");
			((TextView) findViewById(R.id.pie_division_3)).setText("50-140 MPH");
		}
		distanceUnit.setText(Global.distanceUnit);
		fareUnit.setText(Global.currency);
		// Replaces the label set in the branch above with the unit name plus S, so KILOMETER
		// becomes KILOMETERS.
		fareDistanceUnit.setText(Global.distanceUnit + "S");
	}
	
	private void setFonts(){
		headerFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		titleFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		textFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		actionbarEndTrip.setTypeface(titleFont);
		liveFareValue.setTypeface(titleFont);
		itemName.setTypeface(headerFont);
		itemNameReplacement.setTypeface(headerFont);
		liveFareValue.setTypeface(textFont);
		distanceValue.setTypeface(textFont);
		((TextView)findViewById(R.id.fare_summary)).setTypeface(headerFont);
		fareUnit.setTypeface(textFont);
		fareValue.setTypeface(titleFont);
		fareDistanceUnit.setTypeface(textFont);
		fareDistanceValue.setTypeface(titleFont);
		((TextView)findViewById(R.id.fare_time_unit)).setTypeface(textFont);
		fareTimeValue.setTypeface(titleFont);
		((TextView) findViewById(R.id.no_connection_title)).setTypeface(titleFont);
		((TextView) findViewById(R.id.gps_fixing_title)).setTypeface(titleFont);
		((TextView)findViewById(R.id.update_fare_title)).setTypeface(titleFont);
		((TextView) findViewById(R.id.settings_title)).setTypeface(titleFont);
	}
	
	/**
	 * create actionbar light
	 */
	private void createActionBarLight(){
		// Re-enables End Trip. The overlay fades out first and is set to GONE 150 ms later, so the
		// fade can play before the view disappears. If the overlay is already hidden, nothing is
		// animated.
		actionbarEndTrip.setClickable(true);
		if(actionbarOverlay.getVisibility()==View.VISIBLE){
			actionbarOverlay.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
			actionbarOverlay.postDelayed(new Runnable() {
	
				public void run() {
					actionbarOverlay.setVisibility(View.GONE);
				}
				
			}, 150);
		}
	}
	
	/**
	 * create actionbar dark
	 */
	private void createActionBarDark(){
		// Disables End Trip while an overlay covers the screen and fades the dark overlay in.
		actionbarEndTrip.setClickable(false);
		actionbarOverlay.setVisibility(View.VISIBLE);
		actionbarOverlay.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in_fast));
	}
	
	/**
	 * update distance values
	 */
	private void updateDistanceValues() {
		// Distances under 1000 m show in whole metres; from 1000 m up they show in kilometres to
		// two decimals, so 1234 m shows as 1.23. Miles are always shown in miles: 500 m ×
		// 0.000621371 ≈ 0.3107, which shows as 0.31.
		if (Global.distanceUnit.equals("KILOMETER")) {
			if (Global.distanceTravelled >= 1000) {
				double temp = ((double) Global.distanceTravelled) / 1000;
				temp = Math.round(temp * 100);
				temp = temp / 100;
				distanceValue.setText(Double.toString(temp));
				distanceUnit.setText("KILOMETERS");
			} else {
				distanceValue
						.setText(Integer.toString(Global.distanceTravelled));
				distanceUnit.setText("METERS");
			}
		}/** Miles */
		else {
			double temp = Global.distanceTravelled * 0.000621371;
			temp = Math.round(temp * 100);
			temp = temp / 100;
			distanceValue.setText(Double.toString(temp));
			distanceUnit.setText("MILES");
		}
	}
	
	/**
	 * update fare
	 */
	private void updateFare() {
		/** Time */
		currentFare = Global.baseFare;
		// The fare is rebuilt from the whole ride's totals on each tick, not added to. Time beyond
		// the free minutes is charged per minute, pro rata: with freeMins 5, perMin 2 and 600 s
		// elapsed, the extra 300 s adds (300/60)×2 = 10 to a base fare of 20.
		if (Global.timeTravelled > Global.freeMins * 60)
			currentFare += ((double) (Global.timeTravelled - Global.freeMins * 60) / 60) * Global.perMin;
		/** Distance */
		if (Global.distanceUnit.equals("KILOMETER")) {
			// Distance beyond the free allowance is charged per unit: with freeDist 2, perDist 10
			// and 5500 m travelled, (5.5−2)×10 adds 35, so the example fare reaches 65 before the
			// multiplier.
			if (Global.distanceTravelled > Global.freeDist * 1000)
				currentFare += (((double) Global.distanceTravelled / 1000 - Global.freeDist) * Global.perDist);
		} else {
			double milesTravelled = Global.distanceTravelled * 0.000621371;
			if (milesTravelled > Global.freeDist)
				currentFare += ((milesTravelled - Global.freeDist) * Global.perDist);
		}
		/** Rate Multiplier */
		currentFare *= Global.rateMultiplier;
		// Rounds to two decimals after the multiplier is applied, so only the final value is
		// rounded.
		currentFare = Math.round(currentFare * 100);
		currentFare = currentFare / 100;
		liveFareValue.setText(Double.toString(currentFare));
	}
	
	/**
	 * update speed
	 */
	private void updateSpeed() {
		/** KPH */
		// One update every updateRate * 30 ms
		currentSpeed = (Global.distanceTravelled - oldDistance) / (updateRate * 30 / 1000.0); //MPS
		// Speed is the last step's distance divided by updateRate*30/1000 seconds (3 s at the fast
		// rate), then converted from m/s to km/h. For example, 25 m gives 8.333 m/s × 3.6 = 30.0.
		currentSpeed *= 3.6;
		currentSpeed = Math.round(currentSpeed * 100);
		currentSpeed /= 100;
		speedometerValue.setText(Double.toString(currentSpeed));
		/** MPH */
		if (Global.distanceUnit.equals("MILE")) {
			// For miles, the rounded km/h value is scaled again: 30.0 × 0.621371 shows as 18.64.
			currentSpeed *= 0.621371;
			currentSpeed = Math.round(currentSpeed * 100);
			currentSpeed /= 100;
			speedometerValue.setText(Double.toString(currentSpeed));
		}
		/** Graph */
		if (speedGraphYCounter < 10) {
			// Compound assignment into the int sum truncates each speed toward zero (30.97 adds
			// 30). After 10 samples the integer average becomes the graph value and the sum starts
			// over: a sum of 305 gives 30.
			speedGraphYSum += currentSpeed;
			speedGraphYCounter++;
		}
		if (speedGraphYCounter == 10) {
			speedGraphY = speedGraphYSum / speedGraphYCounter;
			speedGraphYCounter = 0;
			speedGraphYSum = 0;
		}
		// The bands are checked against the displayed unit, so in mile mode they count mph. Each
		// tick adds one to exactly one band, since the speed cannot be negative.
		if (currentSpeed >= 0 && currentSpeed < 20)
			distancePie0++;
		if (currentSpeed >= 20 && currentSpeed < 50)
			distancePie20++;
		if (currentSpeed >= 50)
			distancePie50++;
	}

	private Runnable updateGPS = new Runnable() {
		public void run() {
			// When location is on, each tick closes the outage overlay if needed, gets a first
			// fix, then adds the distance from the previous location to the latest one. When it is
			// off, the no-connection overlay is shown.
			if (isLocationEnabled(RideActivity.this)) {
				Global.GPSWorking = 1;
				// Runs on the first enabled tick only: it dismisses a no-connection overlay shown
				// at start, starts the graph timer, and sets inRide so this block does not repeat.
				if(inRide == 0){
					if(noConnectionLayout.getVisibility()==View.VISIBLE){
						createActionBarLight();
						closeNoConnectionLayout();
						dialogOpen = 0;
					}
					graphUpdater.postDelayed(updateGraph, 500);
					inRide = 1;
				}
				// Until a first fix exists, each tick tries the last known location. On success it
				// fades the fixing overlay, unblocks the buttons after 150 ms and records the
				// starting coordinates.
				if (currentLocation == null) {
					currentLocation = lm.getLastKnownLocation(locationProvider);
					if (currentLocation != null) {
						createActionBarLight();
						fixingGPSLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
						fixingGPSLayout.postDelayed(new Runnable() {
							
							public void run() {
								fixingGPSLayout.setVisibility(View.GONE);
								dialogOpen = 0;
							}
						}, 150);
						Global.startingLatitude = currentLocation.getLatitude();
						Global.startingLongitude = currentLocation.getLongitude();
					}
				}
				// The previous location becomes oldLocation and a fresh last-known reading is
				// taken. If none is returned, currentLocation falls back to oldLocation, so this
				// tick adds 0 m.
				oldLocation = currentLocation;
				currentLocation = null;
				if (oldLocation != null) {
					currentLocation = lm.getLastKnownLocation(locationProvider);
				}
				if (currentLocation == null)
					currentLocation = oldLocation;
				if (currentLocation != null) {
					// oldDistance is snapshotted before the step is added. distanceTo returns
					// metres, and the new total is rounded to whole metres: 1234 + 17.6 gives
					// 1252.
					oldDistance = Math.round((Global.distanceTravelled));
					Global.distanceTravelled = Math.round(Global.distanceTravelled + oldLocation.distanceTo(currentLocation));
					updateDistanceValues();
				}
			} else {
				Global.GPSWorking = 0;
				if (noConnectionLayout.getVisibility() == View.GONE) {
					// The action bar is darkened only once the ride has started; before that, the
					// fixing overlay is already showing.
					if (inRide == 1) 
						createActionBarDark();
					noConnectionLayout.setVisibility(View.VISIBLE);
					noConnectionLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in_fast));
					dialogOpen = 1;
				}
			}
			// The fare and speed are recomputed on every tick, whether or not location is enabled,
			// and the next tick is scheduled with the current updateRate.
			updateFare();
			updateSpeed();
			GPSUpdater.postDelayed(this, updateRate*30);
		}
	};
	private Runnable updateTime = new Runnable() {
		public void run() {
			// Counts elapsed seconds; timeTravelled feeds the time part of the fare and the trip
			// summary.
			Global.timeTravelled += 1;
			timeUpdater.postDelayed(this, 1000);
		}
	};

	/**
	 * Graph updater
	 */
	private Runnable updateGraph = new Runnable() {
		public void run() {
			// Points are added only while location is on. Each point's x is a running index, and y
			// is the latest 10-sample average times 1.8, drawn on a 0 to 200 scale, so an average
			// of 30 plots at 54.
			if (Global.GPSWorking == 1) {
				LinePoint p = new LinePoint();
				p.setX(speedGraphX++);
				p.setY((float) (speedGraphY * 1.8));
				speedGraphLine.addPoint(p);
				speedGraphLine.setColor(Color.parseColor("#FFBB33"));
				speedometerGraph.addLine(speedGraphLine);
				speedometerGraph.setRangeY(0, 200);
				speedometerGraph.setLineToFill(0);
				// The pie is rebuilt from the three tick counters every graph tick. Empty bands
				// are skipped, and the slices are added in the order 20–50, 50 and up, then 0–20.
				distancePie.removeSlices();
				if (distancePie20 != 0) {
					PieSlice slice = new PieSlice();
					slice.setColor(Color.parseColor("#99CC00"));
					slice.setValue(distancePie20);
					distancePie.addSlice(slice);
				}
				if (distancePie50 != 0) {
					PieSlice slice = new PieSlice();
					slice.setColor(Color.parseColor("#FFBB33"));
					slice.setValue(distancePie50);
					distancePie.addSlice(slice);
				}
				if (distancePie0 != 0) {
					PieSlice slice = new PieSlice();
					slice.setColor(Color.parseColor("#AA66CC"));
					slice.setValue(distancePie0);
					distancePie.addSlice(slice);
				}
			}
			// Reschedules with the current updateRate, so a rate change takes effect from the
			// following graph tick.
			graphUpdater.postDelayed(this, updateRate*240);
		}
	};
	
	/**
	 * Left empty because positions are read by polling getLastKnownLocation in updateGPS.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@SuppressWarnings("deprecation")
	private static boolean isLocationEnabled(Context context) {
		// From KitKat on, the LOCATION_MODE setting is read; if reading it throws, locationMode
		// stays 0, which is LOCATION_MODE_OFF, so it counts as disabled. On older versions,
		// location counts as enabled when the list of allowed providers is non-empty.
		int locationMode = 0;
		String locationProviders;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
			} catch (Exception e) {
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}
	private void swapSettingsUpdateRate() {
		// Flips between 300 and 100 and recolours the toggle to match. Any value other than 300
		// becomes 300. A timer already posted keeps its old delay, and the new rate applies when
		// it reposts.
		if (updateRate == 300) {
			updateRate = 100;
			settingsSlow.setBackgroundResource(R.drawable.toggle_left_grey);
			settingsSlow.setTextColor(Color.parseColor("#99000000"));
			settingsFast.setBackgroundResource(R.drawable.toggle_right_red);
			settingsFast.setTextColor(Color.parseColor("#ffffff"));
		} else {
			updateRate = 300;
			settingsSlow.setBackgroundResource(R.drawable.toggle_left_red);
			settingsSlow.setTextColor(Color.parseColor("#ffffff"));
			settingsFast.setBackgroundResource(R.drawable.toggle_right_grey);
			settingsFast.setTextColor(Color.parseColor("#99000000"));
		}
	}
	private void switchToSpeedometer() {
		// The old title slides out on itemNameReplacement while the new title slides in on
		// itemName. After 400 ms, the replacement takes the new title so the two match.
		itemNameReplacement.setText("DISTANCE CALCULATOR");
		itemNameReplacement.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.move_out_right));
		itemName.setText("SPEEDOMETER");
		itemName.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.move_in_left));
		itemNameReplacement.postDelayed(new Runnable() {
			
			public void run() {
				itemNameReplacement.setText("SPEEDOMETER");
			}
		}, 400);
		// The visibility swap waits 100 ms so the fade-out can start. displayedSection is updated
		// at once, so the icon handlers see the new section straight away.
		distanceLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
		distanceLayout.postDelayed(new Runnable() {
			
			public void run() {
				distanceLayout.setVisibility(View.GONE);
				speedometerLayout.setVisibility(View.VISIBLE);
			}
		}, 100);
		speedometerLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in));
		displayedSection = "SPEEDOMETER";
	}
	private void switchToDistanceCalculator() {
		// Mirrors switchToSpeedometer, with the slide directions reversed.
		itemNameReplacement.setText("SPEEDOMETER");
		itemNameReplacement.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.move_out_left));
		itemName.setText("DISTANCE CALCULATOR");
		itemName.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.move_in_right));
		itemNameReplacement.postDelayed(new Runnable() {
			
			public void run() {
				itemNameReplacement.setText("DISTANCE CALCULATOR");
			}
		}, 400);
		speedometerLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
		speedometerLayout.postDelayed(new Runnable() {
			
			public void run() {
				speedometerLayout.setVisibility(View.GONE);
				distanceLayout.setVisibility(View.VISIBLE);	
			}
		}, 100);
		distanceLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_in));
		displayedSection = "DISTANCE CALCULATOR";
	}
	private void closeUpdateFareLayout() {
		// Fades the editor out and sets it to GONE after 150 ms, but unblocks the buttons at once.
		updateFareLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
		updateFareLayout.postDelayed(new Runnable() {
			
			public void run() {
				updateFareLayout.setVisibility(View.GONE);				
			}
		}, 150);
		createActionBarLight();
		dialogOpen = 0;
	}
	private void closeSettingsLayout() {
		settingsLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
		settingsLayout.postDelayed(new Runnable() {
			
			public void run() {
				settingsLayout.setVisibility(View.GONE);				
			}
		}, 150);
		createActionBarLight();
		dialogOpen = 0;
		
	}
	/**
	 * Also called from updateGPS, which sets dialogOpen to 0 again right after.
	 */
	private void closeNoConnectionLayout() {
		noConnectionLayout.startAnimation(AnimationUtils.loadAnimation(RideActivity.this, R.anim.fade_out_fast));
		noConnectionLayout.postDelayed(new Runnable() {
			
			public void run() {
				noConnectionLayout.setVisibility(View.GONE);				
			}
		}, 150);
		createActionBarLight();
		dialogOpen = 0;
	}
	@Override
	public void onBackPressed() {
		// Back only closes an open fare editor or settings overlay. Since super is never called,
		// Back never leaves this screen; the activity ends through the trip-summary or
		// no-connection close buttons.
		if (updateFareLayout.getVisibility() == View.VISIBLE)
			closeUpdateFareLayout();
		if (settingsLayout.getVisibility() == View.VISIBLE)
			closeSettingsLayout();
	}
}
