/*
 * Shows saved trips from the history table of the app database in a list, with an animated close
 * button. onCreate opens the database and queries every row. Only when rows exist does it hide the
 * empty-state icon and text, copy each row into historyArrayList and attach an adapter. The cursor
 * and database are then closed, so the adapter works only from that in-memory list.
 */
package com.obbenex.cabbymeter;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryActivity extends Activity
{
	ListView historyList;
	ArrayList<HistoryItem> historyArrayList = new ArrayList<HistoryItem>();
	
	//SQLite database
	SQLiteDatabase cabbyMeterDB;
	LinearLayout closeHistory,animator;
	Cursor c;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		//set actionbar
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
 
		View mCustomView = mInflater.inflate(R.layout.actionbar_history, null);
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		closeHistory = (LinearLayout)findViewById(R.id.close_history);
		animator = (LinearLayout)findViewById(R.id.animator);
		
		// The database is closed again at the end of onCreate, so every row must be copied out
		// before that point.
		cabbyMeterDB = openOrCreateDatabase(Global.DB_NAME,MODE_PRIVATE, null);
		c = cabbyMeterDB.rawQuery("SELECT * FROM history", null);
		// createArrayList uses a do-while that reads the first row without checking, so it must
		// run only when the count is positive.
		if(c.getCount()>0)
		{
			findViewById(R.id.history_icon).setVisibility(View.GONE);
			findViewById(R.id.history_text).setVisibility(View.GONE);
			createArrayList();
			createListView();
		}
		c.close();
		cabbyMeterDB.close();
		
		//if close button is clicked, play the closing animation and then finish
		closeHistory.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				animator.setVisibility(View.VISIBLE);
				animator.startAnimation(AnimationUtils.loadAnimation(HistoryActivity.this, R.anim.zoom_in_translation_fast));
				// Finishing after 180 ms lets the closing animation play before the activity goes
				// away.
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
	
	private void createArrayList()
	{
		// Reads columns by name, so the history table must have service, fare, date, time,
		// distance and icon columns; icon is read as an int resource id.
		c.moveToFirst();
		System.out.println(c.getCount());
		do{
			historyArrayList.add(new HistoryItem(c.getString(c.getColumnIndex("service")), c.getString(c.getColumnIndex("fare")), c.getString(c.getColumnIndex("date")), c.getString(c.getColumnIndex("time")), c.getString(c.getColumnIndex("distance")), c.getInt(c.getColumnIndex("icon"))));
		}while(c.moveToNext());
	}
	
	private void createListView()
	{		
		ArrayAdapter<HistoryItem> historyAdapter = new myListAdapter();
		historyList = (ListView)findViewById(R.id.history_list);
		historyList.setAdapter(historyAdapter);		
	}
	
	private class myListAdapter extends ArrayAdapter<HistoryItem>
	{
		public myListAdapter()
		{
			// The adapter is backed directly by historyArrayList, so getView indexes that list
			// with the position it is given.
			super(HistoryActivity.this, R.layout.list_item_history, historyArrayList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View itemView = convertView;
			// Reuses a recycled row view when the list supplies one, and inflates a new row only
			// when none is available.
			if(itemView==null)
			{
				itemView = getLayoutInflater().inflate(R.layout.list_item_history, parent, false);
			}
			
			HistoryItem currentHistory = historyArrayList.get(position);
			
			ImageView currentIcon = (ImageView)itemView.findViewById(R.id.list_icon);
			try{
				// A stored icon id that does not resolve to a drawable throws, so the row falls
				// back to the default app icon.
				currentIcon.setImageResource(currentHistory.getIcon());
			}catch(Exception e)
			{
				currentIcon.setImageResource(R.drawable.icon);
			}
			
			TextView currentFare = (TextView)itemView.findViewById(R.id.list_fare);
			currentFare.setText(currentHistory.getFare());	
			
			TextView currentDate = (TextView)itemView.findViewById(R.id.list_date);
			currentDate.setText(currentHistory.getDate());
			
			TextView currentDetails = (TextView)itemView.findViewById(R.id.list_details);
			currentDetails.setText(currentHistory.getDistance()+", "+currentHistory.getTime());
			
			return itemView;
		}
	}

}
