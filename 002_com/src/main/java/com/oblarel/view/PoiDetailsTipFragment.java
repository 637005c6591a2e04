/*
 * Fragment that lists user tips for one place, paging through them with a cursor and appending
 * each page to its adapter. newInstance packs the place fields into arguments, onCreate reads them
 * back, and onCreateView starts the first load. Each server reply is handled on the main thread
 * through a Handler and parsed into Tip objects; its next_start value decides whether load-more
 * stays enabled and becomes the next cursor. setIndex lets a caller restart from a given cursor,
 * and the resetPending flag makes the following page replace the list instead of extending it.
 * Tapping an avatar opens the author's profile, and tapping the text of the viewer's own tip opens
 * the edit screen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.utility.Utility;
import com.oblarel.view.DestinationPoiDetailActivity.DestionationPoiDetailData;
import com.oblarel.view.DestinationPoiDetailActivity.Tip;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.DropDownListView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目的地详情评论.
 * 
 */
public class PoiDetailsTipFragment extends BaseFragment {
    private DropDownListView listView;
    private LoadAnimationView loadAnimation;
    private MyAdapter adapter;
    /**
     * Cursor sent with each request; it starts at "0" and is replaced by each page's next_start or
     * by setIndex.
     */
    private String startIndex = "0";
    private String poiType;
    private NetDestinationManager destinationManager;
    private String poiId;
    /**
     * Set by onLoadMore and cleared when a reply arrives for an attached fragment, so a second
     * load-more while one is pending is ignored.
     */
    private boolean loading = false;
    private Handler handler;
    /**
     * Set by setIndex; the next setItems clears the existing tips before adding, then resets the
     * flag.
     */
    private boolean resetPending;
    private String poiCategoryType;
    private String poiName;
    private String verified;
    private UserCenter userCenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from newInstance or carry the same keys; without them getArguments
        // returns null and the reads below throw.
        Bundle arguments = getArguments();
        poiType = arguments.getString("type");
        poiId = arguments.getString("id");
        poiCategoryType = arguments.getString("poi_category_type");
        poiName = arguments.getString("name");
        verified = arguments.getString("verified");
        adapter = new MyAdapter(getActivity());
        destinationManager = new NetDestinationManager(getActivity());
        userCenter = UserCenter.getInstance(getActivity());
        // Created here on the main thread, so the runnables posted to it run on that thread and
        // can update views.
        handler = new Handler();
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
        View view = inflater.inflate(R.layout.destination_poi_details_trip_fragment, container, false);
        listView = (DropDownListView) view.findViewById(R.id.lv_trips);
        // Both pull actions start off; load-more is switched on only after a page arrives with a
        // usable next_start.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(refreshListener);
        listView.setAdapter(adapter);
        // The first page is requested right away from startIndex, which is "0" unless setIndex ran
        // earlier.
        loadTips();
        loadAnimation = (LoadAnimationView) view.findViewById(R.id.loadanimation);
        return view;
    }

    /**
     * onLoadMore fetches the next page from startIndex unless one is already loading; onRefresh
     * does nothing, and pull refresh stays disabled.
     */
    private DropDownListView.IXListViewListener refreshListener = new DropDownListView.IXListViewListener() {

        @Override
        public void onLoadMore() {
            if (loading) {
                return;
            }
            loading = true;
            loadTips();
        }

        @Override
        public void onRefresh() {

        }
    };

    /**
     * Builds the fragment with the five place fields stored as string arguments under the keys
     * that onCreate reads.
     */
    public static PoiDetailsTipFragment newInstance(String poiType, String poiId,String poiCategoryType,String name,String verified) {
        PoiDetailsTipFragment fragment = new PoiDetailsTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", poiType);
        bundle.putString("id", poiId);
        bundle.putString("poi_category_type", poiCategoryType);
        bundle.putString("name", name);
        bundle.putString("verified", verified);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets the cursor for the next loadTips call and marks the list to be replaced, not extended,
     * when that page arrives.
     */
    public void setIndex(String index) {
        startIndex = index;
        resetPending = true;
    }

    /**
     * Requests one page starting at startIndex; it returns without a request if onCreate has not
     * yet created the manager.
     */
    public void loadTips() {
        if (destinationManager == null) {
            return;
        }
        destinationManager.getPlaceTips(poiType, poiId, startIndex, "20", 2,
                new HttpTask.EventListener() {

                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onReturnValues(final String result, int taskId, final int resultCode) {
                        // Replies that arrive after the fragment has left its activity are dropped
                        // before any view is touched.
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        loading = false;
                        // The UI work is posted to the Handler made in onCreate, so it runs on the
                        // main thread whichever thread delivers the reply.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                hideLoading();
                                // resultCode 0 is treated as a network failure: a toast is shown
                                // and the load-more footer is stopped. Codes other than 0 and 200
                                // hide the loading animation and stop the load-more footer.
                                if (resultCode == 0) {
                                    Utility.showToast((Context) getActivity(), R.string.toast_error_network);
                                    listView.stopLoadMore();
                                } else if (resultCode == 200) {
                                    parseTips(result);
                                } else {
                                    listView.stopLoadMore();
                                }
                            }
                        });
                    }

                    @Override
                    public void onReturnBytes(byte[] result, int taskId, int resultCode) {

                    }
                });

    }

    /**
     * Stops and hides the load animation; it runs for every reply and again after a page has been
     * parsed.
     */
    private void hideLoading() {
        loadAnimation.stopAnimation();
        loadAnimation.setVisibility(View.GONE);
    }

    /**
     * Turns one reply into Tip objects and appends them. A reply without a "tips" array changes
     * nothing, and a JSONException anywhere drops the whole page after the stack trace is printed.
     */
    private void parseTips(String result) {
        try {
            JSONObject dataObject = new JSONObject(result);
            JSONArray tipArray = dataObject.optJSONArray("tips");
            if (tipArray != null) {
                List<Tip> tips = new ArrayList<Tip>();
                for (int i = 0; i < tipArray.length(); i++) {
                    JSONObject itemObject = tipArray.optJSONObject(i);
                    // The user fields are read only when the tip carries a "user" object.
                    JSONObject userObject = itemObject.optJSONObject("user");
                    Tip tip = new Tip();
                    if (userObject != null) {
                        tip.avatarLarge = userObject.optString("avatar_l");
                        tip.avatarMedium = userObject.optString("avatar_m");
                        tip.avatarSmall = userObject.optString("avatar_s");
                        tip.userName = userObject.optString("name");
                        tip.userId = userObject.optLong("id");
                    }
                    tip.content = itemObject.optString("content");
                    tip.datetime = itemObject.optString("datetime");
                    tip.liked = itemObject.optBoolean("liked");
                    // Unlike the opt reads around it, getInt throws when liked_count is missing or
                    // not a number, which ends the parse of the whole page.
                    tip.likedCount = itemObject.getInt("liked_count");
                    tip.rating = itemObject.optDouble("rating");
                    tip.id = itemObject.optLong("id");
                    // Reads the user object again for the level, following user, experience,
                    // level_info, then value; any missing link leaves levelValue unset.
                    JSONObject userInfoObject = itemObject.optJSONObject("user");
                    if (userInfoObject != null) {
                        JSONObject expObject = userInfoObject.optJSONObject("experience");
                        if (expObject != null) {
                            JSONObject levelObject = expObject.optJSONObject("level_info");
                            if (levelObject != null) {
                                tip.levelValue = levelObject.optString("value");
                            }
                        }
                    }
                    // An optional nested place record is copied into a DestionationPoiDetailData;
                    // its location fills latitude and longitude only when present.
                    JSONObject poiObject = itemObject.optJSONObject("poi");
                    if (poiObject != null) {
                        DestionationPoiDetailData poiData = new DestionationPoiDetailData();
                        poiData.address = poiObject.optString("address");
                        poiData.description = poiObject.optString("description");
                        poiData.name = poiObject.optString("name");
                        poiData.category = poiObject.optString("category");
                        poiData.id = poiObject.optString("id");
                        poiData.type = poiObject.optString("type");
                        poiData.verified = poiObject.optString("verified");
                        poiData.nameEn = poiObject.optString("name_en");
                        poiData.fee = poiObject.optString("fee");
                        poiData.timeConsuming = poiObject.optString("time_consuming");
                        poiData.openingTime = poiObject.optString("opening_time");
                        poiData.arrivalType = poiObject.optString("arrival_type");
                        poiData.tel = poiObject.optString("tel");
                        poiData.photoCount = poiObject.optString("photo_count");
                        poiData.rating = poiObject.optDouble("rating");
                        poiData.recommendedReason = poiObject.optString("recommended_reason");
                        poiData.tipsCount = poiObject.optInt("tips_count");
                        poiData.website = poiObject.optString("website");
                        JSONObject locationObject = poiObject.optJSONObject("location");
                        if (locationObject != null) {
                            poiData.latitude = locationObject.optDouble("lat");
                            poiData.longitude = locationObject.optDouble("lng");
                        }
                        tip.poiData = poiData;
                    }

                    tips.add(tip);
                }
                String nextStart = dataObject.optString("next_start");
                hideLoading();
                // Extends the list, or replaces it when setIndex has set resetPending.
                adapter.setItems(tips);
                // A JSON null next_start comes back from optString as the text "null", and a
                // missing one as an empty string. Both end paging. Any other value becomes the
                // cursor for the next request.
                if ("null".equals(nextStart) || TextUtils.isEmpty(nextStart)) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                    startIndex = nextStart;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile of the tip's author by userId; a null tip is ignored.
     */
    public void startUserInfo(Tip tip) {
        if (tip == null) {
            return;
        }
        UserInfoActivity.startForUser(getActivity(), tip.userId);
    }

    /**
     * Keeps the tips gathered across pages; each item's position doubles as its id.
     */
    class MyAdapter extends BaseAdapter {
        private int padding;
        private List<Tip> tips = new ArrayList<Tip>();

        @Override
        public Object getItem(int position) {
            return getTip(position);
        }

        public MyAdapter(Context context) {
            // 10 dp converted to pixels for this device, used as the left and right padding of
            // every row.
            padding = Utility.dipToPx(context, 10.0F);
        }

        /**
         * Appends the items and redraws. When resetPending is set, the old tips are dropped first
         * and the flag is cleared, so only one page is affected.
         */
        public void setItems(List<Tip> items) {
            if (resetPending) {
                tips.clear();
                resetPending = false;
            }
            tips.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tips.size();
        }

        public Tip getTip(int position) {
            return tips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = View.inflate(getActivity(),
                        R.layout.destination_poi_details_fragment_tips_item, null);
                convertView.setPadding(padding, 0, padding, 0);
                holderView.starsContainer = (LinearLayout) convertView.findViewById(R.id.ll_tips_stars);
                holderView.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holderView.contentView = (TextView) convertView.findViewById(R.id.tv_tip_content);
                holderView.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.ivAvatars);
                holderView.dateView = (TextView) convertView.findViewById(R.id.tv_data_time);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final Tip tip = tips.get(position);
            // A fresh star view is built on every bind, and the container is emptied first so a
            // recycled row does not keep the previous tip's stars.
            TipsStarLinearLayout tilStarsLinearLayout = new TipsStarLinearLayout(getActivity());
            tilStarsLinearLayout.setItem(tip.rating);
            holderView.starsContainer.removeAllViews();
            holderView.starsContainer.addView(tilStarsLinearLayout);
            // For example, userName "abc" and levelValue "3" show as "abc Lv.3".
            holderView.nameView.setText(tip.userName + " Lv." + tip.levelValue);
            holderView.contentView.setText(tip.content);
            // Shows only the part before the single space, with hyphens turned into dots; a value
            // that does not split into exactly two parts is shown unchanged, and an empty one
            // clears the field.
            String[] dateParts = null;
            if (!TextUtils.isEmpty(tip.datetime)) {
                dateParts = tip.datetime.split(" ");
                if (dateParts != null && dateParts.length == 2) {
                    holderView.dateView.setText(dateParts[0].replaceAll("-", "."));
                } else {
                    holderView.dateView.setText(tip.datetime);
                }
            } else {
                holderView.dateView.setText("");
            }
            // Listeners are replaced on every bind and each one captures this row's tip, so a
            // recycled row acts on the tip it now shows.
            holderView.avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                	VdsAgent.onClick(this, v);
                    startUserInfo(tip);
                }
            });
            // Loads a circular avatar from avatarLarge; without one, a null controller removes the
            // image that a recycled row showed for an earlier tip.
            if (!TextUtils.isEmpty(tip.avatarLarge)) {
                FrescoManager.load(tip.avatarLarge).asCircle(true).into(holderView.avatarView);
            } else {
                holderView.avatarView.setController(null);
            }
            holderView.contentView.setTag(tip);
            holderView.contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                	VdsAgent.onClick(this, v);
                    // The edit screen opens only when userCenter.getNetId() equals the tip's
                    // userId; taps on other tips do nothing.
                    if (userCenter.getNetId() == tip.userId) {
                        Intent intent = new Intent(getActivity(),AddAndEditTipsActivity.class);
                        intent.putExtra("title", "编辑点评");
                        intent.putExtra("tripId", "");
                        intent.putExtra("id", poiId);
                        intent.putExtra("poi_category_type", poiCategoryType);
                        intent.putExtra("name", poiName);
                        intent.putExtra("verified", verified);
                        intent.putExtra("poi_type", poiType);
                        intent.putExtra("is_edit_tip", true);
                        intent.putExtra("content", tip.content);
                        // Coordinates are sent as 0, and the tip id is sent as text, so id 42
                        // becomes "42".
                        intent.putExtra("Latitude", 0);
                        intent.putExtra("Longitude", 0);
                        intent.putExtra("tipId", tip.id + "");
                        intent.putExtra("rating", tip.rating);
                        intent.putExtra("key_from_poi", true);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        class HolderView {
            LinearLayout starsContainer;
            TextView nameView;
            TextView contentView;
            TextView dateView;
            SimpleDraweeView avatarView;
        }

    }
}
