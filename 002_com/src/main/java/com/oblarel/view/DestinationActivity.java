/*
 * Shows the destination list screen. On create it finds its views, builds the list adapter and
 * asks NetDestinationManager for destinations. The reply reaches RequestListener, which turns it
 * into messages for UiHandler. UiHandler shows a connection error toast or installs the parsed
 * list, then hides the loading animation and shows the list. The search bar opens when the input
 * is tapped and closes on back, on a tap on its layout or on submit; a non-empty query starts
 * SearchSpotActivity. Row and gallery taps open RecommendDestinationActivity, and the
 * top-destination button opens HotTripFragment. Both of these transitions are animated through the
 * parent activity.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetDestinationV2;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class DestinationActivity extends BaseActivity {
	private ImageButton topDestinationButton;
	private ImageButton searchButton;
	EditText searchInput;
	RelativeLayout searchLayout;
	
	
	private final int stateFailed = -1;
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int stateLoaded = 2;
	
	/**
	 * Width in pixels, set in initViews. Each gallery adapter sizes its gallery from it.
	 */
	int screenWidth;
	LoadAnimationView loadingView;
	ListView listView;
	DestinationActivity$DestinationAdapter adapter;
	private NetDestinationManager destinationManager;
	/**
	 * One listener shared by every row and, through MyOnitemclickLisenter, every gallery. It finds
	 * the item from the position tagged under adapter.tagKey.
	 */
	View.OnClickListener itemClickListener = new ItemClickListener(this);
	
	/**
	 * Set to this at the end of initViews. The adapters use it as their Context, and rows are only
	 * built after items arrive, which is after this assignment.
	 */
	Activity hostActivity;
	/**
	 * Created with the activity, so it runs on the main thread. RequestListener posts here so that
	 * only this handler touches the views.
	 */
	Handler uiHandler = new UiHandler(this);
	
	private HttpTask.EventListener requestListener = new RequestListener(this);
	
	private final int stateDefault = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destination);
		// initViews must run first, because bindListeners and loadDestinations use the views and
		// the manager it creates.
		initViews();
		bindListeners();
		loadDestinations();
		
	}
	
	private void initViews() {
		searchInput = (EditText) findViewById(R.id.search_text);
		searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchButton = (ImageButton) findViewById(R.id.search_button);
		topDestinationButton = (ImageButton) findViewById(R.id.top_destination_button);
		loadingView = (LoadAnimationView) findViewById(R.id.filedLayout);
		listView = (ListView) findViewById(R.id.list_view);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		screenWidth = dm.widthPixels;
		destinationManager = new NetDestinationManager(this);
		adapter = new DestinationActivity$DestinationAdapter(this);
		listView.setAdapter(adapter);
		hostActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The loading view is hidden only when UiHandler handles a message with arg1 0. While it
		// still shows, every resume requests the list again.
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadDestinations();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open search bar. Otherwise it is passed to the parent activity, and
		// with no parent it does nothing.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			hideSearch();
		}else {
			final Activity pr = getParent();
			if (pr != null) {
				pr.onBackPressed();
			}
		}
	}
	
	private void bindListeners() {
		searchInput.setOnClickListener(new SearchInputClickListener(this));
		
		topDestinationButton.setOnClickListener(new TopDestinationClickListener(this));
		
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		
		searchButton.setOnClickListener(new SearchButtonClickListener(this));
		
		searchLayout.setOnClickListener(new SearchLayoutClickListener(this));
	}
	
	/**
	 * Hides the cursor, the search layout and the soft keyboard. The typed text stays in the
	 * input.
	 */
	final void hideSearch() {
		searchInput.setCursorVisible(false);
		searchLayout.setVisibility(View.GONE);
		Utility.hideInput(hostActivity);
	}
	
	private void loadDestinations() {
		destinationManager.requestDestinations(0, requestListener);
	}

	static class ItemClickListener implements View.OnClickListener {
		final DestinationActivity activity;

		ItemClickListener(final DestinationActivity activity) {	
			this.activity = activity;	
		}

		public void onClick(final View v) {
			// The tag was written by the row adapter's getView or by MyOnitemclickLisenter, and it
			// indexes into adapter.items.
			final int position = ((Integer) v.getTag(activity.adapter.tagKey))
					.intValue();
			NetDestinationV2 data = (NetDestinationV2) activity.adapter.items
					.get(position);

			Intent intent = new Intent();
			intent.setClass(activity.hostActivity,
					RecommendDestinationActivity.class);
			// The selected destination's id, type and name are passed as extras.
			intent.putExtra("id", data.id);
			intent.putExtra("type", data.type);
			intent.putExtra("name", data.name);

			activity.startActivity(intent);
			activity.getParent().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			TCAgent.onEvent(activity, activity.getString(R.string.koc_destination_item),
					data.name);
		}
	}

	static class UiHandler extends Handler {
		final DestinationActivity activity;

		UiHandler(final DestinationActivity activity) {
			super();
			this.activity = activity;
		}

		public void handleMessage(final Message msg) {
			// arg1 -1 shows the error toast. arg1 0 ends loading, and when arg2 is 1 it also
			// installs the list held in obj. Any other arg1 changes nothing.
			if (msg.arg1 == -1) {
				Utility.showToast(this.activity.getApplicationContext(),
						R.string.connection_error);
			}

			if (msg.arg1 == 0) {
				if (msg.arg2 == 1) {
					final List<NetDestinationV2> netDV2 = (List<NetDestinationV2>) msg.obj;
					Logger.d("debug", "netDV2.count = " + netDV2.size());
					// The whole list is replaced, not merged, and the adapter is told to rebind.
					this.activity.adapter.items = netDV2;
					this.activity.adapter.notifyDataSetChanged();
				}

				// This runs for every arg1 0 message, even one without a list, so the loading
				// animation goes away and the list keeps whatever it held before.
				this.activity.loadingView.stopLoading();
				this.activity.loadingView.setVisibility(View.GONE);
				this.activity.listView.setVisibility(View.VISIBLE);
			}
		};
	}

	static class RequestListener implements HttpTask.EventListener {
		final DestinationActivity activity;

		RequestListener(final DestinationActivity activity) {		
			this.activity = activity;
		}

		public void onStart(final int taskId) {

		}

		/**
		 * With statusCode 0 and requestType 200, one message goes out with arg1 0, arg2 1 and the
		 * parsed list. With requestType 0 and statusCode 0, two go out: first arg1 -1, which shows
		 * the toast, then arg1 0 without a list, which hides the loading view.
		 */
		public void onReturnValues(final String responseText,
				final int statusCode, final int requestType) {
			Message msg = new Message();
			if (requestType == 0) {
				msg.arg1 = -1;
				this.activity.uiHandler.sendMessage(msg);
				// The first Message has already been sent, so a fresh one carries the status.
				msg = new Message();
			}

			msg.arg1 = statusCode;

			if (statusCode == 0 && requestType == 200) {
				msg.arg2 = 1;
				// The response is parsed here, before posting, so UiHandler only receives the
				// finished list.
				msg.obj = BeanFactory.parseDestinations(responseText);
			}
			this.activity.uiHandler.sendMessage(msg);
		}

		public void onReturnBytes(final byte[] bytes, final int statusCode,
				final int requestType) {

		}
	}

	static class SearchInputClickListener implements View.OnClickListener {
		final DestinationActivity activity;

		SearchInputClickListener(final DestinationActivity activity) {		
			this.activity = activity;
		}

		/**
		 * Opening the search bar makes the cursor visible, and hideSearch reverses this.
		 */
		public void onClick(final View v) {
			this.activity.searchInput.setCursorVisible(true);
			this.activity.searchLayout.setVisibility(View.VISIBLE);
		}
	}

	static class TopDestinationClickListener implements View.OnClickListener {
		final DestinationActivity activity;

		TopDestinationClickListener(final DestinationActivity activity) {		
			this.activity = activity;
		}

		public void onClick(final View v) {
			final Intent intent = new Intent();
			intent.setClass(this.activity.hostActivity,
					HotTripFragment.class);

			this.activity.startActivity(intent);
			this.activity.getParent().overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);

			TCAgent.onEvent(this.activity.hostActivity,
					this.activity.getString(R.string.index_category),
					this.activity.getString(R.string.top_destination));
		}
	}

	static class SearchEditorActionListener implements TextView.OnEditorActionListener {
		final DestinationActivity activity;

		SearchEditorActionListener(final DestinationActivity activity) {		
			this.activity = activity;
		}

		public boolean onEditorAction(final TextView v, final int actionId,
				final KeyEvent event) {
			// Both the search key and an unspecified action submit the query. The method returns
			// true for every action id, so every editor action is consumed.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				this.activity.hideSearch();
				final String key = this.activity.searchInput.getText().toString();
				// An empty query only closes the search bar.
				if (!key.isEmpty()) {
					final Intent intent = new Intent();
					intent.setClass(this.activity.hostActivity,
							SearchSpotActivity.class);
					// SINGLE_TOP is set on this path only. The search button starts
					// SearchSpotActivity without it.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("KEY", key);
					this.activity.startActivity(intent);

					TCAgent.onEvent(this.activity.hostActivity,
							this.activity.getString(R.string.index_search_result));

				}
			}
			return true;
		}
	}

	static class SearchButtonClickListener implements View.OnClickListener {
		final DestinationActivity activity;

		SearchButtonClickListener(final DestinationActivity activity) {		
			this.activity = activity;
		}

		@Override
		public void onClick(final View v) {
			// The search bar closes before the text is read, so an empty query still closes it.
			this.activity.hideSearch();
			final String key = this.activity.searchInput.getText().toString();
			if (!key.isEmpty()) {
				final Intent intent = new Intent();
				intent.setClass(this.activity.hostActivity,
						SearchSpotActivity.class);
				intent.putExtra("KEY", key);
				this.activity.startActivity(intent);
			}

		}
	}

	static class SearchLayoutClickListener implements View.OnClickListener {
		final DestinationActivity activity;

		SearchLayoutClickListener(final DestinationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(final View v) {
			// A tap on the search layout only closes the search bar.
			this.activity.hideSearch();
		}
	}
}
