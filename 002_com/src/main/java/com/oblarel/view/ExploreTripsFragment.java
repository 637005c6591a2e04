/*
 * Shows a paged list of trips for the place named by the "type" and "id" extras. onCreate requests
 * the first page of 20. A pull to load more requests from nextStart, and isLoading prevents
 * overlapping requests. Replies reach the listener, which turns them into a Message and posts it
 * to MyHandler. In that Message, arg1 is the request kind, arg2 is 1 on success, and obj holds the
 * page or the server message. MyHandler then updates the adapter's list, the empty view and
 * whether load-more is enabled. A nextStart of 0 means there are no more pages, and the value is
 * saved across recreation. Tapping a row opens the trip in one of two screens chosen by its
 * version.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.bean.NetTrips;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.DropDownNoHeaderListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExploreTripsFragment extends BaseFragmentActivity {


    /**
     * refreshType and loadMoreType are passed to getPlaceTrips as the task id and return as taskId
     * and msg.arg1, telling the handler whether to replace or append the list.
     */
    private final int refreshType = 1;
    private final int loadMoreType = 2;
    /**
     * Marks a message that neither handler branch acts on.
     */
    private final int noStatus = -1;
    private final int initialStart = 0;
    private final int firstPage = 1;
    private final int pageSize = 20;
    private String type;
    private String id;
    private MyHandler handler;

    private DropDownNoHeaderListView tripList;
    private LoadAnimationView loadAnimation;
    private ShowTripsAdapter tripsAdapter;
    private ImageButton backButton;
    private ImageButton homeButton;
    private TextView titleText;
    private ImageView noContentView;

    private Activity activity;

    private boolean firstLoad;
    /**
     * Server offset of the next page. A value of 0 means no more pages; it drives
     * setPullLoadEnable and the extra bottom padding of the last row.
     */
    private int nextStart;

    private NetDestinationManager destinationManager;
    /**
     * Set when a load-more request is issued and cleared only when its reply is handled, so
     * further pull gestures in between are ignored.
     */
    private boolean isLoading = false;
    /**
     * Extra from the intent, defaulting to 0, that is subtracted from the first row's top padding.
     */
    private int paddingTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.explore_trips_fragment);

        readIntentExtras();
        handler = new MyHandler(this);
        activity = this;

        backButton = (ImageButton) findViewById(R.id.btnBack);
        homeButton = (ImageButton) findViewById(R.id.btnHome);
        homeButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(R.string.popular_original);
        tripList = (DropDownNoHeaderListView) findViewById(R.id.lvTrips);
        loadAnimation = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        noContentView = (ImageView) findViewById(R.id.ivNoContent);

        destinationManager = new NetDestinationManager(getApplicationContext());
        tripsAdapter = new ShowTripsAdapter();

        firstLoad = true;
        // firstLoad has just been set, so this branch runs: it shows the loading animation and
        // requests the first page from offset 0.
        if (firstLoad) {
            loadAnimation.setVisibility(View.VISIBLE);
            firstLoad = false;
            destinationManager.getPlaceTrips(type, id, initialStart, pageSize, refreshType, listener);
        } else {
            if (tripsAdapter.trips != null) {
                if (tripsAdapter.trips.size() == 0) {
                    noContentView.setVisibility(View.VISIBLE);
                } else {
                    noContentView.setVisibility(View.GONE);
                }
            } else {
                loadAnimation.setVisibility(View.VISIBLE);
            }
        }

        // A restored nextStart only decides here whether load-more starts enabled; the list itself
        // is fetched again by the request above.
        if (savedInstanceState != null) {
            nextStart = savedInstanceState.getInt("nextStart", 0);
        }

        tripList.setAdapter(tripsAdapter);
        if (nextStart == 0) {
            tripList.setPullLoadEnable(false);
        } else {
            tripList.setPullLoadEnable(true);
        }

        tripsAdapter.notifyDataSetChanged();

        initListeners();

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        paddingTop = intent.getIntExtra("paddingTop",0);
    }

    private void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Utility.toHomePage(activity);
            }
        });


        tripList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                openTrip((NetTrip) tripsAdapter.getItem(position));
            }
        });

        // Requests the page starting at nextStart as a loadMoreType task, so the handler appends
        // instead of replacing.
        tripList.setXListViewListener(new DropDownNoHeaderListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                if (isLoading) {
                    return;
                }
                isLoading = true;
                destinationManager.getPlaceTrips(type, id, nextStart, pageSize,
                        loadMoreType, listener);
            }
        });
    }

    private void openTrip(NetTrip netTrip) {
        // Version 1 opens BrowseTripActivity with the numeric id, a slide-in transition and a
        // TCAgent event. Version 2 opens SpotDisplaysFragmentActivity with the id as text, and
        // exceptions are only printed. Any other version opens nothing.
        if (1 == netTrip.getVersion()) {
            Intent intent = new Intent();
            intent.setClass(activity, BrowseTripActivity.class);
            intent.putExtra("tripId", netTrip.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
            TCAgent.onEvent(activity, getString(R.string.talking_data_browse_trip),
                    getString(R.string.talking_data_from_explore_trip));
        } else if (2 == netTrip.getVersion()) {
            try {
                SpotDisplaysFragmentActivity.launch(this, String.valueOf(netTrip.getId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("nextStart", nextStart);
    }

    @Override
    public void onStop() {

        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the activity weakly and drops a message once it is gone, although the branches then
     * read the outer instance's fields directly.
     */
    private class MyHandler extends Handler {

        private final WeakReference<ExploreTripsFragment> activityRef;

        public MyHandler(ExploreTripsFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ExploreTripsFragment synchronousActivity = activityRef.get();
            if (synchronousActivity == null) {
                return;
            }

            // A refresh replaces the whole list. For example, an empty page hides the list and
            // shows the empty image. A null page leaves the list showing with no rows and sets
            // nextStart to 0. The loading animation is stopped whether or not the request
            // succeeded.
            if (msg.arg1 == refreshType) {
                if (msg.arg2 == 1) {
                    NetTrips netTrips = (NetTrips) msg.obj;
                    List<NetTrip> netTripList = null;
                    if (netTrips != null) {
                        netTripList = netTrips.netTrips;
                    }
                    if (netTripList != null && netTripList.size() == 0) {
                        tripList.setVisibility(View.GONE);
                        noContentView.setVisibility(View.VISIBLE);
                    } else {
                        tripList.setVisibility(View.VISIBLE);
                        noContentView.setVisibility(View.GONE);
                    }
                    nextStart = netTrips != null ? netTrips.nextStart : 0;
                    if (nextStart == 0) {
                        tripList.setPullLoadEnable(false);
                    } else {
                        tripList.setPullLoadEnable(true);
                    }
                    tripsAdapter.trips = netTripList;
                    tripsAdapter.notifyDataSetChanged();
                } else if (null != msg.obj) {
                    Utility.showToastMessage(activity, msg.obj.toString());
                }
                loadAnimation.stopAnimation();
                loadAnimation.setVisibility(View.GONE);
            }

            // Load-more appends the new page to the current list, taking nextStart from the reply.
            // The footer is stopped and isLoading cleared even on failure, so the user can pull
            // again.
            if (msg.arg1 == loadMoreType) {
                if (msg.arg2 == 1) {
                    NetTrips netTrips = (NetTrips) msg.obj;
                    nextStart = netTrips.nextStart;
                    if (nextStart == 0) {
                        tripList.setPullLoadEnable(false);
                    } else {
                        tripList.setPullLoadEnable(true);
                    }
                    if (tripsAdapter.trips == null) {
                        tripsAdapter.trips = netTrips.netTrips;
                    } else {
                        // addAll grows the list that an earlier reply supplied, in place, rather
                        // than a copy.
                        tripsAdapter.trips.addAll(netTrips.netTrips);
                    }
                    tripsAdapter.notifyDataSetChanged();
                } else if (null != msg.obj) {
                    Utility.showToastMessage(activity, msg.obj.toString());
                }
                tripList.stopLoadMore();
                isLoading = false;
            }
        }
    }

    private HttpTask.EventListener listener = new HttpTask.EventListener() {

        @Override
        public void onStart(int taskId) {
        }

        @Override
        public void onReturnValues(String result, int taskId, int errorCode) {

            // On errorCode 0, a noStatus message is sent first, and a fresh Message is then
            // created because a sent Message must not be reused.
            Message msg = new Message();
            if (errorCode == 0) {
                msg.arg1 = noStatus;
                handler.sendMessage(msg);
                msg = new Message();
            }

            msg.arg1 = taskId;

            // Only known task ids are parsed. Status 0 gives arg2 1 with the parsed page. Any
            // other status gives arg2 0 and, if present, the server message as obj. A
            // JSONException leaves arg2 0 and obj null, so the handler ends the loading state
            // without a toast.
            if (taskId == refreshType || taskId == loadMoreType) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");
                    if (status == 0) {
                        msg.arg2 = 1;
                        NetTrips netTrips = BeanFactory.parseTripsPage(jsonObject
                                .optString("data"));
                        msg.obj = netTrips;
                    } else {
                        msg.arg2 = 0;
                        if (!TextUtils.isEmpty(message)) {
                            msg.obj = message;
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
            // Sent in every case, so the handler always gets a reply for the request and can clear
            // its loading state.
            handler.sendMessage(msg);

        }

        @Override
        public void onReturnBytes(byte[] values, int taskId, int errorCode) {

        }

    };

    private class ShowTripsAdapter extends BaseAdapter {

        public List<NetTrip> trips;
        private ViewHolder holder;
        private final String sourceTag = "pb";
        private int basePaddingTop;
        private int basePaddingLeft;
        private int basePaddingRight;
        private int basePaddingBottom;
        private int coverHeight;
        private int coverWidth;

        /**
         * Cover size for every row. For example, with widthPixels 1080 and a marginActivity of
         * 16px, coverHeight is (1080 - 32) * 0.4137 = 433.56, truncated to 433. coverWidth is the
         * screen width minus 30dp and is only used as the decode size.
         */
        public ShowTripsAdapter() {
            super();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            coverHeight = (int) ((dm.widthPixels - getResources().getDimensionPixelSize(R.dimen.marginActivity) * 2) * 0.4137);
            coverWidth = DisplayUtils.getScreenWidth(getApplicationContext()) - Utility.dipToPx(getApplicationContext(), 30);
        }

        @Override
        public int getCount() {
            if (trips != null) {
                return trips.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return trips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated and its three cover layers set to coverHeight. Base paddings
            // are read from the first inflated row, and read again only while basePaddingTop is
            // still 0.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.spot_trips_item_listview, null);
                holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
                holder.shadeImage = (ImageView) convertView.findViewById(R.id.ivShade);
                holder.leftShadeImage = (ImageView) convertView.findViewById(R.id.ivLeftShade);
                holder.nameText = (TextView) convertView.findViewById(R.id.tvTripName);
                holder.dateText = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tracksCountText = (TextView) convertView.findViewById(R.id.tvTracksCount);
                holder.likeCountText = (TextView) convertView.findViewById(R.id.tvLikeCount);
                holder.viewCountText = (TextView) convertView.findViewById(R.id.tvViewCount);
                holder.commentCountText = (TextView) convertView.findViewById(R.id.tvCommentCount);
                holder.coverImage.getLayoutParams().height = coverHeight;
                holder.shadeImage.getLayoutParams().height = coverHeight;
                holder.leftShadeImage.getLayoutParams().height = coverHeight;
                convertView.setTag(holder);
                if (basePaddingTop == 0) {
                    basePaddingLeft = convertView.getPaddingLeft();
                    basePaddingRight = convertView.getPaddingRight();
                    basePaddingTop = convertView.getPaddingTop();
                    basePaddingBottom = convertView.getPaddingBottom();
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Padding is set on every call because rows are recycled. Row 0 gets a top of
            // basePaddingTop * 2 - paddingTop, so a base of 10 with paddingTop 4 gives 16. The
            // last row gets a doubled bottom only when nextStart is 0. All other rows get the base
            // values.
            if (position == 0) {
                convertView.setPadding(basePaddingLeft, basePaddingTop * 2 - paddingTop, basePaddingRight, basePaddingBottom);
            } else if (nextStart == 0 && position == trips.size() - 1) {
                convertView.setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom * 2);
            } else {
                convertView.setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom);
            }
            NetTrip netTrip = trips.get(position);

            holder.likeCountText.setText(getString(R.string.tv_trip_collect_count, netTrip.recommendations));
            // The second count depends on the trip version: version 1 shows wayPoint, version 2
            // shows spot count, and any other version shows blank; empty view and comment counts
            // show as "0".
            if (1 == netTrip.getVersion()) {
                holder.tracksCountText.setText(getString(R.string.tv_trip_track_count, netTrip.wayPoint));
            } else if (2 == netTrip.getVersion()) {
                holder.tracksCountText.setText(getString(R.string.tv_spot_count, netTrip.getSpot_count()));
            } else {
                holder.tracksCountText.setText("");
            }
            holder.viewCountText.setText(getString(R.string.view, TextUtils.isEmpty(netTrip.getViewCount()) ? "0" : netTrip.getViewCount()));
            holder.commentCountText.setText(new StringBuilder().append(TextUtils.isEmpty(netTrip.getCommentCount()) ? "0" : netTrip.getCommentCount()).append(getString(R.string.tv_comment)).toString());

            holder.dateText.setText(Utility.formatDotDate(netTrip.dateAdded));
            holder.nameText.setText(netTrip.name);

            holder.coverImage.setTag(position);

            // A missing cover URL clears the image so a recycled row does not keep the previous
            // trip's cover.
            if (!TextUtils.isEmpty(netTrip.coverImage640)) {
                FrescoManager.loadUrl(netTrip.coverImage640)
                        .resize(coverWidth, coverHeight)
                        .into(holder.coverImage);
            } else {
                holder.coverImage.setImageURI((Uri) null);
            }

            return convertView;
        }

        /**
         * Caches one row's child views in the row's tag so findViewById runs only when a row is
         * inflated.
         */
        private class ViewHolder {
            public SimpleDraweeView coverImage;
            public ImageView shadeImage;
            public ImageView leftShadeImage;
            public TextView nameText;
            public TextView dateText;
            public TextView tracksCountText;
            public TextView likeCountText;
            public TextView viewCountText;
            public TextView commentCountText;
        }
    }
}
