/*
 * Shows one trip's schedule as a vertical timeline with one row per day. The schedule text comes
 * from the offline database on a worker thread or from NetTripManager. Both paths end in
 * eventListener.onReturnValues, which parses the text and posts a Message to the main-thread
 * handler. The handler builds the adapter, or shows the empty view when nothing was parsed. Each
 * row fills three nested ListViews and sizes them to full height. Rows look up per-day extras in
 * the static wayPoints, which callers must set before starting the activity.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetJourneyLine;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class JourneyLineActivity extends BaseCompatActivity {
	private JourneyLineAdapter adapter;
	private NetTripManager tripManager;	
	private List<NetDay> days;
	private ListView listView;
	private ImageButton backButton;
	private TextView titleView;
	private TextView noJourneyView;
	private ImageView timeLineView;
	private LoadAnimationView loadAnimationView;
	private Activity activity;
	private Time currentTime;
	/**
	 * Value of the "review" extra, or -1 when absent; it is passed unchanged to CityPoiAdapter and
	 * PoiAdapter.
	 */
	private int reviewMode;
	/**
	 * Value of the "trip_id" extra, or -1 when absent; it keys both the offline lookup and the
	 * network request.
	 */
	private Long tripId;
	private boolean offlineMode;
	private boolean selfMode;
	/**
	 * Static and set by callers before launch; readIntentExtras copies its days list once, so
	 * later changes to the field do not reach an open screen.
	 */
	public static NetWayPoints wayPoints;

	/**
	 * Values placed in Message.arg1/arg2. The action code 1 equals stateSuccess, which is why the
	 * handler's arg1 check matches schedule responses.
	 */
	private final int stateNone = 0;
	private final int stateSuccess = 1;
	private final int stateError = -1;
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView dateView;
		ImageView timeLineImage;
		ListView cityPoiList;
		ListView flightList;
		ListView noLocPoiList;
		RelativeLayout headerMargin;
		RelativeLayout footerMargin;
		RelativeLayout cutOffLine;
		ImageView shadowImage;
	}
	/**
	 * Extras are read before views are bound and the clock is set before any row can render,
	 * because getView reads currentTime.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journey_line_activity);
		tripManager = new NetTripManager(this);
		readIntentExtras();
		bindViews();
		setListeners();
		currentTime = new Time();
		currentTime.setToNow();

		// Offline data is read off the main thread and handed to eventListener as action 1 with
		// status 200, just like a successful network reply. Nothing is posted when the stored
		// schedule is null or empty.
		if (offlineMode) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					OffLineDBManager dbManager = new OffLineDBManager(activity);
					String overView = dbManager.getSchedule(tripId);
					if (overView != null && !overView.isEmpty()) {
						eventListener.onReturnValues(overView, 1, 200);
					}
				}
			}).start();
		} else {
			tripManager.getTripSchedule(tripId, false, 1, eventListener);	
		}
	}
	@Override
    protected void onResume() {
	    super.onResume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 13 with RESULT_OK reloads the schedule from the network, even in offline
        // mode.
        if (resultCode == RESULT_OK) {
            if (requestCode == 13) {
                tripManager.getTripSchedule(tripId, false, 1, eventListener);
            }
        }
    }
	private void readIntentExtras() {
		Intent intent = getIntent();
		tripId = intent.getLongExtra("trip_id", -1);	
		reviewMode = intent.getIntExtra("review", -1);
		offlineMode = intent.getBooleanExtra("offline", false);	
		selfMode = intent.getBooleanExtra("mode_self", false);

		Logger.e("on create trip id = " + tripId);
		// days stays null when wayPoints was never set; getView then passes a null NetDay to the
		// POI adapters.
		if (wayPoints != null) {
			days = wayPoints.days;					
		}
	}
	@Override
	protected void onDestroy() {	
		super.onDestroy();		
	}
	private void bindViews() {
		listView = (ListView) findViewById(R.id.lvJourneyLine);
		backButton = (ImageButton) findViewById(R.id.btnBack);		
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(R.string.tv_journey_line);
		loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
		noJourneyView = (TextView) findViewById(R.id.tvNoJourney);
		timeLineView = (ImageView) findViewById(R.id.ivTimeLine);
		activity = this;
	}
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				activity.finish();				
			}
		});
	}
	/**
	 * Runs on the main thread, so all view changes happen here rather than in the callback, which
	 * the offline path calls from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == stateError) {					
				Utility.showToast(activity, R.string.toast_error_network);
			}
			if (msg.arg1 == stateSuccess) {
				// arg2 is stateSuccess only after a 200 reply that was parsed; a null or empty
				// parse result shows the empty view and hides the timeline image.
				if (msg.arg2 == stateSuccess) {
					adapter = new JourneyLineAdapter();
					adapter.lines = (List<NetJourneyLine>)msg.obj;	
					if (adapter.lines == null || adapter.lines.size() <= 0) {
						noJourneyView.setVisibility(View.VISIBLE);
						timeLineView.setVisibility(View.GONE);
					} else {
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();		
					}

				} else {
					// error
					noJourneyView.setVisibility(View.VISIBLE);
				}
				// The loading view is stopped only for action-1 messages; a lone stateError
				// message shows just the toast.
				loadAnimationView.stopAnimation();
				loadAnimationView.setVisibility(View.GONE);
				
			}					
		}
	};
	
	/**
	 * net manager callback, responsible for all http response
	 */
	private HttpTask.EventListener eventListener = new HttpTask.EventListener() {				
		@Override
		public void onStart(int action) {
		}

		@Override
		public void onReturnValues(String result, int action, int statusCode) {
			Message msg = new Message();	
			// Status 0 sends two messages: a stateError one for the toast, then a fresh Message
			// with arg1 = 1 and arg2 = stateNone, which shows the empty view and stops the loading
			// animation. The new Message is needed because the first one now belongs to the queue.
			if (statusCode == 0) {
			    //network error
			    msg.arg1 = stateError;
			    handler.sendMessage(msg);
			    msg = new Message();
			}
			
			msg.arg1 = action;
			switch (action) {
				case 1:		
					// Any status other than 200 leaves obj null and arg2 stateNone.
					if (statusCode != 200) {
						msg.arg2 = stateNone;
						break;
					}						
					List<NetJourneyLine> wp = BeanFactory.parseJourneyLines(result);
					msg.arg2 = stateSuccess;
					msg.obj = wp;
					break;
			}
			handler.sendMessage(msg);
		}

		@Override
		public void onReturnBytes(byte[] bytes, int action, int flags) {
		}				
	};
	
	/**
	 * lines is set directly by the handler before the adapter is attached; getItem and getItemId
	 * return placeholders, so list clicks cannot rely on them.
	 */
	public class JourneyLineAdapter extends BaseAdapter{
		private List<NetJourneyLine> lines;
		private ViewHolder viewHolder;

		@Override
		public int getCount() {			
			if (lines != null) {
				return lines.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The viewHolder field is reassigned on every call, so it only ever refers to the row
			// being bound now.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.journey_line_item_listview, null);
				viewHolder = new ViewHolder();
				viewHolder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
				viewHolder.timeLineImage = (ImageView) convertView.findViewById(R.id.llTimeLine);
				viewHolder.cityPoiList = (ListView) convertView.findViewById(R.id.lvCityPoiInfo);
				viewHolder.flightList = (ListView) convertView.findViewById(R.id.lvFlightInfo);
				viewHolder.noLocPoiList = (ListView) convertView.findViewById(R.id.lvNoLocPoiInfo);
				viewHolder.headerMargin = (RelativeLayout)convertView.findViewById(R.id.rlHeaderMargin);
				viewHolder.footerMargin = (RelativeLayout)convertView.findViewById(R.id.rlFooterMargin);
				viewHolder.cutOffLine = (RelativeLayout)convertView.findViewById(R.id.rlCutOffLine);
				viewHolder.shadowImage = (ImageView)convertView.findViewById(R.id.bg_3d_shadow);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The first row gets the top margin and the timeline head image; the last row gets the
			// bottom margin and no cut-off line. A single row gets both.
			if (position == 0) {
				viewHolder.headerMargin.setVisibility(View.VISIBLE);
				viewHolder.timeLineImage.setImageResource(R.drawable.journey_timeline_head);	
			} else {
				viewHolder.headerMargin.setVisibility(View.GONE);
				viewHolder.timeLineImage.setImageResource(R.drawable.journey_timeline_other);	
			}
			
			if ((position + 1) == getCount()) {
				viewHolder.footerMargin.setVisibility(View.VISIBLE);
			} else {
				viewHolder.footerMargin.setVisibility(View.GONE);
			}
			
			if (position == (getCount() - 1)) {
				viewHolder.cutOffLine.setVisibility(View.GONE);
			} else {
				viewHolder.cutOffLine.setVisibility(View.VISIBLE);
			}
			
			NetJourneyLine line = lines.get(position);
			String dateString;
			// The date is split on hyphens and the first part is compared with currentTime.year.
			// In the current year the string shows the day number, month and day; otherwise the
			// year is added. A date without three parts throws here.
			String dateSplitString[] = line.netDay.date.split("-");
			int currentYear = currentTime.year;
			int lineDay = line.netDay.day;
			if (Integer.parseInt(dateSplitString[0]) == currentYear) {
				dateString = activity.getString(R.string.browse_date_begin, lineDay, dateSplitString[1], dateSplitString[2]);
			} else {
				dateString = activity.getString(R.string.journey_line_date, lineDay, dateSplitString[0], dateSplitString[1], dateSplitString[2]);
			}			
			viewHolder.dateView.setText(dateString);	
			
			JouneryFlightAdapter flightAdapter = new JouneryFlightAdapter(line.flight, activity, selfMode);
			if (line.flight.size() > 0) {
				viewHolder.flightList.setVisibility(View.VISIBLE);
				viewHolder.flightList.setAdapter(flightAdapter);
				flightAdapter.notifyDataSetChanged();
				// A ListView nested in a list row only shows about one item unless given a fixed
				// height, so each item is measured unbounded and the heights are summed. For
				// example, 3 items of 100 px with a 2 px divider give 300 + 2*2 = 304 px.
				int allHeight = 0;
				for (int j=0; j<flightAdapter.getCount(); j++) {
					View listItem = flightAdapter.getView(j, null, viewHolder.flightList);
					listItem.measure(0, 0); // Listview必须自己调用measure
					allHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams layoutParams = viewHolder.flightList.getLayoutParams();
				layoutParams.height = allHeight + viewHolder.flightList.getDividerHeight()*(flightAdapter.getCount()-1);
				viewHolder.flightList.setLayoutParams(layoutParams);
			} else {
				viewHolder.flightList.setVisibility(View.GONE);
			}
			
			// Finds the NetDay whose day number matches this row; it stays null when none matches.
			NetDay netDay = null;
			if (days != null) {
				for (NetDay day : days) {
					if (day.day == lineDay) {
						netDay = day;
						break;
					}
				}							
			}			
			if (line.netPlaces.size() > 0) {
				viewHolder.cityPoiList.setVisibility(View.VISIBLE);
				// adapter is the outer field, so CityPoiAdapter gets the same adapter that drives
				// this list.
				CityPoiAdapter cityPoiAdapter = new CityPoiAdapter(line.netPlaces, activity, adapter, netDay, reviewMode);
				viewHolder.cityPoiList.setAdapter(cityPoiAdapter);
				cityPoiAdapter.notifyDataSetChanged();
				
				int allHeight = 0;
				for (int j=0; j<cityPoiAdapter.getCount(); j++) {
					View listItem = cityPoiAdapter.getView(j, null, viewHolder.cityPoiList);
					listItem.measure(0, 0); // Listview必须自己调用measure
					allHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams layoutParams = viewHolder.cityPoiList.getLayoutParams();
				layoutParams.height = allHeight+viewHolder.cityPoiList.getDividerHeight()*(cityPoiAdapter.getCount()-1);
				viewHolder.cityPoiList.setLayoutParams(layoutParams);
			} else {
				viewHolder.cityPoiList.setVisibility(View.GONE);
			}
			
			// The no-location list and its shadow image are shown or hidden together.
			PoiAdapter poiAdapter = new PoiAdapter(line.noloc_pois, activity, netDay, reviewMode);
			if (line.noloc_pois.size() > 0) {
				viewHolder.noLocPoiList.setVisibility(View.VISIBLE);																
				viewHolder.shadowImage.setVisibility(View.VISIBLE);
				viewHolder.noLocPoiList.setAdapter(poiAdapter);		
				poiAdapter.notifyDataSetChanged();

				int allHeight = 0;
				for (int j=0; j<poiAdapter.getCount(); j++) {
					View listItem = poiAdapter.getView(j, null, viewHolder.noLocPoiList);
					listItem.measure(0, 0); // Listview必须自己调用measure
					allHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams layoutParams = viewHolder.noLocPoiList.getLayoutParams();
				layoutParams.height = allHeight+viewHolder.noLocPoiList.getDividerHeight()*(poiAdapter.getCount()-1);
				viewHolder.noLocPoiList.setLayoutParams(layoutParams);
			} else {
				viewHolder.noLocPoiList.setVisibility(View.GONE);
				viewHolder.shadowImage.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
}
