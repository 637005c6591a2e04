package com.oblarel.view;

import com.oblarel.R;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;

/**
 * Destination list with an image gallery in each row and a search box that overlays the list. Back
 * presses and transitions go through the parent activity.
 */
public class DestinationActivity extends BaseActivity {
	private ImageButton topDestinationButton;
	private ImageButton searchButton;
	EditText searchInput;
	RelativeLayout searchLayout;
	
	
	private final int stateFailed = -1;
	private final int stateIdle = 0;
	private final int stateLoading = 1;
	private final int stateLoaded = 2;
	
	int screenWidth;
	LoadAnimationView loadingView;
	ListView listView;
	DestinationActivity$DestinationAdapter adapter;
	private NetDestinationManager destinationManager;
	View.OnClickListener itemClickListener = new DestinationActivity$1(this);
	
	Activity hostActivity;
	/**
	 * This handler is created with the activity, so it applies request results to the list and
	 * loading views on the activity's thread.
	 */
	Handler uiHandler = new DestinationActivity$2(this);
	
	private HttpTask.EventListener requestListener = new DestinationActivity$3(this);
	
	private final int stateDefault = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destination);
		initViews();
		bindListeners();
		// Must run after initViews, since request results go through the adapter and views created
		// there.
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
		
		// The loading view is hidden only when the handler gets status 0, so coming back to this
		// screen retries a load that failed or never finished.
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadDestinations();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			hideSearch();
		}else {
			// With no search open, back is passed to the parent. Without a parent, the press is
			// dropped and this screen stays.
			final Activity pr = getParent();
			if (pr != null) {
				pr.onBackPressed();
			}
		}
	}
	
	private void bindListeners() {
		searchInput.setOnClickListener(new DestinationActivity$4(this));
		
		topDestinationButton.setOnClickListener(new DestinationActivity$5(this));
		
		searchInput.setOnEditorActionListener(new DestinationActivity$6(this));
		
		searchButton.setOnClickListener(new DestinationActivity$7(this));
		
		searchLayout.setOnClickListener(new DestinationActivity$8(this));
	}
	
	/**
	 * Closes the search overlay. Every search path calls this before opening the next screen.
	 */
	final void hideSearch() {
		searchInput.setCursorVisible(false);
		searchLayout.setVisibility(View.GONE);
		Utility.hideInput(hostActivity);
	}
	
	private void loadDestinations() {
		// Results arrive at requestListener, which forwards them to uiHandler.
		destinationManager.requestDestinations(0, requestListener);
	}
}
