/*
 * Checks the ride-history screen. Rows are inserted straight into the launcher's "history" table,
 * then the history button is clicked and the started screen is built from its intent. One test
 * checks the list and its closing zoom; the other checks the empty state that shows when the table
 * has no rows.
 */
package com.obbenex.cabbymeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest extends AppTest {
	/**
	 * Each ride array holds fare, date, time and distance, in that order. Service and icon come
	 * from Global, so every inserted row gets the same values for them.
	 */
	static HistoryActivity openHistory(String[]... rides) {
		MainActivity main = launch();
		for (String[] ride : rides) {
			ContentValues row = new ContentValues();
			row.put("service", Global.service);
			row.put("fare", ride[0]);
			row.put("date", ride[1]);
			row.put("time", ride[2]);
			row.put("distance", ride[3]);
			row.put("icon", Global.serviceIcon);
			main.cabbyMeterDB.insert("history", null, row);
		}
		click(main, R.id.history);
		return next(main, HistoryActivity.class);
	}

	@Test
	public void H1_listsEveryRideAndCloseZoomsAndFinishes() {
		HistoryActivity history = openHistory(new String[] {"$  45", "Dec 01", "12 mins", "3.5 kilometers"},
				new String[] {"$  61.2", "Dec 02", "20 mins", "6.1 miles"});
		assertEquals(View.GONE, shown(history, R.id.history_icon));
		assertEquals(View.GONE, shown(history, R.id.history_text));
		ListView list = history.findViewById(R.id.history_list);
		assertEquals(2, list.getAdapter().getCount());
		View item = list.getAdapter().getView(1, null, list);
		assertEquals("$  61.2", ((TextView) item.findViewById(R.id.list_fare)).getText().toString());
		assertEquals("Dec 02", ((TextView) item.findViewById(R.id.list_date)).getText().toString());
		// The details line puts distance before time, the reverse of their column order in the
		// row.
		assertEquals("6.1 miles, 20 mins", ((TextView) item.findViewById(R.id.list_details)).getText().toString());
		assertTrue(((ImageView) item.findViewById(R.id.list_icon)).getDrawable() != null);
		click(history, R.id.close_history);
		assertEquals(View.VISIBLE, shown(history, R.id.animator));
		// The screen finishes between 150 and 200 ms after the close click: it is not finishing at
		// 150 ms and is finishing by 200 ms.
		idle(150);
		assertFalse(history.isFinishing());
		idle(50);
		assertTrue(history.isFinishing());
	}

	@Test
	public void withNoRidesTheEmptyStateShows() {
		HistoryActivity history = openHistory();
		assertEquals(View.VISIBLE, shown(history, R.id.history_icon));
		assertEquals(View.VISIBLE, shown(history, R.id.history_text));
		assertNull(((ListView) history.findViewById(R.id.history_list)).getAdapter());
	}
}
