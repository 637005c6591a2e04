/*
 * Shows search results for a keyword passed in the launching intent and lets the user refine the
 * search from an edit box. onCreate reads the keyword, wires the views, then sends a first request
 * through the destination manager. searchListener receives the reply on the network callback,
 * parses it and forwards it as a Message to handler, which fills the adapter on the UI thread.
 * buildSearchItems flattens the parsed sites, trips and users into one typed list with a title row
 * ahead of each non-empty group. The item click listener dispatches on those view types to the
 * matching screen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetSearchSpotAndTrips;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.SearchDataItem;
import com.oblarel.net.bean.SearchTitleitem;
import com.oblarel.observer.helper.SearchObserverHelper;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.SearchAdapter;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchSpotActivity extends BaseActivity{
	private ImageButton btnBack;
	private EditText etSearch;
	private DropDownListView lvSearchSpot;
	private LoadAnimationView loadAnimationView;
	
	private TextView tvNoSpotInfo;
	
	private final int codeNone = -1;
	
	/**
	 * Request codes are passed to the manager and echoed back in the callback; handler only
	 * renders replies whose arg1 equals requestSpot.
	 */
	private final int requestSpot = 0;
	private final int requestTrip = 1;
	
	/**
	 * This shares the arg1 space with the request codes, so handler tells image-loaded messages
	 * apart from search replies by this value.
	 */
	private final int msgImageLoaded = 10;
	
    private final int pageStart = 0;
    private final int pageStep = 1;
    
	/**
	 * Number of results asked for per search; search always asks for the page at offset 0 with
	 * this size.
	 */
	private final int pageSize = 20;
    private final int pageLimit = pageSize;
    
	private SearchAdapter searchAdapter;
    
    private String keyword;
    
    private Activity activity;
    
    private NetDestinationManager destinationManager;
    
    /**
     * When set, the next image-loaded message refreshes the whole adapter instead of a single
     * icon, and the flag is cleared.
     */
    private boolean pendingRefresh = false;
    
    public SearchSpotActivity() {
		super();
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_spot_activity);
        
        readIntentExtras();
        initViews();
        initListeners();
        // The initial search runs with the intent keyword before any user input; the edit box
        // already shows the same text.
        search(keyword);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void readIntentExtras(){
    	Intent intent = getIntent();
    	// This is null if the extra is absent, and is then passed unchanged to the edit box and
    	// the first search.
    	keyword = intent.getStringExtra("KEY");
    }
    
    private void initViews(){
    	btnBack = (ImageButton) findViewById(R.id.btnBack);
    	etSearch = (EditText) findViewById(R.id.etSearch);
    	lvSearchSpot = (DropDownListView) findViewById(R.id.lvSearchSpot);
    	loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
    	tvNoSpotInfo = (TextView) findViewById(R.id.tvNoSpotInfo);
    	
    	etSearch.setText(keyword);
    	// Places the cursor after the prefilled keyword so typing appends to it.
    	etSearch.setSelection(etSearch.length());
    	
    	destinationManager = new NetDestinationManager(getApplicationContext());
    	
    	searchAdapter = new SearchAdapter(this);
    	
    	// Pull to refresh and load-more are both off, so the list only ever holds the single page
    	// returned by search.
    	lvSearchSpot.setPullRefreshEnable(false);
    	lvSearchSpot.setPullLoadEnable(false);
    	lvSearchSpot.setAdapter(searchAdapter);
    	
    	// Kept so the anonymous listeners below can pass the activity as a Context without
    	// qualifying this.
    	activity = this;
    }
    
    private void initListeners(){
    	btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	lvSearchSpot.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Utility.hideSoftInput(etSearch, activity);
					break;

				default:
					break;
				}
				// Returning false lets the list still scroll and handle clicks; the listener only
				// hides the keyboard as a touch begins.
				return false;
			}
		});
    	
    	lvSearchSpot.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> viewgroup, View view, int pos, long id)
            {
                // Click positions include list headers while adapter positions do not, e.g. with
                // one header a tap at pos 3 reads adapter item 2.
                int position = pos - lvSearchSpot.getHeaderViewsCount();
                final int type = searchAdapter.getItemViewType(position);
                // view types: 0 trip, 1 destination, 2 title, 3 user
                if (type == 1)
                {
                    SearchDataItem item = searchAdapter.getItemAt(position);
                    NetSite site = (NetSite) item.getData();
                    if (site != null)
                    {
                    	Logger.debug("debug", "SearchSpotActivity id = " + site.id + "; type = " + site.type);
						// Sites of type "5" open the POI detail screen; every other type opens the
						// general spot screen with the same three extras.
						if(site.type.equals("5")){
							Intent intent = new Intent();
							intent.setClass(activity,DestinationPoiDetailActivity.class);
							intent.putExtra("id", site.id);
							intent.putExtra("type", site.type);
							intent.putExtra("name", site.name);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
		                    intent.setClass(activity, SpotActivity.class);
		                    intent.putExtra("id", site.id);
		                    intent.putExtra("name", site.name);
		                    intent.putExtra("type", site.type);
		                    startActivity(intent);
						}
	                }
                    TCAgent.onEvent(activity, getString(R.string.talking_data_spot_refer), getString(R.string.talking_data_from_search_spot));
                }
                else if (type == 0) {
                    SearchDataItem item = searchAdapter.getItemAt(position);
                    NetTrip trip = (NetTrip) item.getData();
                    // Version 2 trips open through the display launcher with the id as a string;
                    // the others open the browse screen with the numeric id and a slide-in
                    // animation.
                    if (2 == trip.version) {
                        SpotDisplaysFragmentActivity.launch(activity, "" + trip.id);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, BrowseTripActivity.class);
                        intent.putExtra("tripId", trip.id);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
                        TCAgent.onEvent(activity, getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_search_spot));
                    }
                } else if (type == 3){
                	SearchDataItem item = searchAdapter.getItemAt(position);
                    NetUser user = (NetUser) item.getData();                    
                    UserInfoActivity.startForUser(activity, user.id);
                }else if(type == 2){
                	SearchDataItem item = searchAdapter.getItemAt(position);
                    SearchTitleitem title = (SearchTitleitem) item.getData();
                    // Title rows carry the group kind set in buildSearchItems: 5 for trips, 4 for
                    // users; the destinations title (6) matches neither branch, so tapping it does
                    // nothing.
                    final int titleType = title.getType();
                    if(titleType == 5){
                    	if(title.isHasMoreTrip())
                    		SearchMoreActivity.start(activity, keyword, title.getName(), "trip");
                    }else if(titleType == 4){
                    	if(title.isHasMoreUser())
                    		SearchMoreActivity.start(activity, keyword, title.getName(), "user");
                    }
                }
            }
        });
    	
    	etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.debug("debug", "actionId = " + actionId);
				// actionId 0 is EditorInfo.IME_ACTION_UNSPECIFIED, so an unspecified editor action
				// also triggers a search.
				if(actionId == EditorInfo.IME_ACTION_DONE || 0 == actionId){
					String key = etSearch.getText().toString().trim();
	                // Input that is blank after trimming skips the search, but the keyboard is
	                // still hidden below.
	                if (!key.isEmpty()) {
	                    keyword = key;
	                    // Hides the old results and shows the loader until handler receives the
	                    // reply for this request.
	                    lvSearchSpot.setVisibility(View.GONE);
	                    loadAnimationView.startLoading();
	                    loadAnimationView.setVisibility(View.VISIBLE);
	                    tvNoSpotInfo.setVisibility(View.GONE);
	                    search(keyword);
	                    // The keyword is recorded with the shared search observer only when a
	                    // search was actually started.
	                    SearchObserverHelper.getInstance().addSearchText(keyword);
	                }
	                Utility.hideInput(activity);
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
    }

    private void search(String keyword){
    	// Always requests the first page at offset 0 with an empty string as the fourth argument,
    	// tagged requestSpot so handler renders the reply.
    	destinationManager.search(keyword, 0, pageSize, "", requestSpot, searchListener);
    }
    
    private HttpTask.EventListener searchListener = new HttpTask.EventListener() {
	
		@Override
		public void onStart(int requestCode) {
			
		}
		
		@Override
		public void onReturnValues(String result, int requestCode,
				int errorCode) {
			Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + errorCode);
			Logger.debug("debug", "values = " + result);
			// Replies arrive on the network callback, so results are posted to handler, which
			// updates the views.
			Message message = new Message();
			// return code 0 means the network request failed
			if (errorCode == 0) {
				// A failed request sends two messages: this one with arg1 -1 for the toast, then a
				// fresh one carrying the request code and arg2 0 so the list leaves the loading
				// state.
				message.arg1 = -1;
				handler.sendMessage(message);
				// A Message that has been sent cannot be sent again, so a new one is built for the
				// result.
				message = new Message();
			}
			
			message.arg1 = requestCode;
			if (requestCode == requestSpot || requestCode == requestTrip) {
				// Only status 200 is parsed; arg2 marks success as 1, and any other code as 0 with
				// no payload.
				if (errorCode == 200) {
					message.arg2 = 1;
					message.obj = BeanFactory.parseSearchSpotAndTrips(result);
				} else {
					message.arg2 = 0;
				}
			}
			handler.sendMessage(message);
		}
		
		@Override
		public void onReturnBytes(byte[] result, int requestCode, int errorCode) {
			
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The error toast is independent of the branches below, since arg1 -1 matches neither
			// request code nor msgImageLoaded.
			if (msg.arg1 == -1) 
				Utility.showToast(activity, R.string.toast_error_network);
			
			if (msg.arg1 == requestSpot) {
				if (msg.arg2 == 1) {
					NetSearchSpotAndTrips spotTrip = (NetSearchSpotAndTrips) msg.obj;
					// Replaces the adapter contents with the new flattened list; a null parse
					// result yields an empty list and shows the no-results text.
					searchAdapter.setData(buildSearchItems(spotTrip));
					
					if(searchAdapter.getCount() == 0)
						tvNoSpotInfo.setVisibility(View.VISIBLE);
					else 
						tvNoSpotInfo.setVisibility(View.GONE);
					
					lvSearchSpot.setVisibility(View.VISIBLE);
					// Scrolls back to the first item after the headers so a new search starts at
					// the top.
					lvSearchSpot.setSelectionAfterHeaderView();
				} else {
					lvSearchSpot.setVisibility(View.VISIBLE);
					// On failure the previous results stay, and the no-results text shows only if
					// the adapter was already empty.
					tvNoSpotInfo.setVisibility(searchAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
	            loadAnimationView.stopLoading();
	            loadAnimationView.setVisibility(View.GONE);
			}
			
			if (msg.arg1 == msgImageLoaded) {
	        	// An icon is matched only if its tag equals the Integer boxed from arg2.
	        	ImageView iconView = (ImageView)lvSearchSpot.findViewWithTag(msg.arg2);
	        	
	        	if (pendingRefresh) {
	        		pendingRefresh = false;
	        		searchAdapter.notifyDataSetChanged();
	        	} else if (iconView != null) {
	        		iconView.setImageBitmap((Bitmap) msg.obj);
	        	}
	        }
			
		};
	};

	/**
	 * <p>Builds the list items from sites, trips and users; each non-empty group is preceded by a title item.
	 * 
	 * @param spotsAndTrips netsites, trips and users
	 */
	public List<SearchDataItem> buildSearchItems(NetSearchSpotAndTrips spotsAndTrips) {
		// Always returns a non-null list; a null argument gives an empty one.
		List<SearchDataItem> list = new ArrayList<SearchDataItem>();
		if (spotsAndTrips == null)
			return list;
		
		List<NetSite> spots = spotsAndTrips.getNetSites();
		if (spots != null) {
			// Each group title stores its kind (6 sites, 5 trips, 4 users) plus the response's
			// more-users and more-trips flags, which the click listener reads. For example, 2
			// sites, no trips and 1 user give title, site, site, title, user: five items.
			if(spots.size() > 0){
				SearchTitleitem title = new SearchTitleitem(6, getString(R.string.some_destination),
						spotsAndTrips.hasMoreUsers, spotsAndTrips.hasMoreTrips);
				
				list.add(new SearchDataItem(2, title));
			}
			
			for (NetSite spot : spots) {
				list.add(new SearchDataItem(1, spot));
			}
		}

		List<NetTrip> trips = spotsAndTrips.getTrips();
		if (trips != null) {
			if(trips.size() > 0){
				// The trips title formats its string resource with "&" as the argument.
				SearchTitleitem title = new SearchTitleitem(5, String.format(getString(R.string.some_trip_and_collection), "&"),
						spotsAndTrips.hasMoreUsers, spotsAndTrips.hasMoreTrips);
				
				list.add(new SearchDataItem(2, title));
			}
			
			for (NetTrip trip : trips) {
				list.add(new SearchDataItem(0, trip));
			}
		}
		
		List<NetUser> users = spotsAndTrips.getNetUser();
		if(users != null){
			if(users.size() > 0){
				SearchTitleitem title = new SearchTitleitem(4, getString(R.string.some_users),
						spotsAndTrips.hasMoreUsers, spotsAndTrips.hasMoreTrips);

				list.add(new SearchDataItem(2, title));
			}
			for (NetUser user : users) {
				list.add(new SearchDataItem(3, user));
			}
		}	
			
		return list;
	}
}
