/*
 * Runs the fare-setup screen of a taxi meter app. Six two-digit fare fields are loaded from shared
 * preferences, edited with plus/minus buttons or a shared 0–99 number picker, and saved again on
 * pause and on back. onCreate looks up the views and wires the listeners once, while initiateUI
 * runs again on every resume to reset the overlays and to decide from the history row count
 * whether to show the rating prompt. The integer dialogOpen is a modal flag shared by all
 * handlers: while it is 1, the plus/minus, settings, history and start buttons do nothing, and
 * back closes the visible overlay instead of leaving. Start opens a rate-multiplier overlay whose
 * confirm button copies every field, the multiplier and the currency into static Global fields and
 * launches RideActivity.
 */
package com.obbenex.cabbymeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Acts as the click listener for the nineteen currency keys. It is also the location listener, but
 * its callbacks are empty, so the updates requested in onResume have no effect on this screen.
 */
public class MainActivity extends Activity implements OnClickListener, LocationListener {
	
	/**
	 * The fare value views hold zero-padded integers as text. Every handler reads them with
	 * Integer.parseInt, so their text must stay a plain number.
	 */
	TextView				baseFare, baseFareAdd, baseFareSub, minFare, minFareAdd, minFareSub, freeDistText, freeDist, freeDistAdd, freeDistSub,
								freeMin, freeMinAdd, freeMinSub, perDistText, perDist, perDistAdd, perDistSub, perMin, perMinAdd, perMinSub, rateUsRate,
								settingsMiles, settingsKM, rateUsClose, settingsCurrency, startRide, numberPickerDone,
								settingsCurrency1, settingsCurrency2, settingsCurrency3, settingsCurrency4, settingsCurrency5, settingsCurrency6,
								settingsCurrency7, settingsCurrency8, settingsCurrency9, settingsCurrency10, settingsCurrency11, settingsCurrency12,
								settingsCurrency13, settingsCurrency14, settingsCurrency15, settingsCurrency16, settingsCurrency17, settingsCurrency18,
								settingsCurrency19 ;
	
	/**
	 * animator is the zoom image played before the multiplier overlay appears;
	 * settingsCurrencyHighlighter flashes whenever the currency value is touched.
	 */
	ImageView				history, settings, animator, splashCar, splashPointer, settingsClose, settingsCurrencyHighlighter;
	
	/**
	 * Each of these layouts is an overlay controlled through dialogOpen, except
	 * settingsCurrencyKeyboard, which expands inside the settings panel.
	 */
	LinearLayout			rateUsLayout, settingsLayout, rateMultLayout, settingsCurrencyKeyboard, numberPickerLayout;
	
	RelativeLayout			start, splashLayout, settingsContainer;
	
	/**
	 * numberPicker edits one fare field at a time. The two rate pickers give the whole-number
	 * digit and the tenths digit of the multiplier.
	 */
	NumberPicker			rateMultPicker1, rateMultPicker2, numberPicker;
	
	SharedPreferences		sharedPreference;
	SQLiteDatabase			cabbyMeterDB;
	/**
	 * Holds the history query from the latest initiateUI run; only its row count is used.
	 */
	Cursor					c;
	/**
	 * One intent field is reused for every screen or app this activity opens.
	 */
	Intent					i;
	/**
	 * Created once in createObjects and reused by every save.
	 */
	SharedPreferences.Editor editor;
	
	LocationManager			lm;
	/**
	 * Provider name chosen once in createObjects and passed in each time updates are requested on
	 * resume.
	 */
	String					locationProvider;
	
	Typeface				headerFont, titleFont, textFont;
	
