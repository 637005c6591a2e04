/*
 * Lets the user pick a point of interest and returns it to the calling activity. onCreate works
 * out a search centre from intent coordinates, the last track of the current or latest trip, or
 * the device location, then starts a nearby search. Pressing done on the keyboard runs a keyword
 * search, and scrolling to the end asks for the next page. searchListener turns each network reply
 * into a Message whose arg1 is the mode, arg2 a success flag and obj the parsed list, and
 * resultHandler uses it to update the adapter, paging state and the not-found footer. Tapping a
 * row returns its NetPoi, while the not-found footer opens AMapAddPoiActivity and passes its
 * result back.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetPoiManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetPois;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class ChoosePoiActivity extends BaseActivity {
    private Activity activity;
    private double latitude;
    private double longitude;

    private EditText searchInput;
    private ImageView clearButton;
    private DropDownListView poiListView;
    private LoadAnimationView loadingView;
    private TextView cancelButton;
    private boolean hasMore;
    /**
     * Placed in arg1 when a request returns code 0; the request's mode then goes into what, so
     * page failures can still be told apart.
     */
    private final int errorCode = -1;
    private final int pageOffsetStart = 0;
    private final int firstPage = 1;
    private final int pageSize = 20;
    private boolean loadingMore = false;
    /**
     * Count of pages already loaded; request offset is pageIndex * pageSize. After a non-empty
     * first page it is 1, so the next request asks from offset 20, then 40 after one more page.
     */
    private int pageIndex = 0;
    /**
     * Passed only to searchNearbyPois; keyword searches send no radius.
     */
    private int searchRadius = 5000;
    /**
     * Kind of search last started: 22 from onCreate, 20 once searchPois runs; it is never set to
     * 21. It decides which call load-more makes, whether the last row gets a footer margin and how
     * next pages are parsed.
     */
    private int requestMode;
    private int searchType;
    private View notFindFooter;
    private TextView notFindText;
    private RelativeLayout notFindLayout;
    private String searchHint;
    private PoiAdapter adapter;
    private CurrentTripCenter tripCenter;
    private NetPoiManager poiManager;
    /**
     * POIs already in the current trip, or the latest trip when editing. They are put at the top
     * of nearby results and handed to parsePoiListExcluding when nearby pages are parsed.
     */
    private List<NetPoi> tripPois;
    /**
     * When true, the latest trip is used instead of the current trip, both for the fallback
     * location and for tripPois.
     */
    private boolean editingTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_poi_activity);
        activity = this;

        poiManager = new NetPoiManager(this);
        tripCenter = CurrentTripCenter.getInstance(this);
        initViews();
        bindListeners();
        Intent intent = getIntent();
        if (intent != null) {
            searchHint = intent.getStringExtra("serch_hint");
            searchType = intent.getIntExtra("serch_type", -1);
            searchInput.setHint(getString(R.string.et_hint_search) + searchHint);
            // coordinates arrive as integer microdegrees
            latitude = intent.getIntExtra("Latitude", 0) / 1E6;
            longitude = intent.getIntExtra("Longitude", 0) / 1E6;
            editingTrip = intent.getBooleanExtra("isEditTrip",
                    false);
            // Fallback runs only when both coordinates are zero, which is also what a missing
            // extra gives. When editing and no latest trip exists, the centre stays at 0,0.
            if ((latitude == 0) && (longitude == 0)) {
                if (!editingTrip) {
                    if (tripCenter.loadCurrentTrip() != null) {
                        useTrackLocation();
                    } else {
                        useCurrentLocation();
                    }
                } else {
                    if (tripCenter.loadLatestTrip() != null) {
                        useTrackLocation();
                    }
                }
            }
        }

        // request modes: 22 nearby search, 20 keyword search, 21 next page
        requestMode = 22;
        // Loader is shown before the first nearby request; resultHandler hides it when any reply
        // arrives.
        if (requestMode == 22) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (!editingTrip) {
            if (tripCenter.loadCurrentTrip() != null) {
                tripPois = tripCenter.searchNetPois(
                        tripCenter.loadCurrentTrip().id,
                        "");
            }
        } else {
            if (tripCenter.loadLatestTrip() != null) {
                tripPois = tripCenter.searchNetPois(
                        tripCenter.loadLatestTrip().id,
                        "");
            }
        }

        // First nearby query uses whatever text the input holds and offset pageIndex * pageSize,
        // which is 0 here.
        poiManager.searchNearbyPois(VdsAgent.trackEditTextSilent(searchInput).toString(),
                searchType, latitude, longitude, searchRadius, pageIndex
                        * pageSize, pageSize, false, 22, searchListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.etSearch);
        clearButton = (ImageView) findViewById(R.id.btnClose);
        poiListView = (DropDownListView) findViewById(R.id.lvPois);
        loadingView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        cancelButton = (TextView) findViewById(R.id.tvCancel);

        adapter = new PoiAdapter();
        poiListView.setAdapter(adapter);
        // Pull-to-refresh stays off. Load-more starts off and is turned on only by resultHandler,
        // once the server reports more results.
        poiListView.setPullRefreshEnable(false);
        poiListView.setPullLoadEnable(false);

        // Inflated once and reused; resultHandler removes it and re-adds it as a list footer after
        // each reply.
        notFindFooter = LayoutInflater.from(this).inflate(
                R.layout.poi_not_find, null);
        notFindText = (TextView) notFindFooter.findViewById(R.id.tvNotFind);
        notFindLayout = (RelativeLayout) notFindFooter
                .findViewById(R.id.rlNotFindPoi);
    }

    /**
     * Centres the search on the last track returned by the trip centre, or falls back to the
     * device location when there is none.
     */
    public void useTrackLocation() {
        Track track = tripCenter.getLastTrack();
        if (track!=null) {
            latitude = track.earthLatitude;
            longitude = track.earthLongitude;
        } else {
            useCurrentLocation();
        }
    }

    private void bindListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activity.finish();
                TCAgent.onEvent(ChoosePoiActivity.this, getString(R.string.talking_data_waypoint_write_tip), getString(R.string.talking_data_waypoint_write_tip_back));
            }
        });

        searchInput.addTextChangedListener(searchWatcher);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers an enter key that comes without a keyboard action. Returning
                // false leaves the event to default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    searchPois();
                    TCAgent.onEvent(ChoosePoiActivity.this, getString(R.string.talking_data_waypoint_write_tip), getString(R.string.talking_data_waypoint_write_tip_search));
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With empty text, a tap only drops focus; otherwise it clears the text and keeps
                // focus in the field so typing can continue.
                if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchInput))) {
                    searchInput.clearFocus();
                } else {
                    searchInput.setText("");
                    searchInput.requestFocus();
                }
            }
        });

        notFindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent i = new Intent();
                i.setClass(activity, AMapAddPoiActivity.class);
                // Forwards the caller's fromType, defaulting to 1. Coordinates go out as double
                // degrees, unlike the integer microdegrees this activity receives.
                i.putExtra("fromType", getIntent().getIntExtra("fromType",
                        1));
                i.putExtra("Latitude", latitude);
                i.putExtra("Longitude", longitude);
                i.putExtra("serch_keyword", VdsAgent.trackEditTextSilent(searchInput).toString());
                i.putExtra("serch_type", searchType);
                // Request code 100 is the one onActivityResult checks before passing a result
                // through.
                activity.startActivityForResult(i, 100);
            }
        });

        poiListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        Intent i = new Intent();
                        // Row positions run one ahead of the adapter list, so tapping position 1
                        // returns pois.get(0). pois is read directly because getItem always
                        // returns null.
                        i.putExtra("net_poi", adapter.pois.get(position - 1));
                        setResult(Activity.RESULT_OK, i);
                        finish();
                        TCAgent.onEvent(ChoosePoiActivity.this, getString(R.string.talking_data_waypoint_write_tip), getString(R.string.talking_data_waypoint_write_tip_choose_poi));
                    }

                });

        poiListView
                .setXListViewListener(new DropDownListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {
                    }

                    @Override
                    public void onLoadMore() {
                        // Guard against overlapping page requests while one is in flight;
                        // resultHandler clears it when a mode 21 reply or failure arrives.
                        if (!loadingMore) {
                            loadingMore = true;
                            // Keyword mode pages through searchPois, otherwise through
                            // searchNearbyPois with the radius. Both requests are tagged 21 so the
                            // handler appends their results instead of replacing the list.
                            if (requestMode == 20) {
                                poiManager.searchPois(
                                        VdsAgent.trackEditTextSilent(searchInput)
                                                .toString(),
                                        searchType, latitude,
                                        longitude, pageIndex
                                                * pageSize, pageSize,
                                        21, searchListener);
                            } else {
                                poiManager
                                        .searchNearbyPois(
                                                VdsAgent.trackEditTextSilent(searchInput)
                                                        .toString(),
                                                searchType,
                                                latitude,
                                                longitude,
                                                searchRadius,
                                                pageIndex
                                                        * pageSize,
                                                pageSize, false,
                                                21, searchListener);
                            }
                        }
                    }
                });
    }

    public void useCurrentLocation() {
        Location location = LocationCenter.getInstance(getApplicationContext()).getLocation();
        if (location != null) {
            // Coordinates are read from the same Location object after correctLocation has been
            // called on it.
            AMapLocationUtility.correctLocation(
                    location, getApplicationContext());
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    /**
     * Starts a keyword search from offset 0; does nothing when the input is empty. It hides the
     * keyboard, list and footer, sets requestMode to 20 and shows the loader until resultHandler
     * runs.
     */
    public void searchPois() {
        CharSequence searchText = VdsAgent.trackEditTextSilent(searchInput);
        if (TextUtils.isEmpty(searchText)) {
            return;
        }

        Utility.hideInput(activity);
        poiListView.setVisibility(View.GONE);
        notFindFooter.setVisibility(View.GONE);

        requestMode = 20;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoadAnimation();
        poiManager.searchPois(searchText.toString(), searchType,
                latitude, longitude, 0, pageSize, 20,
                searchListener);
    }

    /**
     * Row views kept in each row's tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        public TextView name;
        public TextView address;
        public ImageView categoryIcon;

        public RelativeLayout footerMargin;
    }

    /**
     * Shows the pois list, which resultHandler replaces after a first page and appends to after
     * each next page; a null list counts as zero rows.
     */
    private class PoiAdapter extends BaseAdapter {
        public List<NetPoi> pois;
        private ViewHolder holder;

        @Override
        public int getCount() {
            if (pois != null) {
                return pois.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.poi_item_listview, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.tvPoiName);
                holder.address = (TextView) convertView
                        .findViewById(R.id.tvPoiAddress);
                holder.categoryIcon = (ImageView) convertView
                        .findViewById(R.id.ivPoiCategory);

                holder.footerMargin = (RelativeLayout) convertView
                        .findViewById(R.id.rlFooterMargin);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the last row gets the margin, and only when no more pages exist in nearby mode.
            // With 20 rows, hasMore false and requestMode 22, row 19 shows it and all others hide
            // it.
            if (!hasMore && position + 1 == getCount() && requestMode == 22) {
                holder.footerMargin.setVisibility(View.VISIBLE);
            } else {
                holder.footerMargin.setVisibility(View.GONE);
            }

            NetPoi poi = pois.get(position);
            holder.address.setText(poi.address);
            holder.name.setText(poi.name);

            // Categories missing from the icon map use the icon stored under key 1000.
            if (Category.getChoosePoiIcons().containsKey(
                    new Integer(poi.category))) {
                holder.categoryIcon.setImageResource(Category
                        .getChoosePoiIcons().get(poi.category));
            } else {
                holder.categoryIcon.setImageResource(Category
                        .getChoosePoiIcons().get(1000));
            }

            return convertView;
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clear button is visible only while the input holds text.
            boolean hasContent = !TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchInput));
            clearButton.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every reply, including failures, stops the loader and shows the list again.
            loadingView.stopLoadAnimation();
            loadingView.setVisibility(View.GONE);
            poiListView.setVisibility(View.VISIBLE);
            notFindFooter.setVisibility(View.VISIBLE);

            // Successful first page of a nearby (22) or keyword (20) search; failed replies carry
            // errorCode or a zero arg2 and skip this block.
            if ((msg.arg1 == 20 || msg.arg1 == 22) && msg.arg2 == 1) {
                NetPois sr = (NetPois) msg.obj;
                List<NetPoi> pois = sr.pois;
                // Empty result resets paging to 0 and keeps load-more off.
                if (pois == null || pois.size() == 0) {
                    pageIndex = 0;
                    hasMore = sr.hasMore;
                    poiListView.setPullLoadEnable(false);
                } else {
                    hasMore = sr.hasMore;
                    if (!hasMore) {
                        poiListView.setPullLoadEnable(false);
                    } else {
                        poiListView.setPullLoadEnable(true);
                    }
                    poiListView.setVisibility(View.VISIBLE);
                    // One page is now loaded, so the next load-more request asks from offset 20.
                    pageIndex = 1;
                }

                // Trip POIs go first, and only for nearby results. With a null list nothing is
                // prepended and the adapter shows no rows.
                if (tripPois != null && tripPois.size() > 0
                        && msg.arg1 == 22 && pois != null) {
                    pois.addAll(0, tripPois);
                }

                adapter.pois = pois;
                adapter.notifyDataSetChanged();
            }

            // Handles next-page replies and next-page failures, whose mode sits in what. A success
            // appends the page and moves pageIndex on.
            if (msg.arg1 == 21 || (msg.arg1 == errorCode && msg.what == 21)) {
                if (msg.arg2 == 1) {
                    pageIndex++;
                    NetPois sr = (NetPois) msg.obj;
                    hasMore = sr.hasMore;
                    if (!hasMore) {
                        poiListView.setPullLoadEnable(false);
                    }
                    adapter.pois.addAll(sr.pois);
                    adapter.notifyDataSetChanged();
                }
                // Reset whether or not the page arrived, so the user can scroll to retry after a
                // failure.
                loadingMore = false;
                poiListView.stopLoadMore();
            }

            // Footer is removed first so re-adding it below never stacks a second copy.
            if (poiListView.getFooterViewsCount() > 0) {
                poiListView.removeFooterView(notFindFooter);
            }

            // Any failure shows a network toast. Otherwise, when no more results exist after a
            // keyword search with text, the not-found footer offers to add the place, labelled
            // like hint:"keyword".
            if (msg.arg1 == errorCode) {
                Utility.showToast((Context) activity, R.string.toast_error_network);
            } else if (!hasMore) {
                if (requestMode == 20
                        && !TextUtils.isEmpty(VdsAgent.trackEditTextSilent(searchInput).toString())) {
                    poiListView.addFooterView(notFindFooter);
                    notFindText.setText(getString(
                            R.string.tv_add_poi_name,
                            new Object[] { searchHint + ":\""
                                    + VdsAgent.trackEditTextSilent(searchInput).toString()
                                    + "\"" }));
                }
            }
        }
    };

    private HttpTask.EventListener searchListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int mode) {
        }

        @Override
        public void onReturnValues(String result, int mode, int code) {
            // Code 0 is treated as a failed request; what carries the mode so the handler can
            // still tell page failures apart.
            Message resultMessage = new Message();
            if (code == 0) {
                resultMessage.arg1 = errorCode;
                resultMessage.what = mode;
            } else {
                // A nearby reply other than 200 leaves arg2 at 0, so the handler skips the list
                // update but still hides the loader.
                if (mode == 22) {
                    resultMessage.arg1 = mode;
                    if (code == 200) {
                        resultMessage.arg2 = 1;

                        NetPois pois = BeanFactory
                                .parsePoiListExcluding(result, tripPois);

                        resultMessage.obj = pois;
                    } else {
                        resultMessage.arg2 = 0;
                    }
                } else if (mode == 20 || mode == 21) {
                    resultMessage.arg1 = mode;
                    if (code == 200) {
                        resultMessage.arg2 = 1;

                        // Next pages are parsed with the trip POI list only in nearby mode, the
                        // same way as the first nearby page. Keyword pages use plain parsing.
                        NetPois pois = (mode == 21 && requestMode != 20)
                                ? BeanFactory.parsePoiListExcluding(result, tripPois)
                                : BeanFactory.parsePoiList(result);

                        resultMessage.obj = pois;
                    } else {
                        resultMessage.arg2 = 0;
                    }
                }
            }
            // The handler was built on the thread that created the activity, so views are touched
            // there and not in this callback.
            resultHandler.sendMessage(resultMessage);
        }

        @Override
        public void onReturnBytes(byte[] result, int mode, int code) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the add-POI screen returns OK, its result intent goes back to this activity's
        // caller unchanged and this screen closes.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
