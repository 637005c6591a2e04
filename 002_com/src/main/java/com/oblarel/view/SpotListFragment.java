/*
 * Shows a paged list of nearby sites for one destination and location, with pull-to-refresh,
 * load-more and a per-row "been to" toggle. All requests share eventListener, which turns each
 * response into a Message with arg1 set to the request mark and arg2 set to a success flag. It
 * posts that message to handler, which updates the list view and the inner adapter. Mark 0
 * replaces the data, mark 1 appends to it, and messages with any other mark match no branch. The
 * adapter, hasMore and refreshTime are kept on the fragment, so a recreated view reuses the loaded
 * data without fetching again.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetPoiManager;
import com.oblarel.net.bean.NetSite;
import com.oblarel.net.bean.NetSites;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.text.NumberFormat;
import java.util.List;

public class SpotListFragment extends BaseFragment {
    private Activity mActivity;
    /**
     * Set only by newInstance and passed unchanged to every nearby query.
     */
    private double latitude, longitude;
    private NetPoiManager poiManager;
    private int screenWidth; // 手机宽度
    private DropDownListView listView;
    private LoadAnimationView loadAnimationView;
    private UserCenter userCenter;
    private SpotListAdapter adapter;
    private int destinationId;// 目的地id号

    private final int visitedState = 2;// 已去过状态
    /**
     * Messages carrying mark 3 or visitedState reach handler but match none of its branches.
     */
    private final int removeVisitedCode = 3;
    private final int notVisitedState = 0;// 非去过状态
    private final int onWaypointState = 1;// 在路书中状态
    private NetDestinationManager destinationManager;
    private View.OnClickListener visitedClickListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // A user id of -1 opens LoginActivity and leaves the site unchanged.
            if (userCenter.getUserId() == -1) {
                Intent i = new Intent();
                i.setClass(mActivity, LoginActivity.class);
                startActivity(i);
                return;
            }
            if (requesting)
                return;
            // getView stored the row position on this view under tagKey, and this one listener is
            // shared by all rows.
            int po = (Integer) v
                    .getTag(adapter.tagKey);
            NetSite site = adapter.sites.get(po);
            // 状态0变2(添加为去过)，2变0(删除去过)，1什么也不变
            switch (site.hasBeenTo) {
                case notVisitedState:
                    // The site is changed locally before the request, and the toast does not wait
                    // for the response. For example, a count of 5 becomes 6 and state 0 becomes 2.
                    site.visitedCount++;
                    site.hasBeenTo = visitedState;
                    destinationManager.markHaveBeenTo(site.type, site.id,
                            visitedState, eventListener);
                    showToast(getString(R.string.toast_add_have_been_to_success, site.name));
                    break;
                case onWaypointState:
                    // 如果在路书中就不可以取消去过，没有操作
                    showToast(R.string.toast_have_your_waypoint_on_here);
                    break;
                case visitedState:
                    // Undoing a visit reverses the same fields, so 6 goes back to 5 and state 2
                    // returns to 0.
                    site.visitedCount--;
                    site.hasBeenTo = notVisitedState;
                    //标记不去过
                    destinationManager.getHaveBeenTo(site.type, site.id, removeVisitedCode, eventListener);
                    showToast(getString(R.string.toast_remove_have_been_to_success, site.name));
                    break;
                default:
                    break;
            }
            // Redraws at once so the new count shows before any response arrives.
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Cached with refreshTime so onCreateView can restore the footer and the refresh label when
     * the view is rebuilt.
     */
    private boolean hasMore;// 下面是否还有更多
    private boolean requesting;
    private NetSite selectedSite;// 列表选择的site
    private String refreshTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Reads the current display size in pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        poiManager = new NetPoiManager(mActivity);
        userCenter = UserCenter.getInstance(mActivity);
        destinationManager = new NetDestinationManager(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.spot_list_fragment,
                container, false);
        listView = (DropDownListView) view
                .findViewById(R.id.lvSpots);
        loadAnimationView = (LoadAnimationView) view
                .findViewById(R.id.loadAnimationView);
        // The adapter is null only on the first view creation, and only then is the first page of
        // 20 requested. The trailing 0 matches handler's refresh branch.
        if (adapter == null) {
            adapter = new SpotListAdapter();
            poiManager.getNearbyPoisByCategory(destinationId, latitude, longitude, 0, 20, 0, eventListener);// 获取数据
        } else {
            // The data is already loaded, so the loader is hidden and the list state is restored
            // from the cached fields.
            listView.setVisibility(View.VISIBLE);
            loadAnimationView.setVisibility(View.GONE);
            listView.setRefreshTime(refreshTime);
            listView.setPullLoadEnable(hasMore);
        }
        listView.setAdapter(adapter);

        setupListeners();
        return view;
    }

    private void setupListeners() {
        listView
                .setXListViewListener(new DropDownListView.IXListViewListener() {

                    @Override
                    public void onRefresh() {
                        poiManager
                                .getNearbyPoisByCategory(destinationId, latitude, longitude, 0, 20, 0,
                                        eventListener);// 下拉刷新则从头开始
                    }

                    @Override
                    public void onLoadMore() {
                        // The offset is the number of rows already held; with 40 sites loaded, the
                        // next 20 are requested from 40. The trailing 1 matches handler's append
                        // branch.
                        poiManager
                                .getNearbyPoisByCategory(destinationId, latitude, longitude, adapter.sites.size(), 20, 1,
                                        eventListener);// 上拉刷新就接着往后加载
                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (adapter == null || adapter.sites == null)
                    return;
                // 获取对应position的NetSite
                selectedSite = adapter.sites.get(position - 1);
                Intent mIntent = new Intent();
                mIntent.setClass(mActivity, DestinationPoiDetailActivity.class);
                mIntent.putExtra("id", selectedSite.id);
                mIntent.putExtra("type", selectedSite.type);
                startActivity(mIntent);
            }
        });
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A network error only shows a toast, and the list and refresh indicator are left as
            // they are.
            if (msg.arg1 == -1) {// 网络错误
                Utility.showToast((Context) mActivity, R.string.toast_error_network);
            } else if (msg.arg1 == 0) { // 刷新数据
                // arg2 is 1 only for a 200 response, so a failed refresh changes nothing.
                if (msg.arg2 == 1) {
                    NetSites nearbyPlaces = (NetSites) msg.obj;
                    // View updates depend on isAdded(), but the adapter data below is replaced either
                    // way.
                    if (isAdded()) {
                        loadAnimationView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);// 设置可见
                        hasMore = nearbyPlaces.hasMore;
                        listView.setPullLoadEnable(nearbyPlaces.hasMore);
                        listView.stopRefresh();// 停止刷新
                        refreshTime = Utility.formatDateTime(System.currentTimeMillis());
                        listView.setRefreshTime(refreshTime);
                    }
                    adapter.sites = nearbyPlaces.netSites;
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.arg1 == 1) { // 加载更多
                NetSites nearbyPlaces = (NetSites) msg.obj;
                // A null obj means the response was not a parsed 200, and the method returns
                // before touching the footer.
                if (nearbyPlaces == null)
                    return;
                hasMore = nearbyPlaces.hasMore;
                if (isAdded() && listView != null) {
                    listView.setPullLoadEnable(nearbyPlaces.hasMore);
                    listView.stopLoadMore();
                }
                if (adapter != null && adapter.sites != null) {
                    // Appends in place to the list the adapter already holds.
                    adapter.sites.addAll(nearbyPlaces.netSites);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Only string responses matter; the start and byte callbacks do nothing.
     */
    HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int mark) {
        }

        @Override
        public void onReturnBytes(byte[] bytes, int mark, int returnCode
        ) {
        }

        @Override
        public void onReturnValues(String values, int mark, int returnCode
        ) {
            Message msg = new Message();
            // A returnCode of 0 sends its own error message first. A fresh Message is then needed
            // because one that has been sent cannot be sent again.
            if (returnCode == 0) {// 网络异常
                msg.arg1 = -1;
                handler.sendMessage(msg);
                msg = new Message();
            }
            Logger.d("debug", "NearByFragment requestCode = " + mark + "; returnCode = " + returnCode
                    + "; values = " + values);
            // The mark comes back as arg1. For example, a load-more answered with 200 gives arg1
            // 1, arg2 1 and the parsed NetSites in obj.
            msg.arg1 = mark;
            if (returnCode == 200) {
                msg.arg2 = 1;
                // Every 200 response is parsed as NetSites, including the responses to the visit
                // requests.
                msg.obj = BeanFactory.parseNetSites(values);
            } else
                msg.arg2 = 0;
            if (mark == visitedState || mark == removeVisitedCode) {
                if (returnCode == 200) {
                    msg.arg2 = 1;
                } else
                    msg.arg2 = 0;
            }
            handler.sendMessage(msg);
        }
    };

    /**
     * The coordinates and destination are written straight into fields before the fragment is
     * attached.
     */
    public static SpotListFragment newInstance(double latitude, double longitude, int destinationId) {
        SpotListFragment curFragment = new SpotListFragment();
        curFragment.latitude = latitude;
        curFragment.longitude = longitude;
        curFragment.destinationId = destinationId;
        return curFragment;
    }

    /**
     * An inner class, so it uses the fragment's activity, resources, list view and click listener
     * directly.
     */
    public class SpotListAdapter extends BaseAdapter {
        /**
         * A resource id used as the tag key for storing the row position on row views.
         */
        public final int tagKey = R.id.tag_first;
        public List<NetSite> sites;
        /**
         * A single shared field that holds whichever row getView bound last.
         */
        private PlaceViewHolder placeHolder;
        /**
         * A paddingBottom of 0 means the padding has not been read yet.
         */
        private int paddingLeft, paddingRight, paddingTop, paddingBottom,
                nameMarginRight = 0;

        /**
         * getResources needs the fragment to be attached, so the adapter is only built in
         * onCreateView.
         */
        public SpotListAdapter() {
            nameMarginRight = getResources().getDimensionPixelSize(
                    R.dimen.tripNameMarginRight);
        }

        @Override
        public int getCount() {
            return sites == null ? 0 : sites.size();
        }

        /**
         * Returns no item and a fixed id; the click handlers read sites directly by index.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                placeHolder = new PlaceViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(
                        R.layout.destination_poi_item_listview, null);
                placeHolder.coverImage = (SimpleDraweeView) convertView
                        .findViewById(R.id.ivCover);
                placeHolder.nameText = (TextView) convertView
                        .findViewById(R.id.tvPoiName);
                placeHolder.beenCountText = (TextView) convertView
                        .findViewById(R.id.tvBeenCount);
                placeHolder.distanceText = (TextView) convertView
                        .findViewById(R.id.tvDistance);
                placeHolder.descriptionText = (TextView) convertView
                        .findViewById(R.id.tvDescription);
                placeHolder.ratingView = (TipsStarLinearLayout) convertView
                        .findViewById(R.id.rbPoi);
                placeHolder.tipsCountText = (TextView) convertView
                        .findViewById(R.id.tvTipsCount);
                placeHolder.recommendedIcon = (ImageView) convertView.findViewById(R.id.ivRecommended);
                placeHolder.splitLine = (TextView) convertView.findViewById(R.id.tv_split_line);
                convertView.setTag(placeHolder);
            } else {
                placeHolder = (PlaceViewHolder) convertView.getTag();
            }

            // Padding is read once, from the first row view, so that later rows can be set back to
            // the layout's left, top and right padding.
            if (paddingBottom == 0) {
                paddingLeft = convertView.getPaddingLeft();
                paddingRight = convertView.getPaddingRight();
                paddingTop = convertView.getPaddingTop();
                paddingBottom = convertView.getPaddingBottom();
            }


            // When no further page can be loaded, the last row gets a bottom padding equal to its
            // top padding. Every other row gets a bottom padding of 0; with a top of 10px, only
            // the final row ends with 10px.
            if (position == sites.size() - 1 && !listView.pullLoadEnable) {
                convertView.setPadding(paddingLeft, paddingTop, paddingRight,
                        paddingTop);
            } else {
                convertView.setPadding(paddingLeft, paddingTop, paddingRight, 0);
            }
            NetSite place = sites.get(position);

            placeHolder.nameText.setText(place.name);

            placeHolder.distanceText.setTag(tagKey, position);
            // Distance is in km. Values of 1 or more show as whole km, e.g. 3.6 gives "4". Values
            // below 1 are cut to whole metres, e.g. 0.4567 gives 456. A distance of 0 or less
            // hides these views.
            if (place.distance > 0) {
                placeHolder.splitLine.setVisibility(View.VISIBLE);
                placeHolder.splitLine.setText("/");
                placeHolder.distanceText.setVisibility(View.VISIBLE);
                if (place.distance >= 1) {
                    NumberFormat format = NumberFormat
                            .getInstance();
                    format.setMaximumFractionDigits(0);
                    String distanceString = format
                            .format(place.distance);
                    placeHolder.distanceText.setText("距我 " + distanceString + getString(R.string.tv_km));
                } else {
                    int distance_m = (int) (place.distance * 1000);
                    placeHolder.distanceText.setText("距我 " + distance_m + getString(R.string.tv_m));
                }
            } else {
                placeHolder.splitLine.setVisibility(View.GONE);
                placeHolder.distanceText.setVisibility(View.GONE);
            }

            // Stores the position that visitedClickListener reads to find this row's site.
            placeHolder.beenCountText.setTag(tagKey, position);
            placeHolder.beenCountText
                    .setOnClickListener(visitedClickListener);
            // The count is placed into a string resource that is rendered as HTML.
            placeHolder.beenCountText.setText(Html.fromHtml(getString(R.string.tv_been_count,
                    place.visitedCount)));
            // In effect, a reason that is not empty and not the text "null" comes first. If there
            // is none and there are no tips, the description is used. Otherwise the content of the
            // first tip is shown.
            if (!TextUtils.isEmpty(place.recommended_reason) &&
                    !place.recommended_reason.equals("null")) {
                placeHolder.descriptionText.setText(place.recommended_reason);
            } else if (!TextUtils.isEmpty(place.recommended_reason) &&
                    !place.recommended_reason.equals("null") ||
                    place.netTips == null || place.netTips.isEmpty()) {
                if (TextUtils.isEmpty(place.recommended_reason) ||
                        place.recommended_reason.equals("null") ||
                        place.netTips.isEmpty() && !TextUtils.isEmpty(place.description)) {
                    placeHolder.descriptionText.setText(place.description);
                }
            } else {
                placeHolder.descriptionText.setText(place.netTips.get(0).content);
            }
            // Removes the previous bind's children before setRating builds this row's stars from
            // the three drawables.
            placeHolder.ratingView.removeAllViews();
            placeHolder.ratingView.setRating(place.rating,
                    R.drawable.rb_destination_poi_item_press,
                    R.drawable.rb_destination_poi_item_half,
                    R.drawable.rb_destination_poi_item_normal);
            placeHolder.tipsCountText.setText(getString(R.string.tv_tips_count,
                    place.tipsCount));
            String coverUrl = place.coverSmall;
            if (!TextUtils.isEmpty(coverUrl)) {
                FrescoManager.load(coverUrl).placeholder(R.drawable.ic_default_img).into(placeHolder.coverImage);
            }

            // Recommended rows reserve nameMarginRight of right padding on the name while the icon
            // shows. INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            if (place.recommended) {
                placeHolder.nameText.setPadding(placeHolder.nameText.getPaddingLeft(), placeHolder.nameText.getPaddingTop(),
                        nameMarginRight, placeHolder.nameText.getPaddingBottom());
                placeHolder.recommendedIcon.setVisibility(View.VISIBLE);
            } else {
                placeHolder.nameText.setPadding(placeHolder.nameText.getPaddingLeft(), placeHolder.nameText.getPaddingTop(),
                        0, placeHolder.nameText.getPaddingBottom());
                placeHolder.recommendedIcon.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Stored as the row view's tag so that a reused view skips the findViewById lookups.
         */
        private class PlaceViewHolder {
            public SimpleDraweeView coverImage;
            public TextView nameText;
            public TextView beenCountText;
            public TextView distanceText;
            public TextView descriptionText;
            public TipsStarLinearLayout ratingView;
            public TextView tipsCountText;

            public ImageView recommendedIcon;
            public TextView splitLine;
        }
    }
}