	/**
	 * temp is scratch space shared by all plus/minus handlers. dialogOpen is 1 while the picker,
	 * settings, rating prompt or multiplier overlay is up and 0 otherwise.
	 */
	int						temp, dialogOpen = 0;
	/**
	 * The field the number picker writes into when Done is pressed; whichever value view opened
	 * the picker sets it.
	 */
	TextView itemClicked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// createObjects must come first, because initiateUI, setFonts and setData all use the
		// views, preferences and database it sets up.
		setContentView(R.layout.activity_main);
		getActionBar().hide();
		createObjects();
		initiateUI();
		setFonts();
		setData();
		// Splash timing: the car and pointer animate in at 100 ms, the splash starts fading at 800
		// ms, and it is removed at 1400 ms (800 + 600).
		new Handler().postDelayed(new Runnable() {
			public void run() {
				splashCar.setVisibility(View.VISIBLE);
				splashCar.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.car_in_right));
				splashPointer.setVisibility(View.VISIBLE);
				splashPointer.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate));
			}
		}, 100);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				splashLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out_slow));
				splashLayout.postDelayed(new Runnable() {
					public void run() {
						splashLayout.setVisibility(View.GONE);
					}
				}, 600);
			}
		}, 800);
		
		// Tapping a value opens the shared picker, preset to that value, without checking
		// dialogOpen, then marks an overlay as open.
		baseFare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked = baseFare;
				numberPickerLayout.setVisibility(View.VISIBLE);
				numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				numberPicker.setValue(Integer.parseInt(baseFare.getText().toString()));
				dialogOpen = 1;
			}
		});
		// Increment keeps two-digit padding: 5 becomes "06" and 9 becomes "10" with no leading
		// zero. There is no upper limit, so 99 becomes "100".
		baseFareAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(baseFare.getText().toString());
					if (temp >= 9)
						baseFare.setText(Integer.toString(++temp));
					else
						baseFare.setText("0" + Integer.toString(++temp));
				}
			}
		});
		// Decrement stops at zero: 11 becomes "10", 10 becomes "09", 1 becomes "00", and 0 is left
		// unchanged.
		baseFareSub.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(baseFare.getText().toString());
					if (temp >= 11)
						baseFare.setText(Integer.toString(--temp));
					else if (temp != 0)
						baseFare.setText("0" + Integer.toString(--temp));
				}
			}
		});
		
		// Same picker and plus/minus pattern as the base fare, applied to the minimum fare.
		minFare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked = minFare;
				numberPickerLayout.setVisibility(View.VISIBLE);
				numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				numberPicker.setValue(Integer.parseInt(minFare.getText().toString()));
				dialogOpen = 1;
			}
		});
		minFareAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(minFare.getText().toString());
					if (temp >= 9)
						minFare.setText(Integer.toString(++temp));
					else
						minFare.setText("0" + Integer.toString(++temp));
				}
			}
		});
		minFareSub.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(minFare.getText().toString());
					if (temp >= 11)
						minFare.setText(Integer.toString(--temp));
					else if (temp != 0)
						minFare.setText("0" + Integer.toString(--temp));
				}
			}
		});
		
		// Same pattern for the free distance field.
		freeDist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked = freeDist;
				numberPickerLayout.setVisibility(View.VISIBLE);
				numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				numberPicker.setValue(Integer.parseInt(freeDist.getText().toString()));
				dialogOpen = 1;
			}
		});
		freeDistAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(freeDist.getText().toString());
					if (temp >= 9)
						freeDist.setText(Integer.toString(++temp));
					else
						freeDist.setText("0" + Integer.toString(++temp));
				}
			}
		});
		freeDistSub.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(freeDist.getText().toString());
					if (temp >= 11)
						freeDist.setText(Integer.toString(--temp));
					else if (temp != 0)
						freeDist.setText("0" + Integer.toString(--temp));
				}
			}
		});
		
		// Same pattern for the free minutes field.
		freeMin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked = freeMin;
				numberPickerLayout.setVisibility(View.VISIBLE);
				numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				numberPicker.setValue(Integer.parseInt(freeMin.getText().toString()));
				dialogOpen = 1;
			}
		});
		freeMinAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(freeMin.getText().toString());
					if (temp >= 9)
						freeMin.setText(Integer.toString(++temp));
					else
						freeMin.setText("0" + Integer.toString(++temp));
				}
			}
		});
		freeMinSub.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(freeMin.getText().toString());
					if (temp >= 11)
						freeMin.setText(Integer.toString(--temp));
					else if (temp != 0)
						freeMin.setText("0" + Integer.toString(--temp));
				}
			}
		});
		
		// Same pattern for the per-distance rate.
		perDist.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked = perDist;
				numberPickerLayout.setVisibility(View.VISIBLE);
				numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				numberPicker.setValue(Integer.parseInt(perDist.getText().toString()));
				dialogOpen = 1;
			}
		});
		perDistAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(perDist.getText().toString());
					if (temp >= 9)
						perDist.setText(Integer.toString(++temp));
					else
						perDist.setText("0" + Integer.toString(++temp));
				}
			}
		});
		perDistSub.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(perDist.getText().toString());
					if (temp >= 11)
						perDist.setText(Integer.toString(--temp));
					else if (temp != 0)
						perDist.setText("0" + Integer.toString(--temp));
				}
			}
		});
		
		// Same pattern for the per-minute rate.
		perMin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				itemClicked = perMin;
				numberPickerLayout.setVisibility(View.VISIBLE);
				numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				numberPicker.setValue(Integer.parseInt(perMin.getText().toString()));
				dialogOpen = 1;
			}
		});
		perMinAdd.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(perMin.getText().toString());
					if (temp >= 9)
						perMin.setText(Integer.toString(++temp));
					else
						perMin.setText("0" + Integer.toString(++temp));
				}
			}
		});
		perMinSub.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					temp = Integer.parseInt(perMin.getText().toString());
					if (temp >= 11)
						perMin.setText(Integer.toString(--temp));
					else if (temp != 0)
						perMin.setText("0" + Integer.toString(--temp));
				}
			}
		});
		
		numberPickerDone.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Writes the picker value back with the same padding as the plus/minus buttons (7
				// becomes "07", 12 stays "12"), then closes the picker.
				if(numberPicker.getValue() < 10)
					itemClicked.setText("0" + Integer.toString(numberPicker.getValue()));
				else
					itemClicked.setText(Integer.toString(numberPicker.getValue()));
				closeNumberPickerLayout();
			}
		});
		
		// Opens the app's store listing through a view intent without closing the prompt. On
		// return, onResume runs initiateUI, which decides again whether to show it.
		rateUsRate.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obbenex.cabbymeter"));
				startActivity(i);
			}
		});
		rateUsClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeRateUsLayout();
			}
		});
		
		// Opens settings with the currency keyboard collapsed; the keyboard expands only when the
		// currency value is tapped.
		settings.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					settingsContainer.setVisibility(View.VISIBLE);
					settingsLayout.setVisibility(View.VISIBLE);
					settingsContainer.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
					settingsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.move_in_bottom));
					settingsCurrencyKeyboard.setVisibility(View.GONE);
					dialogOpen = 1;
				}
			}
		});
		// Both halves of the unit toggle flip the unit, so tapping the side that is already
		// selected also switches it.
		settingsKM.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toggleDistance();
			}
		});
		settingsMiles.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				toggleDistance();
			}
		});
		// Returning false leaves the touch unconsumed, so the click listener below still runs. The
		// highlighter fades in, starts fading out at 400 ms and is hidden at 600 ms, and this
		// repeats for every motion event of the touch.
		settingsCurrency.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				settingsCurrencyHighlighter.setVisibility(View.VISIBLE);
				settingsCurrencyHighlighter.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
				settingsCurrencyHighlighter.postDelayed(new Runnable() {
					public void run() {
						settingsCurrencyHighlighter.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out_fast));
					}
				}, 400);
				settingsCurrencyHighlighter.postDelayed(new Runnable() {
					public void run() {
						settingsCurrencyHighlighter.setVisibility(View.GONE);
					}
				}, 600);
				return false;
			}
		});
		settingsCurrency.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Expands the keyboard and replays the panel animation only the first time;
				// further taps while it is open do nothing.
				if(settingsCurrencyKeyboard.getVisibility() != View.VISIBLE) {
					settingsCurrencyKeyboard.setVisibility(View.VISIBLE);
					settingsLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.move_in_bottom_settings));
				}
			}
		});
		// The nineteen currency keys share the activity's own onClick, which tells them apart by
		// view id.
		settingsCurrency1.setOnClickListener(this);
		settingsCurrency2.setOnClickListener(this);
		settingsCurrency3.setOnClickListener(this);
		settingsCurrency4.setOnClickListener(this);
		settingsCurrency5.setOnClickListener(this);
		settingsCurrency6.setOnClickListener(this);
		settingsCurrency7.setOnClickListener(this);
		settingsCurrency8.setOnClickListener(this);
		settingsCurrency9.setOnClickListener(this);
		settingsCurrency10.setOnClickListener(this);
		settingsCurrency11.setOnClickListener(this);
		settingsCurrency12.setOnClickListener(this);
		settingsCurrency13.setOnClickListener(this);
		settingsCurrency14.setOnClickListener(this);
		settingsCurrency15.setOnClickListener(this);
		settingsCurrency16.setOnClickListener(this);
		settingsCurrency17.setOnClickListener(this);
		settingsCurrency18.setOnClickListener(this);
		settingsCurrency19.setOnClickListener(this);
		// Closing settings only hides the panel; the unit and currency chosen there are saved
		// later, on pause or back.
		settingsClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				closeSettingsLayout();
			}
		});
		
		history.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					// Opens the history screen only when no overlay is up.
					i = new Intent(MainActivity.this, HistoryActivity.class);
					startActivity(i);
				}
			}
		});
		
		start.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (dialogOpen == 0) {
					// Plays the zoom, and after 300 ms shows the multiplier overlay. dialogOpen is
					// set to 1 only at that point.
					animator.setVisibility(View.VISIBLE);
					animator.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.zoom_in_translation));
					animator.postDelayed(new Runnable() {
						public void run() {
							rateMultLayout.setVisibility(View.VISIBLE);
							rateMultLayout.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
							dialogOpen = 1;
						}
					}, 300);
				}
			}
		});
		
		startRide.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Passes the ride parameters to the next screen through static Global fields; no
				// extras are put on the intent.
				Global.baseFare = Integer.parseInt(baseFare.getText().toString());
				Global.minFare = Integer.parseInt(minFare.getText().toString());
				Global.freeDist = Integer.parseInt(freeDist.getText().toString());
				Global.freeMins = Integer.parseInt(freeMin.getText().toString());
				Global.perDist = Integer.parseInt(perDist.getText().toString());
				Global.perMin = Integer.parseInt(perMin.getText().toString());
				// The multiplier is built as text from the two pickers, so 1 and 5 give "1.5". The
				// result ranges from 1.0 to 9.9 in tenths.
				Global.rateMultiplier = Double.parseDouble(rateMultPicker1.getValue() + "." + rateMultPicker2.getValue());
				// The currency is read from the displayed text, so it is whichever key symbol was
				// last copied there.
				Global.currency = settingsCurrency.getText().toString();
				i = new Intent(MainActivity.this, RideActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Resets the overlays and re-checks the rating prompt each time the screen returns, for
		// example from a ride or from history.
		initiateUI();
		// Requests updates at most every 500 ms or every 1 m of movement. They are removed in onPause
		// and in onBackPressed.
		lm.requestLocationUpdates(locationProvider, 500, 1, this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Saving here covers leaving the screen by any route, not only the back key.
		saveSharedPreference();
		lm.removeUpdates(this);
		super.onPause();
	}
	
	private void createObjects() {
		start = (RelativeLayout) findViewById(R.id.start);
		history = (ImageView) findViewById(R.id.history);
		settings = (ImageView) findViewById(R.id.settings);
		animator = (ImageView) findViewById(R.id.animator);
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
		splashLayout = (RelativeLayout) findViewById(R.id.splash);
		splashCar = (ImageView) findViewById(R.id.splash_car);
		splashPointer = (ImageView) findViewById(R.id.splash_pointer);
		rateUsLayout = (LinearLayout) findViewById(R.id.rate_us);
		rateUsRate = (TextView) findViewById(R.id.rate_us_rate);
		rateUsClose = (TextView) findViewById(R.id.rate_us_close);
		settingsContainer = (RelativeLayout) findViewById(R.id.settings_container);
		settingsLayout = (LinearLayout) findViewById(R.id.settings_full);
		settingsCurrencyKeyboard = (LinearLayout) findViewById(R.id.settings_currency_keyboard);
		settingsClose = (ImageView) findViewById(R.id.settings_close);
		settingsCurrencyHighlighter = (ImageView) findViewById(R.id.settings_currency_highlighter);
		settingsMiles = (TextView) findViewById(R.id.settings_miles);
		settingsKM = (TextView) findViewById(R.id.settings_km);
		settingsCurrency = (TextView) findViewById(R.id.settings_currency);
		settingsCurrency1 = (TextView) findViewById(R.id.settings_currency_1);
		settingsCurrency2 = (TextView) findViewById(R.id.settings_currency_2);
		settingsCurrency3 = (TextView) findViewById(R.id.settings_currency_3);
		settingsCurrency4 = (TextView) findViewById(R.id.settings_currency_4);
		settingsCurrency5 = (TextView) findViewById(R.id.settings_currency_5);
		settingsCurrency6 = (TextView) findViewById(R.id.settings_currency_6);
		settingsCurrency7 = (TextView) findViewById(R.id.settings_currency_7);
		settingsCurrency8 = (TextView) findViewById(R.id.settings_currency_8);
		settingsCurrency9 = (TextView) findViewById(R.id.settings_currency_9);
		settingsCurrency10 = (TextView) findViewById(R.id.settings_currency_10);
		settingsCurrency11 = (TextView) findViewById(R.id.settings_currency_11);
		settingsCurrency12 = (TextView) findViewById(R.id.settings_currency_12);
		settingsCurrency13 = (TextView) findViewById(R.id.settings_currency_13);
		settingsCurrency14 = (TextView) findViewById(R.id.settings_currency_14);
		settingsCurrency15 = (TextView) findViewById(R.id.settings_currency_15);
		settingsCurrency16 = (TextView) findViewById(R.id.settings_currency_16);
		settingsCurrency17 = (TextView) findViewById(R.id.settings_currency_17);
		settingsCurrency18 = (TextView) findViewById(R.id.settings_currency_18);
		settingsCurrency19 = (TextView) findViewById(R.id.settings_currency_19);
		numberPickerLayout = (LinearLayout) findViewById(R.id.number_picker_layout);
		numberPicker = (NumberPicker) findViewById(R.id.number_picker);
		numberPickerDone = (TextView) findViewById(R.id.number_picker_done);
		rateMultLayout = (LinearLayout) findViewById(R.id.rate_mult_layout);
		rateMultPicker1 = (NumberPicker) findViewById(R.id.rate_mult_picker_1);
		rateMultPicker2 = (NumberPicker) findViewById(R.id.rate_mult_picker_2);
		startRide = (TextView) findViewById(R.id.rate_mult_start);
		// The preference file and the single editor taken from it are used by setData and
		// saveSharedPreference.
		sharedPreference = getSharedPreferences("CabbyMeterPreferences", Context.MODE_PRIVATE);
		editor = sharedPreference.edit();
		// Both tables are created if missing. This screen only counts history rows and does not
		// read the rates table.
		cabbyMeterDB = openOrCreateDatabase(Global.DB_NAME, Context.MODE_PRIVATE, null);
		// All fare columns are declared as text; only the icon columns are integers.
		cabbyMeterDB.execSQL("CREATE TABLE IF NOT EXISTS rates(baseFare VARCHAR2, freeDist VARCHAR2, freeMin VARCHAR2, perDist VARCHAR2, perMin VARCHAR2, rateMult VARCHAR2, title VARCHAR2, icon INTEGER);");
		cabbyMeterDB.execSQL("CREATE TABLE IF NOT EXISTS history(service VARCHAR2, fare VARCHAR2, date VARCHAR2, time VARCHAR2, distance VARCHAR2, icon INTEGER);");
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// An empty Criteria with enabledOnly set to false lets any provider be chosen, including a
		// disabled one.
		Criteria crit = new Criteria();
		locationProvider = lm.getBestProvider(crit, false);
	}
	
	private void initiateUI() {
		// Clears the modal flag and hides the animator, settings and multiplier views, so a
		// returning screen starts without those overlays. The number picker overlay is not reset
		// here.
		dialogOpen = 0;
		animator.setVisibility(View.GONE);
		settingsLayout.setVisibility(View.GONE);
		settingsContainer.setVisibility(View.GONE);
		rateMultLayout.setVisibility(View.GONE);
		// Only this query's row count is used, in the check below.
		c = cabbyMeterDB.rawQuery("SELECT * FROM history", null);
		// Ask for a rating after every third recorded ride
		if (c.getCount() % 3 == 0 && c.getCount() != 0 && Global.distanceTravelled == 0) {
			// With 3, 6 or 9 history rows and Global.distanceTravelled at 0, the prompt appears
			// and blocks the other buttons. With 4 rows, the prompt is closed instead.
			rateUsLayout.setVisibility(View.VISIBLE);
			rateUsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_fast));
			dialogOpen = 1;
		} else
			closeRateUsLayout();
		c.close();
		// The fare picker covers 0 to 99, the two-digit range the fields display.
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(99);
		rateMultPicker1.setWrapSelectorWheel(false);
		setDividerColor(numberPicker);
		// The whole-number digit of the multiplier runs from 1 to 9 and the tenths digit from 0 to
		// 9, without wrapping around.
		rateMultPicker1.setMinValue(1);
		rateMultPicker1.setMaxValue(9);
		rateMultPicker1.setWrapSelectorWheel(false);
		setDividerColor(rateMultPicker1);
		rateMultPicker2.setMinValue(0);
		rateMultPicker2.setMaxValue(9);
		rateMultPicker2.setWrapSelectorWheel(false);
		setDividerColor(rateMultPicker2);
	}
	
	private void setFonts() {
		// Fonts are loaded from the app's assets on each onCreate and applied both to stored
		// fields and to views looked up by id here.
		headerFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		titleFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		textFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		((TextView) findViewById(R.id.rate_us_title)).setTypeface(headerFont);
		((TextView) findViewById(R.id.settings_title)).setTypeface(headerFont);
		((TextView) findViewById(R.id.settings_dist)).setTypeface(textFont);
		((TextView) findViewById(R.id.settings_currency_text)).setTypeface(textFont);
		settingsKM.setTypeface(titleFont);
		settingsMiles.setTypeface(titleFont);
		settingsCurrency.setTypeface(titleFont);
		((TextView) findViewById(R.id.rate_mult_title)).setTypeface(titleFont);
		startRide.setTypeface(titleFont);
		((TextView) findViewById(R.id.title)).setTypeface(headerFont);
		((TextView) findViewById(R.id.bottom_title)).setTypeface(titleFont);
		((TextView) findViewById(R.id.start_text)).setTypeface(titleFont);
		baseFare.setTypeface(titleFont);
		baseFareAdd.setTypeface(textFont);
		baseFareSub.setTypeface(textFont);
		minFare.setTypeface(titleFont);
		minFareAdd.setTypeface(textFont);
		minFareSub.setTypeface(textFont);
		freeDist.setTypeface(titleFont);
		freeDistAdd.setTypeface(textFont);
		freeDistSub.setTypeface(textFont);
		freeMin.setTypeface(titleFont);
		freeMinAdd.setTypeface(textFont);
		freeMinSub.setTypeface(textFont);
		perDist.setTypeface(titleFont);
		perDistAdd.setTypeface(textFont);
		perDistSub.setTypeface(textFont);
		perMin.setTypeface(titleFont);
		perMinAdd.setTypeface(textFont);
		perMinSub.setTypeface(textFont);
	}
	
	private void setData() {
		// The defaults apply only until the first save. Values are stored as the displayed text,
		// so padding such as "09" is kept.
		baseFare.setText(sharedPreference.getString("baseFare", "30"));
		minFare.setText(sharedPreference.getString("minFare", "45"));
		freeDist.setText(sharedPreference.getString("freeDist", "00"));
		freeMin.setText(sharedPreference.getString("freeMin", "00"));
		perDist.setText(sharedPreference.getString("perDist", "09"));
		perMin.setText(sharedPreference.getString("perMin", "01"));
		// The stored unit is put in Global first so that the two toggles below can restore it.
		Global.distanceUnit = sharedPreference.getString("distanceUnit", "MILES");
		// Toggling twice keeps the stored unit but refreshes the toggle views and labels
		toggleDistance();
		// A stored KILOMETER goes to MILE and back to KILOMETER. Any other stored value, including
		// the default MILES, ends as MILE.
		toggleDistance();
		settingsCurrency.setText(sharedPreference.getString("currency", "$"));
	}
	
	private void toggleDistance() {
		// Flips between the two unit names and swaps the red and grey backgrounds of the toggle
		// halves.
		if (Global.distanceUnit.equals("KILOMETER")) {
			Global.distanceUnit = "MILE";
			settingsKM.setBackgroundResource(R.drawable.toggle_left_grey);
			settingsKM.setTextColor(Color.parseColor("#99000000"));
			settingsMiles.setBackgroundResource(R.drawable.toggle_right_red);
			settingsMiles.setTextColor(Color.parseColor("#ffffff"));
		} else {
			Global.distanceUnit = "KILOMETER";
			settingsKM.setBackgroundResource(R.drawable.toggle_left_red);
			settingsKM.setTextColor(Color.parseColor("#ffffff"));
			settingsMiles.setBackgroundResource(R.drawable.toggle_right_grey);
			settingsMiles.setTextColor(Color.parseColor("#99000000"));
		}
		// The free-distance label adds an S to the unit, giving "FREE MILES" next to "PER MILE".
		freeDistText.setText("FREE " + Global.distanceUnit + "S");
		perDistText.setText("PER " + Global.distanceUnit);
	}
	
	// Recolours the picker's selection divider through its private field
	private void setDividerColor(NumberPicker picker) {
		// Searches the picker's declared fields by name and stops at the first match. If no match
		// is found or the set throws, the picker keeps its own divider and nothing is reported.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#b3c0392b"));
					pf.set(picker, colorDrawable);
				} catch (Exception e) {
				}
				break;
			}
		}
	}
	
	private void saveSharedPreference() {
		// The keys match those read in setData. commit writes synchronously before returning.
		editor.putString("baseFare", baseFare.getText().toString());
		editor.putString("minFare", minFare.getText().toString());
		editor.putString("freeDist", freeDist.getText().toString());
		editor.putString("freeMin", freeMin.getText().toString());
		editor.putString("perDist", perDist.getText().toString());
		editor.putString("perMin", perMin.getText().toString());
		editor.putString("distanceUnit", Global.distanceUnit);
		editor.putString("currency", settingsCurrency.getText().toString());
		editor.commit();
	}
	
	private void closeRateUsLayout() {
		// The modal flag is cleared only after the 150 ms fade, so input stays blocked until the
		// prompt is gone.
		rateUsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_fast));
		rateUsLayout.postDelayed(new Runnable() {
			public void run() {
				rateUsLayout.setVisibility(View.GONE);
				dialogOpen = 0;
			}
		}, 150);
	}
	
	private void closeSettingsLayout() {
		// The panel slides out and is hidden at 200 ms, and the container at 300 ms. Unlike the
		// rating prompt, dialogOpen is cleared at once.
		settingsLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.move_out_bottom_fast));
		settingsContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
		settingsContainer.postDelayed(new Runnable() {
			public void run() {
				settingsLayout.setVisibility(View.GONE);
			}
		}, 200);
		settingsContainer.postDelayed(new Runnable() {
			public void run() {
				settingsContainer.setVisibility(View.GONE);
			}
		}, 300);
		dialogOpen = 0;
	}
	
	private void closeRateMultiplierLayout() {
		// Hides the overlay after 150 ms and clears dialogOpen at once. Otherwise this overlay is
		// closed only by initiateUI on resume.
		rateMultLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_fast));
		rateMultLayout.postDelayed(new Runnable() {
			public void run() {
				rateMultLayout.setVisibility(View.GONE);
			}
		}, 150);
		dialogOpen = 0;
	}
	
	private void closeNumberPickerLayout() {
		// Called from Done and from back. When back closes the picker, its value is discarded
		// because nothing is written to itemClicked.
		numberPickerLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_fast));
		numberPickerLayout.postDelayed(new Runnable() {
			public void run() {
				numberPickerLayout.setVisibility(View.GONE);
			}
		}, 150);
		dialogOpen = 0;
	}
	
	public void onClick(View v) {
		// Fades out the shown symbol, copies the chosen key's text after 150 ms, then fades it
		// back in. The keyboard stays open for further choices.
		settingsCurrency.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_fast));
		settingsCurrency.postDelayed(new Runnable() {
			public void run() {
				switch (v.getId()) {
					case R.id.settings_currency_1:
						settingsCurrency.setText(settingsCurrency1.getText());
						break;
					case R.id.settings_currency_2:
						settingsCurrency.setText(settingsCurrency2.getText());
						break;
					case R.id.settings_currency_3:
						settingsCurrency.setText(settingsCurrency3.getText());
						break;
					case R.id.settings_currency_4:
						settingsCurrency.setText(settingsCurrency4.getText());
						break;
					case R.id.settings_currency_5:
						settingsCurrency.setText(settingsCurrency5.getText());
						break;
					case R.id.settings_currency_6:
						settingsCurrency.setText(settingsCurrency6.getText());
						break;
					case R.id.settings_currency_7:
						settingsCurrency.setText(settingsCurrency7.getText());
						break;
					case R.id.settings_currency_8:
						settingsCurrency.setText(settingsCurrency8.getText());
						break;
					case R.id.settings_currency_9:
						settingsCurrency.setText(settingsCurrency9.getText());
						break;
					case R.id.settings_currency_10:
						settingsCurrency.setText(settingsCurrency10.getText());
						break;
					case R.id.settings_currency_11:
						settingsCurrency.setText(settingsCurrency11.getText());
						break;
					case R.id.settings_currency_12:
						settingsCurrency.setText(settingsCurrency12.getText());
						break;
					case R.id.settings_currency_13:
						settingsCurrency.setText(settingsCurrency13.getText());
						break;
					case R.id.settings_currency_14:
						settingsCurrency.setText(settingsCurrency14.getText());
						break;
					case R.id.settings_currency_15:
						settingsCurrency.setText(settingsCurrency15.getText());
						break;
					case R.id.settings_currency_16:
						settingsCurrency.setText(settingsCurrency16.getText());
						break;
					case R.id.settings_currency_17:
						settingsCurrency.setText(settingsCurrency17.getText());
						break;
					case R.id.settings_currency_18:
						settingsCurrency.setText(settingsCurrency18.getText());
						break;
					case R.id.settings_currency_19:
						settingsCurrency.setText(settingsCurrency19.getText());
						break;
				}
				settingsCurrency.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in_fast));
			}
		}, 150);
	}
	
	/**
	 * The location callbacks are required by the interface and do nothing.
	 */
	public void onLocationChanged(Location arg0) {}
	public void onProviderDisabled(String arg0) {}
	public void onProviderEnabled(String arg0) {}
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
	
	@Override
	public void onBackPressed() {
		// With no overlay open, back stops location updates, saves and finishes. Otherwise it
		// closes every visible overlay and stays on the screen.
		if (dialogOpen == 0) {
			lm.removeUpdates(this);
			saveSharedPreference();
			finish();
		} else {
			if (rateUsLayout.getVisibility() == View.VISIBLE)
				closeRateUsLayout();
			if (settingsContainer.getVisibility() == View.VISIBLE)
				closeSettingsLayout();
			if (rateMultLayout.getVisibility() == View.VISIBLE)
				closeRateMultiplierLayout();
			if (numberPickerLayout.getVisibility() == View.VISIBLE)
				closeNumberPickerLayout();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu actions reuse the shared intent field: rate opens the store listing, share
		// sends a plain-text invitation, and contact opens a chooser for a mail intent with a
		// fixed subject.
		switch (item.getItemId()) {
			case R.id.menu_rate:
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obbenex.cabbymeter"));
				startActivity(i);
				break;
			case R.id.menu_share:
				i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_TEXT, "Download Cabby Meter - Your personalized cab fare calculator.\nplay.google.com/store/apps/details?id=com.obbenex.cabbymeter");
				i.setType("text/plain");
				startActivity(i);
				break;
			case R.id.menu_contact:
				i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@mail.example"));
				i.putExtra(Intent.EXTRA_SUBJECT, "Cabby Meter Bug Report");
				startActivity(Intent.createChooser(i, "Bug Report"));
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
