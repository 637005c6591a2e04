/*
 * Shows a paged list of trips tied to one point of interest and opens the matching viewer when a
 * trip, photo or avatar is tapped. newInstance stores the type and id as arguments, onCreate reads
 * them back, and onCreateView requests the first page through loadTrips. Each reply is posted to
 * the main-thread handler, parsed by parseTrips and appended to MyAdapter, and nextStart carries
 * the paging cursor from one request to the next. MyAdapter builds each row from a Trip, with a
 * strip of photos sized from their stored dimensions. Tapping a trip photo records tripName,
 * tripId and trackId in fields, then openTripBrowser fetches that trip's waypoints and starts
 * BrowseModeActivity, while the clickable flag holds off further photo taps until the reply
 * arrives.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.Utility;
import com.oblarel.view.DestinationPoiDetailActivity.Trip;
import com.oblarel.view.DestinationPoiDetailActivity.Waypoints;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetailsTirpFragment extends BaseFragment {
    private NetTripManager tripManager;
    private String poiId;
    private String poiType;

    private NetDestinationManager destinationManager;
    /**
     * Paging cursor sent with each request. It starts at "0", is replaced by the reply's
     * next_start, and becomes null once the reply gives the string "null", which also turns
     * load-more off.
     */
    private String nextStart = "0";
    private MyAdapter adapter;
    private DropDownListView tripListView;
    /**
     * Created in onCreate on the main thread, so the runnables posted to it touch views on that
     * thread whichever thread the network callbacks arrive on.
     */
    private Handler handler;
    private LoadAnimationView loadAnimationView;
    /**
     * tripId, trackId and tripName are filled in by a trip photo tap and read later by
     * openTripBrowser to build its intent, so they describe the most recently tapped photo.
     */
    private long tripId ;
    private long trackId ;
    private String tripName ;

    /**
     * Set by onLoadMore and cleared when a page reply is handled, so repeated load-more callbacks
     * start only one request at a time.
     */
    private boolean loading = false;
    /**
     * Set to false by a trip photo tap and back to true when openTripBrowser gets a reply, so one
     * waypoint request runs at a time.
     */
    private boolean clickable = true;

    /**
     * Needs an arguments Bundle holding "type" and "id", such as the one newInstance sets; without
     * one, getArguments returns null and the reads below throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        poiType = bundle.getString("type");
        poiId = bundle.getString("id");
        handler = new Handler();
        // The adapter is created here rather than in onCreateView, so loaded rows survive when the
        // view is rebuilt, and the rebuilt list shows what was already loaded.
        adapter = new MyAdapter(getActivity());
        tripManager = new NetTripManager(getActivity());
        destinationManager = new NetDestinationManager(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.destination_poi_details_trip_fragment, container, false);
        tripListView = (DropDownListView) fragment.findViewById(R.id.lv_trips);
        // Pull-to-refresh stays off; parseTrips turns load-more on only after a page reports a
        // further next_start.
        tripListView.setPullRefreshEnable(false);
        tripListView.setPullLoadEnable(false);
        tripListView.setXListViewListener(listViewListener);
        tripListView.setAdapter(adapter);
        loadAnimationView = (LoadAnimationView) fragment.findViewById(R.id.loadanimation);
        // The next page is requested when the view is built, unless the last one is already
        // loaded, without setting the loading flag.
        if (nextStart != null) {
            loadTrips();
        } else {
            hideLoadAnimation();
        }
        return fragment;
    }


    /**
     * Only load-more does anything; onRefresh is empty, in line with the refresh gesture disabled
     * in onCreateView.
     */
    private DropDownListView.IXListViewListener listViewListener = new DropDownListView.IXListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            if (loading) {
                return;
            }
            loading = true;
            loadTrips();
        }
    };

    /**
     * Requests the page that starts at nextStart for poiId. On the main thread the reply then
     * hides the spinner and either shows a network error (code 0) or, for code 200, parses the
     * body; other codes only hide the spinner.
     */
    private void loadTrips() {
        destinationManager.getPoiTrips(poiId, nextStart, 5, 100, new HttpTask.EventListener() {
            @Override
            public void onReturnValues(final String content, final int id, final int code) {
                // The reply is dropped once the fragment is detached, because the posted work
                // needs getActivity and the views.
                if (getActivity() == null || !isAdded()) {
                    return ;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared only once this page is handled, so another load begins after
                        // nextStart is updated.
                        loading = false;
                        hideLoadAnimation();
                        if (code == 0) {
                            // Ends the list's load-more state. nextStart is left unchanged, so the
                            // next load asks for the same page again.
                            tripListView.stopLoadMore();
                            Utility.showToast(getActivity(), R.string.toast_error_network);
                        } else {
                            hideLoadAnimation();
                            if (code == 200) {
                                parseTrips(content);
                            }
                        }
                    }
                });
            }

            @Override
            public void onStart(int id) {

            }

            @Override
            public void onReturnBytes(byte[] arrValues, int id, int code) {

            }
        });
    }

    private void hideLoadAnimation() {
        loadAnimationView.stopLoading();
        loadAnimationView.setVisibility(View.GONE);
    }

    /**
     * Shown by a trip photo tap; the matching hide runs in the reply handling of openTripBrowser.
     */
    private void showLoadAnimation() {
        loadAnimationView.startLoading();
        loadAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects {"status":0,"data":{"trips":[...],"next_start":...}}. Any other status, a missing
     * data or trips, or malformed JSON leaves the list and nextStart unchanged, and in the last
     * case only the stack trace is printed. Each trip element reaches the Trip constructor as its
     * JSON text.
     */
    private void parseTrips(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.optInt("status");
            if (status == 0) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    JSONArray jsonArray = data.optJSONArray("trips");
                    if (jsonArray == null)
                        return;
                    List<Trip> tripList = new ArrayList<Trip>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonTrips = jsonArray.optJSONObject(i);
                        DestinationPoiDetailActivity.Trip trip = new DestinationPoiDetailActivity.Trip(jsonTrips.toString());
                        tripList.add(trip);
                    }
                    // optString gives "" when next_start is absent and "null" when it is JSON
                    // null. Only the string "null" ends paging, so an empty value is kept and sent
                    // as the next cursor.
                    String next = data.optString("next_start");
                    // Appends rather than replaces, so pages pile up in the order their replies
                    // arrive.
                    adapter.setItems(tripList);
                    if ("null".equals(next)) {
                        tripListView.setPullLoadEnable(false);
                        nextStart = null;
                    } else {
                        tripListView.setPullLoadEnable(true);
                        nextStart = next;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate reads "type" and "id" back from these arguments. The framework keeps an arguments
     * Bundle when it recreates a fragment, so the values survive that.
     */
    public static PoiDetailsTirpFragment newInstance(final String type, final String id) {
        PoiDetailsTirpFragment fragment = new PoiDetailsTirpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Holds every trip loaded so far and binds each one to a row. Rows are reused, so getView
     * resets the text, visibility, listeners, avatar and photo strip on every call, not only when
     * a row is inflated.
     */
    class MyAdapter extends BaseAdapter {
        private List<Trip> trips = new ArrayList<Trip>();
        private Drawable douhaoDrawable = null;
        private int avatarSize;

        public MyAdapter(Context context) {
            // Avatar size of 40 dp converted to pixels, used as the resize target for each
            // circular avatar.
            this.avatarSize = Utility.dipToPx(context, 40.0F);
            douhaoDrawable = getResources().getDrawable(R.drawable.im_poi_details_douhao);
            // A drawable needs bounds before it can be drawn inside text, so it gets its intrinsic
            // size once here and is shared by every row.
            douhaoDrawable.setBounds(0, 0, douhaoDrawable.getIntrinsicWidth(),
                    douhaoDrawable.getIntrinsicHeight());
        }

        public void setItems(List<Trip> trips) {
            this.trips.addAll(trips);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return trips.size();
        }

        @Override
        public Object getItem(int position) {
            return getTrip(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id. Because setItems only appends, a row that is already
            // there keeps its position.
            return position;
        }

        public Trip getTrip(int position) {
            return trips.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;

            if (convertView == null) {
                holderView = new HolderView();
                convertView = View.inflate(getActivity(), R.layout.destination_poi_details_fragment_item, null);
                holderView.photoLayout = (LinearLayout) convertView.findViewById(R.id.ll_trips);
                holderView.tripNameView = (TextView) convertView.findViewById(R.id.tv_trip_name);
                holderView.contentView = (TextView) convertView.findViewById(R.id.tv_trip_content);
                holderView.userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holderView.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.ivAvatars);
                holderView.dateView = (TextView) convertView.findViewById(R.id.tv_data_time);
                // LinkMovementMethod lets link spans in the content text respond to taps.
                holderView.contentView.setMovementMethod(LinkMovementMethod
                                .getInstance()
                );
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            final Trip trip = trips.get(position);

            holderView.userNameView.setText(trip.getUser().name);
            holderView.tripNameView.setText("@ " + trip.getName());
            // Empty content hides the view and clears any old text left from a reused row.
            if (!TextUtils.isEmpty(trip.getTripText())) {
                holderView.contentView.setVisibility(View.VISIBLE);
                Utility.ellipsizeTextWithIcon(getActivity(), holderView.contentView,
                        trip.getTripText(), 5, douhaoDrawable);
            } else {
                holderView.contentView.setText("");
                holderView.contentView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(trip.getDatetime())) {
                holderView.dateView.setText(trip.getDatetime());
            } else {
                holderView.dateView.setText("");
            }
            // Listeners are replaced on every bind, so a reused row opens its current trip and not
            // the one it showed before. Each closure captures the final trip local.
            holderView.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTrip(trip);
                }
            });
            holderView.tripNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTrip(trip);
                }
            });
            holderView.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetUser user = trip.getUser();
                    startUserInfo(user);
                }
            });
            String userAvatarUrl = trip.getUser().avatarLarger;
            if (!TextUtils.isEmpty(userAvatarUrl)) {
                FrescoManager
                        .load(userAvatarUrl)
                        .resize(avatarSize, avatarSize)
                        .setCircle(true)
                        .into(holderView.avatarView);
            } else {
                // Clearing the controller stops a reused row from showing the previous user's
                // avatar.
                holderView.avatarView.setController(null);
            }
            bindPhotos(holderView.photoLayout, trip);
            return convertView;
        }

        /**
         * Version 1 trips open BrowseTripActivity by trip id. Version 2 opens the spot viewer only
         * when the trip carries a spot. Any other version, or version 2 without a spot, does
         * nothing on tap.
         */
        private void openTrip(Trip trip) {
            if (1 == trip.getVersion()) {
                Intent tripIntent = new Intent();
                tripIntent.setClass(getActivity(), BrowseTripActivity.class);
                tripIntent.putExtra("tripId", trip.getId());
                startActivity(tripIntent);
            } else if (2 == trip.getVersion() && null != trip.getSpot()) {
                SpotDisplaysFragmentActivity.launchWithSpot(getActivity(), "" + trip.getId(), trip.getSpot().getSpotId());
            }
        }

        class HolderView {
            TextView tripNameView;
            TextView contentView;
            TextView userNameView;
            TextView dateView;
            LinearLayout photoLayout;
            SimpleDraweeView avatarView;
        }

        /**
         * Picks the photo strip by the same version numbers that openTrip uses.
         */
        private void bindPhotos(LinearLayout photosLayout, final Trip trip) {
            int tripVersion = trip.getVersion();
            if (1 == tripVersion) {
                bindTripPhotos(photosLayout, trip);
            } else if (2 == tripVersion) {
                bindSpotPhotos(photosLayout, trip);
            }
        }

        /**
         * Rebuilds the strip from the trip's waypoints. Each one gets a fixed-height view whose
         * width keeps the photo's aspect ratio, and only waypoints with a photo URL are attached,
         * so a trip with no photos hides the strip.
         */
        private void bindTripPhotos(LinearLayout photosLayout, final Trip trip) {
            List<Waypoints> waypoints = trip.getWaypoints();
            photosLayout.removeAllViews();
            int heightPixels = Utility.dipToPx(getActivity(), 120.0F);
            int margin = Utility.dipToPx(getActivity(), 5.0F);
            int width = 1;

            for (int i = 0; i < waypoints.size(); i ++) {
                final Waypoints waypoint = waypoints.get(i);
                if (waypoint.height != 0) {
                    // The multiplication comes before the division, which keeps integer precision:
                    // with heightPixels 360 and an 800x600 photo, 360*800/600 = 480 px. When
                    // height is 0, the width from the previous waypoint is used again, or 1 for
                    // the first.
                    width = heightPixels * (int) (float) waypoint.width / waypoint.height;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, heightPixels);
                params.rightMargin = margin;
                // A view is built for every waypoint but attached only when the waypoint has a
                // photo URL, so waypoints without one leave no gap.
                SimpleDraweeView photoView = new SimpleDraweeView(getActivity());
                GenericDraweeHierarchy hierarchy = photoView.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.featured_photo);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                photoView.setLayoutParams(params);

                // Copies this waypoint's ids into the fragment fields before the request, because
                // openTripBrowser reads those fields and takes no parameters. clickable stops
                // other taps from overwriting them until the reply arrives.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (clickable) {
                                tripName = trip.getName();
                                tripId = waypoint.getTripId();
                                trackId = waypoint.getId();
                                clickable = false;
                                showLoadAnimation();
                                openTripBrowser();
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                });
                String photoUrl = waypoint.getPhoto();
                if (!TextUtils.isEmpty(photoUrl)) {
                    photosLayout.addView(photoView);
                    FrescoManager
                            .load(photoUrl)
                            .resize(width, heightPixels)
                            .setFadeIn(false)
                            .into(photoView);
                }
            }

            if (photosLayout.getChildCount() == 0) {
                photosLayout.setVisibility(View.GONE);
            } else {
                photosLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Follows the same layout rules as bindTripPhotos but uses the spot details of a version 2
         * trip. Every photo opens the spot viewer for the trip and spot as a whole, not for a
         * single detail.
         */
        private void bindSpotPhotos(LinearLayout photosLayout, final Trip trip) {
            photosLayout.removeAllViews();
            final SpotList spotList = trip.getSpot();
            if (null != spotList) {
                List<SpotDetail> spotDetailList = spotList.getDetailList();
                if (null != spotDetailList) {
                    int heightPixels = Utility.dipToPx(getActivity(), 120.0F);
                    int margin = Utility.dipToPx(getActivity(), 5.0F);
                    int width = 1;

                    for (int i = 0; i < spotDetailList.size(); i ++) {
                        SpotDetail detail = spotDetailList.get(i);
                        if (detail.getPhotoHeight() != 0) {
                            width = heightPixels * (int) (float) detail.getPhotoWidth() / detail.getPhotoHeight();
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, heightPixels);
                        params.rightMargin = margin;
                        SimpleDraweeView photoView = new SimpleDraweeView(getActivity());
                        GenericDraweeHierarchy hierarchy = photoView.getHierarchy();
                        hierarchy.setPlaceholderImage(R.drawable.featured_photo);
                        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        photoView.setLayoutParams(params);

                        photoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SpotDisplaysFragmentActivity.launchWithSpot(getActivity(), ""+trip.getId(), spotList.getSpotId());
                            }
                        });
                        String photoUrl = detail.getPhoto();
                        if (!TextUtils.isEmpty(photoUrl)) {
                            photosLayout.addView(photoView);
                            FrescoManager
                                    .load(photoUrl)
                                    .resize(width, heightPixels)
                                    .setFadeIn(false)
                                    .into(photoView);
                        }

                        // Stops after index 4, so at most the first five details are looked at. A
                        // detail without a photo still takes one of those slots, so fewer than
                        // five photos may show.
                        if (4 == i){
                            break;
                        }
                    }
                }
            }

            if (photosLayout.getChildCount() == 0) {
                photosLayout.setVisibility(View.GONE);
            } else {
                photosLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    // 点击后的头像跳转到个人信息界面
    public void startUserInfo(NetUser user) {
        // A trip with no user is ignored; otherwise the profile opens by user id.
        if (null != user) {
            UserInfoActivity.startForUser(getActivity(), user.id);
        }
    }

    /**
     * 打开浏览模式
     */
    private void openTripBrowser() {
        // Fetches the waypoints of the trip whose photo was tapped. Any reply that arrives while
        // the fragment is attached sets clickable back to true, and each code branch then hides
        // the spinner.
        tripManager.getWaypoints(tripId, 101,new HttpTask.EventListener() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onReturnValues(String content, int id, final int code) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // Set before the code checks, so a failed or unexpected reply still lets photo
                // taps work again.
                clickable = true;
                if (code == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Utility.showToast(getActivity(),R.string.toast_error_network);
                            hideLoadAnimation();
                        }
                    });
                } else if (code == 200) {
                    // The parsed waypoints are handed over through this static field. The intent
                    // carries only the name and ids captured from the tapped photo.
                    BrowseModeActivity.wayPoints = BeanFactory.parseWayPoints(content);
                    Intent intent = new Intent();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        intent.setClass(getActivity(), BrowseModeActivity.class);
                        intent.putExtra("isSinger", false);
                        intent.putExtra("is_can_go_trip", true);
                        intent.putExtra("tripName", tripName);
                        intent.putExtra("tripId", tripId);
                        intent.putExtra("trackId", trackId);
                        startActivityForResult(intent, 111);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadAnimation();
                            }
                        });
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadAnimation();
                        }
                    });
                }
            }

            @Override
            public void onReturnBytes(byte[] arrValues, int id, int code) {

            }
        });
    }
}
