/*
 * Renders a trip as a pull-to-zoom list in which every spot photo gets its own row, with a header,
 * a footer and a floating switch for share, like, story comments and editing. onCreate reads the
 * trip, an optional target spot and two flags from the arguments. onCreateView calls initViews,
 * which builds the header, adapter, save dialog and listeners, then calls bindData. bindData
 * flattens the trip's days into adapter rows, adds a footer and scrolls to the target spot. The
 * hosting activity must implement OnFragmentInteractionListener and receives the like, share,
 * edit, add and back actions, while this fragment keeps the counts on its trip and spot objects in
 * step and takes updated counts from the detail and comment screens in onActivityResult.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.net.bean.NetUser;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.utility.ViewUtils;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.LinkTextView;
import com.oblarel.view.customview.PullToZoomListView;
import com.oblarel.view.customview.SwitchButton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The host activity must implement OnFragmentInteractionListener, because onAttach casts it.
 * onAttach also stores the context that initViews hands to the adapter constructor, which casts it
 * to Activity, so a view can only be built after attachment.
 */
public class SpotDisplayLargerFragment extends BaseFragment {
    /**
     * param1 holds the serialized trip and param2 the optional spot to scroll to, while the two
     * boolean flags are stored under literal keys in newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private PullToZoomListView listView;
    private ImageButton backButton;
    private MyAdapter adapter;
    private SwitchButton switchButton;
    private SharedPreferences preferences;
    private SimpleDraweeView shareImageView;
    private SimpleDraweeView typeIconView;
    private TextView titleView;
    private ImageButton editButton;
    private RelativeLayout contentView;
    private RelativeLayout actionBar;
    private RelativeLayout avatarContainer;
    private Context context;
    private OnFragmentInteractionListener listener;
    private TripNew trip;
    private SpotList spotList;
    /**
     * When true, initViews schedules the action switch to collapse by itself three seconds after
     * it first opens.
     */
    private boolean defaultDisplay;
    /**
     * When true, initViews skips writing the preference flag, and bindData asks the host for a
     * saved spot id whenever no target spot was passed in.
     */
    private boolean fromWeixin;
    protected View statusView;
    /**
     * A single confirm-save dialog is shared by all rows; a long press stores the pressed row
     * index in pendingPosition, and -1 means no row has been chosen yet.
     */
    private AlertDialog dialog;
    private int pendingPosition = -1;
    /**
     * Bound to the main looper, so the delayed switch close and the runnables posted from
     * image-fetch callbacks both run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the host through setClickPosition and handed back unchanged under key_position when
     * finishWithResult builds the activity result.
     */
    private int clickPosition;
    private LinearLayout headerContent;
    private ImageButton lineButton;
    private View toolbarDivider;

    /**
     * spotList is written to the bundle only when it is non-null, so for a missing key onCreate
     * reads null from getSerializable and bindData does not scroll, unless the Weixin fallback
     * supplies a spot.
     */
    public static SpotDisplayLargerFragment newInstance(TripNew trip, SpotList spotList, boolean defaultDisplay, boolean fromWeixin) {
        final SpotDisplayLargerFragment fragment = new SpotDisplayLargerFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, trip);
        args.putBoolean("default_display", defaultDisplay);
        args.putBoolean("is_from_weixin", fromWeixin);
        if (spotList != null) {
            args.putSerializable(ARG_PARAM2, spotList);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No flags are written, so onCreate reads both default_display and is_from_weixin as false
     * from getBoolean's default.
     */
    public static SpotDisplayLargerFragment newInstance(TripNew trip, SpotList spotList) {
        final SpotDisplayLargerFragment fragment = new SpotDisplayLargerFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, trip);
        args.putSerializable(ARG_PARAM2, spotList);
        fragment.setArguments(args);
        return fragment;
    }

    public SpotDisplayLargerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, trip stays null and bindData fills nothing, leaving an empty list
        // with only the header and zoom content.
        if (getArguments() != null) {
            trip = (TripNew) getArguments().getSerializable(ARG_PARAM1);
            spotList = (SpotList) getArguments().getSerializable(ARG_PARAM2);
            defaultDisplay = getArguments().getBoolean("default_display");
            fromWeixin = getArguments().getBoolean("is_from_weixin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_spot_display_larger, container, false);
        initViews(v);
        return v;
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的intent，封装着传递给父窗口的信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code the row image and comment button pass when they open the spot
        // details screen. The result carries a spot id, its new like and comment counts and the
        // liked flag.
        if (requestCode == 102) {
            if (data != null) {
                int likeCount = data.getIntExtra("liked_count", 0);
                int commentCount = data.getIntExtra("comment_count", 0);
                String spotId = data.getStringExtra("spot_id");
                boolean isLiked = data.getBooleanExtra("is_liked", false);
                // Without a spot id there is no row to match, so the result is dropped and no
                // count is changed.
                if (TextUtils.isEmpty(spotId)) {
                    return;
                }

                // The loop does not stop at the first match, because bindData creates one row per
                // photo and a spot with three photos appears as three rows that all need the new
                // counts.
                for (int p = 0; p < adapter.getCount(); p++) {
                    SpotList spot = adapter.getSpot(p);
                    if (spot.getSpotId().equals(spotId)) {
                        spot.setSpot_id(spotId);
                        spot.setCommentsCount(commentCount);
                        spot.setFavoriteCount(likeCount);
                        spot.setLiked(isLiked);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The adapter rows were built with SpotList.copy, so the trip's own day lists are
                // walked and updated here as well. Those lists feed the trip totals and are passed
                // on to the details screens.
                for (int i = 0; i < trip.getDayList().size(); i++) {
                    List<SpotList> spotLists = trip.getDayList().get(i).getSpotList();
                    if (spotLists == null || spotLists.isEmpty()) {
                        continue;
                    }
                    for (int k = 0; k < spotLists.size(); k++) {
                        SpotList spotList = spotLists.get(k);
                        if (spotList.getSpotId().equals(spotId)) {
                            // updateSpotCounts must run while spotList still holds its old counts,
                            // because it subtracts them from the trip totals; only after that are
                            // the new values written onto the spot. The break leaves only the
                            // inner loop, so later days are searched too.
                            updateSpotCounts(trip, spotList, likeCount, commentCount);
                            updateCommentAndLikeCount(trip);
                            spotList.setCommentsCount(commentCount);
                            spotList.setFavoriteCount(likeCount);
                            spotList.setLiked(isLiked);
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == 1025 && data != null) {
            boolean isStoryLiked = data.getBooleanExtra("like", false);
            // The recommendation count moves only when the liked state actually flips. For
            // example, if the trip is already liked and the result says like=true, the count stays
            // the same and only the icon is set again.
            if (isStoryLiked) {
                if (!trip.isLiked()) {
                    trip.setRecommendationsCount(trip.getRecommendationsCount() + 1);
                }
                trip.setLiked(true);
                switchButton.getImageView(2).setImageResource(R.drawable.im_spot_display_liked);

            } else {
                if (trip.isLiked()) {
                    trip.setRecommendationsCount(trip.getRecommendationsCount() - 1);
                }
                trip.setLiked(false);
                switchButton.getImageView(2).setImageResource(R.drawable.im_spot_display_like);
            }
            // -1 is the default for a missing extra and leaves the trip's comment total untouched.
            // Otherwise the total becomes spot comments plus story comments plus the returned
            // count, so 4, 2 and 3 give 9.
            int commentCount = data.getIntExtra("commentCount", -1);
            if (commentCount != -1) {
                trip.setCommentsCount(trip.getSpotCommentCount() + trip.getStoryCommentCount() + commentCount);
            }

            updateCommentAndLikeCount(trip);
        }
    }

    /**
     * The order of steps matters here. The content and header views are detached from rl_all
     * before the list adopts them, the adapter exists before setAdapter is called, the dialog is
     * built before bindListeners attaches its buttons, and bindData runs last so the header views
     * it fills are already in place.
     */
    private void initViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        backButton = (ImageButton) v.findViewById(R.id.btnBack);
        toolbarDivider = v.findViewById(R.id.toolbar_divider);
        listView = (PullToZoomListView) v.findViewById(R.id.listview);
        statusView = v.findViewById(R.id.viewStatus);
        actionBar = (RelativeLayout) v.findViewById(R.id.rl_actionbar);
        contentView = (RelativeLayout) v.findViewById(R.id.rl_content);
        contentView.setBackgroundColor(0x33000000);
        RelativeLayout relativeLayout1 = (RelativeLayout) v.findViewById(R.id.rl_all);
        // A View can have only one parent, so it is removed from the inflated layout before
        // setHeadViewContent and addHeadViews attach it inside the list.
        relativeLayout1.removeView(contentView);
        headerContent = (LinearLayout) v.findViewById(R.id.ll_content2);
        relativeLayout1 = (RelativeLayout) v.findViewById(R.id.rl_all);
        relativeLayout1.removeView(headerContent);
        listView.setIvCoverResourceBitmap(R.drawable.img_create_trip_default_cover);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setTitleView(actionBar);
        listView.setHeadViewContent(contentView);
        // context comes from onAttach, and the adapter casts it to Activity to read the screen
        // width for its image size.
        adapter = new MyAdapter(context);
        listView.addHeadViews(headerContent);
        listView.setAdapter(adapter);

        switchButton = (SwitchButton) v.findViewById(R.id.swtich_btn);
        // Adds one more item image to the switch, alongside those from the layout. The click
        // handler below reacts only to positions 1 to 4.
        switchButton.addImageView(R.drawable.im_spot_display_small);
        shareImageView = (SimpleDraweeView) v.findViewById(R.id.iv_share_imageView);
        typeIconView = (SimpleDraweeView) contentView.findViewById(R.id.im_type_icon);
        avatarContainer = (RelativeLayout) contentView.findViewById(R.id.rl_avatar_contain);
        editButton = (ImageButton) v.findViewById(R.id.display_edit);
        lineButton = (ImageButton) v.findViewById(R.id.display_line);

        // The message fills the string resource with the absolute path of the album directory, so
        // the user can see where a saved photo will go.
        dialog = new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle).create();
        dialog.setMessage(getString(R.string.tv_confirm_save, PathUtility.getAlbumDir().getAbsolutePath()));
        dialog.setTitle(R.string.tv_prompt);

        bindListeners(v);
        bindData(v);

        // Index 2 of the switch is the trip like toggle, the same position that the item click
        // handler treats as like or unlike.
        if (trip != null && trip.isLiked()) {
            switchButton.getImageView(2).setImageResource(R.drawable.im_spot_display_liked);
        }

        if (!fromWeixin) {
            // Records 1 under spot_display in the application preferences; commit writes
            // synchronously before the view finishes building.
            preferences = getActivity().getSharedPreferences("application", Context.MODE_PRIVATE);
            preferences.edit().putInt("spot_display", 1).commit();
        }

        // The switch always starts opened, with no animation; only when defaultDisplay is set does
        // it animate closed after the delay.
        switchButton.setStatus(SwitchButton.Status.OPENED, false);
        if (defaultDisplay) {
            scheduleSwitchClose();
        }

        // Fix the action bar height at 48dp
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)actionBar.getLayoutParams();
        // The view has not been laid out yet, so changing the existing params object in place is
        // enough for the first layout to use the 48dp height.
        titleParams.height = DisplayUtils.dpToPx(getActivity(), 48f);

        // Hide the status bar placeholder
        View viewStatus = v.findViewById(R.id.viewStatus);
        if (viewStatus != null) {
            viewStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Posts an animated close of the switch to the main handler, to run 3000 ms later.
     */
    private void scheduleSwitchClose() {
        Runnable closeSwitch = new Runnable() {
            @Override
            public void run() {
                switchButton.setStatus(SwitchButton.Status.CLOSED, true);
            }
        };
        handler.postDelayed(closeSwitch, 3000);
    }

    /**
     * Does nothing without a trip. Otherwise it fills the header texts, shows the edit button only
     * to the trip's owner, flattens the days into rows, adds the matching footer, scrolls to the
     * target spot and loads the cover and avatar images.
     */
    private void bindData(View view) {
        if (trip != null) {
            switchButton.setVisibility(View.VISIBLE);
            titleView.setText(trip.getName());
            if (trip.getUser() != null) {
                ((TextView) headerContent.findViewById(R.id.tv_user_name)).setText(trip.getUser().name);
            }
            ((TextView) headerContent.findViewById(R.id.tv_user_name_by)).setText("by ");
            ((TextView) headerContent.findViewById(R.id.tv_des)).setText(trip.getName());
            ((TextView) headerContent.findViewById(R.id.tv_recommendation_count)).setText(String.valueOf(trip.getRecommendationsCount()));
            ((TextView) headerContent.findViewById(R.id.tv_comment_count)).setText(String.valueOf(trip.getCommentsCount()));
            // When no user is signed in, netUser is null and the edit button keeps whatever
            // visibility the layout gave it.
            NetUser netUser = UserCenter.getInstance(context).toNetUser();
            if (netUser != null) {
                if (trip.getUser() != null && netUser.id == (trip.getUser().id)) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }


            // Each spot becomes one row per SpotDetail, and every row is a copy of the spot
            // carrying a single detail. For example, a day with spot A holding two photos and spot
            // B holding none gives the rows A+photo1, A+photo2 and B with no detail. Each day's
            // spot list and each spot's detail list must be non-null here, because only the day
            // list itself is checked.
            List<TripNew.DayList> dayList = trip.getDayList();
            List<SpotList> mergedSpotList = new ArrayList<>();
            if (null != dayList) {
                int daySize = dayList.size();
                for (int i = 0; i < daySize; i++) {
                    TripNew.DayList dayList1 = dayList.get(i);
                    List<SpotList> spotList = dayList1.getSpotList();
                    int spotSize = spotList.size();
                    for (int j = 0; j < spotSize; j++) {
                        SpotList spotList1 = spotList.get(j);
                        List<SpotDetail> spotDetailList = spotList1.getDetailList();
                        int spotDetailSize = spotDetailList.size();
                        if (spotDetailSize == 0) {
                            mergedSpotList.add(SpotList.copy(spotList1));
                        }
                        for (int k = 0; k < spotDetailSize; k++) {
                            SpotList copiedSpot = SpotList.copy(spotList1);
                            copiedSpot.setSpotDetail(spotDetailList.get(k));
                            mergedSpotList.add(copiedSpot);
                        }
                    }
                }
                // Reached only when the trip has a day list; otherwise the adapter keeps its empty
                // list and setupFooter shows the empty-trip footer.
                adapter.setItem(mergedSpotList);
            }

            // Must follow setItem, because setupFooter chooses which footer to add from
            // adapter.getCount().
            setupFooter(view);

            // Fallback for the Weixin entry: the host may remember a spot id, and that spot
            // becomes the scroll target.
            if (fromWeixin && spotList == null) {
                String savedSpotId = listener.getSavedSpotId();
                if (!TextUtils.isEmpty(savedSpotId)) {
                    spotList = listener.getSpotById(savedSpotId);
                }
            }
            // Returns at once when no target spot is known, leaving the list at its top.
            updatePostion(spotList);
            ((TextView) headerContent.findViewById(R.id.tv_story)).setText(trip.getSpotCount());

            // The same cover URL feeds the 150x150 share thumbnail and the zooming header image;
            // with no cover, the default cover set in initViews stays.
            String coverImageUrl = trip.getCoverImage();
            if (!TextUtils.isEmpty(coverImageUrl)) {
                ImageManager.loadWithPlaceholderAndSize(shareImageView, 0, ImageManager.toUri(coverImageUrl), 150, 150);
                listView.setIvCoverFromUrl(coverImageUrl);
            }

            String userTypeIconUrl = trip.getUser() != null ? trip.getUser().avatarNorm : null;
            if (!TextUtils.isEmpty(userTypeIconUrl)) {
                FrescoManager.fromUrl(userTypeIconUrl).into(typeIconView);
            }
        }
    }

    /**
     * Copies the favorite count and liked flag from an adapter row back onto the first spot in the
     * trip's day lists with the same id, then stops. This keeps the trip object, which later
     * screens receive, in line with a like toggled on a row.
     */
    private void syncSpotState(SpotList spot) {
        if (trip != null) {
            List<TripNew.DayList> dayList = trip.getDayList();

            if (dayList != null) {
                for (int i = 0; i < dayList.size(); i++) {
                    List<SpotList> spotList = dayList.get(i).getSpotList();
                    for (int j = 0; j < spotList.size(); j++) {
                        SpotList daySpot = spotList.get(j);
                        if (daySpot.getSpotId().equals(spot.getSpotId())) {
                            daySpot.setFavoriteCount(spot.getFavoriteCount());
                            daySpot.setLiked(spot.isLiked());
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * The layout holds two footers. Both are taken out of rl_all, and only one is added to the
     * list: the back-to-top footer when there are rows, or the empty-state footer, with an owner
     * or visitor variant, when there are none.
     */
    private void setupFooter(View view) {
        RelativeLayout footerView = (RelativeLayout) view.findViewById(R.id.rl_footview);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
        relativeLayout.removeView(footerView);
        // List children take AbsListView.LayoutParams, so the RelativeLayout params left from the
        // inflated parent are replaced before the footer goes into the list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);
        footerView.findViewById(R.id.tv_spot_display_back_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        RelativeLayout footerView2 = (RelativeLayout) view.findViewById(R.id.rl_footView2);
        relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_all);
        relativeLayout.removeView(footerView2);

        // Both footers share one params object, which is fine because only one of them is ever
        // added.
        footerView2.setLayoutParams(layoutParams);
        if (adapter.getCount() > 0) {
            footerView.setVisibility(View.VISIBLE);
            listView.addFooterView(footerView);
        } else {
            listView.addFooterView(footerView2);
            // -1 stands in for a missing trip owner, so the visitor variant is shown unless the
            // signed-in user id is also -1.
            long uid;
            if (null != trip && null != trip.getUser()) {
                uid = trip.getUser().id;
            } else {
                uid = -1;
            }
            if (UserCenter.getInstance(context).getUserId() == uid) {
                footerView2.findViewById(R.id.rl_oneself).setVisibility(View.VISIBLE);
                footerView2.findViewById(R.id.rl_other).setVisibility(View.GONE);
            } else {
                footerView2.findViewById(R.id.rl_oneself).setVisibility(View.GONE);
                footerView2.findViewById(R.id.rl_other).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps one spot's old contribution for its new one in the trip totals, reading the old values
     * from spotList before the caller overwrites them. For example, 20 trip likes with the spot
     * going from 4 to 5 gives 20 - 4 + 5 = 21. The same is done for comments.
     */
    public void updateSpotCounts(TripNew tn, SpotList spotList, int likeCount, int commentCount) {
        int cc = trip.getCommentsCount();
        cc = cc - spotList.getCommentsCount() + commentCount;
        trip.setCommentsCount(cc);

        int rc = trip.getRecommendationsCount();
        rc = rc - spotList.getFavoriteCount() + likeCount;
        trip.setRecommendationsCount(rc);
    }

    /**
     * Rewrites the like and comment totals in the header from the given trip; any exception raised
     * while updating is printed and does not reach the caller.
     */
    public void updateCommentAndLikeCount(TripNew tn) {
        try {
            ((TextView) headerContent.findViewById(R.id.tv_recommendation_count)).setText(String.valueOf(tn.getRecommendationsCount()));
            ((TextView) headerContent.findViewById(R.id.tv_comment_count)).setText(String.valueOf(tn.getCommentsCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls so that the first row of the given spot sits just below the action bar. Row indexes
     * are shifted by the header count, so if the list reports two headers, a match at row 3
     * becomes list position 5. A match at row 0 is not shifted, so the list scrolls to its own
     * position 0, the first header.
     */
    public void updatePostion(SpotList spotList) {
        if (spotList == null || adapter == null) {
            return;
        }

        if (spotList == null) {
            return;
        }

        String spotId = spotList.getSpotId();
        List<SpotList> spots = adapter.getItems();
        int position = -1;
        for (int i = 0; i < spots.size(); i++) {
            if (spotId.equals(spots.get(i).getSpotId())) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            if (position != 0) {
                position += listView.getHeaderViewsCount();
            }
            // Before the first layout pass the measured height is 0, so the bar is measured by
            // hand to get a real top offset.
            int toolbarHeight = actionBar.getMeasuredHeight();
            if (toolbarHeight == 0) {
                ViewUtils.measureView(actionBar);
                toolbarHeight = actionBar.getMeasuredHeight();
            }
            listView.setSelectionFromTop(position, toolbarHeight);
        }
    }

    /**
     * With no id it jumps to the last list position. For example, 5 rows, 2 headers and 1 footer
     * give 5 - 1 + 1 + 2 = 7, the footer. With an id it scrolls to that spot's first row.
     */
    public void scrollToSpot(String targetSpotId, boolean isScrollToEnd) {
        if (adapter == null) {
            return;
        }

        if (TextUtils.isEmpty(targetSpotId)) {
            if (adapter.getCount() > 0) {
                int position = adapter.getCount() - 1
                        + listView.getFooterViewsCount()
                        + listView.getHeaderViewsCount();
                listView.setSelection(position);
            }
            return;
        }

        List<SpotList> spots = adapter.getItems();
        int position = -1;
        for (int i = 0; i < spots.size(); i++) {
            if (targetSpotId.equals(spots.get(i).getSpotId())) {
                // A matching row whose spot reports isFirst() as false always uses the full
                // toolbar offset, whatever the caller passed for isScrollToEnd.
                if (!spots.get(i).isFirst()) {
                    isScrollToEnd = true;
                }
                position = i;
                break;
            }
        }

        if (position != -1) {
            position += listView.getHeaderViewsCount();
            int toolbarHeight = actionBar.getMeasuredHeight();
            if (toolbarHeight == 0) {
                ViewUtils.measureView(actionBar);
                toolbarHeight = actionBar.getMeasuredHeight();
            }
            // The row top is placed at the toolbar height, or 80dp higher when not scrolling to
            // the end. For example, a 144px bar at density 3 gives 144 - 240 = -96, so the row
            // starts 96px above the list top.
            int actualOffest = toolbarHeight;
            if (!isScrollToEnd) {
                actualOffest -= Utility.dipToPx(getActivity(), 80);
            }
            listView.setSelectionFromTop(position, actualOffest);
        }
    }

    /**
     * Must run after the dialog is created in initViews, because it sets the dialog's two buttons
     * as well as the click, alpha and scale listeners.
     */
    private void bindListeners(View v) {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (adapter == null || adapter.getCount() <= 0) {
                        listener.onFragmenLarge(null);
                    } else {
                        // pointToPosition at x 0 and y 48dp finds the list item just under the
                        // action bar. Subtracting the headers turns that into a row index, so list
                        // position 4 with two headers gives row 2. A negative result, from a
                        // header or INVALID_POSITION (-1), is clamped to the first row.
                        int pTmp = listView.pointToPosition(0, Utility.dipToPx(context, 48));
                        pTmp = pTmp - listView.getHeaderViewsCount();
                        if (pTmp < 0) {
                            pTmp = 0;
                        }
                        SpotList spotList = adapter.getSpot(pTmp);
                        listener.showSmallEdit(spotList);
                        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_editnewtrip));
                    }
                }
            }
        });
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowRoute();
                }
            }
        });
        // The list reports a header alpha while scrolling. Any alpha above 0 switches to dark
        // icons and shows the divider over the now-opaque bar, and at 0 the white icons over the
        // cover image come back.
        listView.setOnAlphaChangeListener(new PullToZoomListView.OnAlphaChangeListener() {
            @Override
            public void change(int alpha) {
                actionBar.setBackgroundColor(Utility.withAlpha(getResources().getColor(R.color.white), alpha));
                statusView.setBackgroundColor(Utility.withAlpha(getResources().getColor(R.color.bread_darkprimary), (float) alpha));
                titleView.setAlpha((float) alpha);
                if (alpha > 0) {
                    lineButton.setImageResource(R.drawable.display_line_black);
                    backButton.setImageResource(R.drawable.selector_left_arrow);
                    editButton.setImageResource(R.drawable.display_edit_normal);
                    toolbarDivider.setVisibility(View.VISIBLE);
                } else {
                    lineButton.setImageResource(R.drawable.display_line_normal);
                    backButton.setImageResource(R.drawable.selector_left_arrow_white);
                    editButton.setImageResource(R.drawable.display_edit_white);
                    toolbarDivider.setVisibility(View.GONE);
                }
            }
        });
        // Keeps the avatar block in step with the header image while it zooms.
        listView.setOnScaleScrollListener(new PullToZoomListView.OnScaleScrollListener() {
            @Override
            public void onScale(float scale) {
                avatarContainer.setScaleX(scale);
                avatarContainer.setScaleY(scale);
            }
        });
        // Opens the owner's profile only when the viewer is signed out or is someone else; the
        // owner tapping their own avatar gets nothing.
        typeIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trip != null && trip.getUser() != null) {
                    if (UserCenter.getInstance(context).toNetUser() == null || UserCenter.getInstance(context).toNetUser().id != trip.getUser().id) {
                        startUserInfo(trip.getUser());
                    }
                }
            }
        });
        // The activity result is set before the host is told, so it is already in place whatever
        // onBack then does.
        v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    finishWithResult();
                    listener.onBack();
                }
            }
        });
        // Position 1 shares the trip or opens the editor, 2 toggles the trip like, 3 opens the
        // story comments, and 4 either adds a spot or hands the row under the action bar to
        // onFragmenLarge.
        switchButton.setOnItemClickListener(new SwitchButton.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View itemView) {
                if (position == 1) {
                    if (listener != null) {
                        // Privacy 2 opens the trip editor instead of sharing
                        if (2 == trip.getPrivacy()) {
                            listener.onEditTrip();
                        } else {
                            listener.shareSpot(null, null, SpotDisplaysFragmentActivity.MODE_BIG);
                        }
                    }
                } else if (position == 2) {
                    // Liking needs a signed-in user; otherwise the login screen opens and nothing
                    // changes.
                    if (!UserCenter.getDefaultInstance().hasUserId()) {
                        LoginActivity.launcLogin(getActivity());
                        return;
                    }
                    if (listener != null) {
                        // Local state changes right after the host call and does not depend on its
                        // outcome: the icon, liked flag and count move by one, and the header is
                        // refreshed.
                        if (trip.isLiked()) {
                            listener.unlikeTrip(Long.valueOf(trip.getId()), 0);
                            switchButton.getImageView(position).setImageResource(R.drawable.im_spot_display_like);
                            trip.setLiked(false);
                            trip.setRecommendationsCount(trip.getRecommendationsCount() - 1);
                            updateCommentAndLikeCount(trip);
                        } else {
                            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_newtriplike), getString(R.string.tc_label_intripview));
                            listener.likeTrip(Long.valueOf(trip.getId()), 0);
                            switchButton.getImageView(position).setImageResource(R.drawable.im_spot_display_liked);
                            trip.setLiked(true);
                            trip.setRecommendationsCount(trip.getRecommendationsCount() + 1);
                            updateCommentAndLikeCount(trip);
                        }
                    }
                } else if (position == 3) {
                    // Passes the story comment count and request code 1025, so onActivityResult
                    // can apply the liked state and comment count that come back.
                    LifeStoriesCommentsActivity.start(getActivity(), trip.getId(), "", trip.getName(), trip.isLiked(), trip.getStoryCommentCount(), 1025);
                } else if (position == 4) {
                    if (listener != null) {
                        // An empty list leads to adding a first spot; otherwise the row under the
                        // 48dp line is chosen with the same position math as the edit button.
                        if (adapter == null || adapter.getCount() <= 0) {
                            listener.onAddSpot();
                        } else {
                            int pTmp = listView.pointToPosition(0, Utility.dipToPx(context, 48));
                            pTmp = pTmp - listView.getHeaderViewsCount();
                            if (pTmp < 0) {
                                pTmp = 0;
                            }
                            SpotList spotList = adapter.getSpot(pTmp);
                            listener.onFragmenLarge(spotList);
                        }
                    }
                }
            }
        });

        // Cancel only closes the dialog and leaves pendingPosition as it is.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Save uses the photo of the row long-pressed last. Photos whose detail reports a local
        // image go through saveImageFromUrlSecondary, and all others through saveImageFromUrl,
        // each given a new handler for its callbacks.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The row at pendingPosition must still exist and must carry a SpotDetail, because
                // getSpotDetail's result is used without a check.
                if (pendingPosition != -1) {
                    SpotDetail detail = adapter.getSpot(pendingPosition).getSpotDetail();
                    Handler handler = new Handler();
                    if (detail.isLocalImage()) {
                        Utility.saveImageFromUrlSecondary(detail.getPhoto(), getActivity(), handler);
                    } else {
                        Utility.saveImageFromUrl(detail.getPhoto(), getActivity(), handler);
                    }
                }

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void setClickPosition(int position) {
        clickPosition = position;
    }

    /**
     * Packs the trip's cover, display name, comment and like totals, story count and the host's
     * click position into a RESULT_OK intent on the activity, and always returns false.
     */
    public boolean finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("key_position", clickPosition);
        bundle.putString("key_cover", trip.getCoverImage());
        bundle.putString("key_name", trip.getDisplayName());
        bundle.putInt("key_comment_count", trip.getCommentsCount());
        bundle.putInt("key_like_count", trip.getRecommendationsCount());
        // getSpotCount returns a string, which must parse as an int here, or Integer.parseInt
        // throws NumberFormatException.
        bundle.putInt("key_story_count", Integer.parseInt(trip.getSpotCount()));

        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return false;
    }

    /**
     * A null user is ignored; otherwise the profile screen opens for that user's id.
     */
    public void startUserInfo(TripNew.NetUser user) {
        if (user != null) {
            UserInfoActivity.startForUser(context, user.id);
        }
    }

    /**
     * Final step of the share button. A trip with privacy 2 opens the editor, and any other trip
     * shares the spot with the fetched bitmap, which is null when the spot has no photo or the
     * fetch failed.
     */
    private void onSpotImageLoaded(SpotList spot, Bitmap bitmap) {
        if (listener != null) {
            if (2 == trip.getPrivacy()) {
                listener.onEditTrip();
            } else {
                listener.shareSpot(spot, bitmap, SpotDisplaysFragmentActivity.MODE_BIG);
            }
        }
    }

    /**
     * Stores the activity as both listener and context. A host that does not implement the
     * interface fails here with a ClassCastException whose message names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnFragmentInteractionListener) activity;
            this.context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing both references is why the click handlers check listener for null before
     * delegating.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        context = null;
    }


    /**
     * The host's contract: this fragment reports user actions through it and asks it for the saved
     * spot used by the Weixin fallback.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentSmall(SpotList clickSpot);

        void onFragmenLarge(SpotList clickSpot);

        void showSmallEdit(SpotList clickSpot);

        void unlikeTrip(long id, int type);

        void likeTrip(long id, int type);

        void onAddSpot();

        void onShowRoute();

        void deleteSpot(String spotId);

        void shareSpot(SpotList spotList, Bitmap bitmap, int mode);

        void onEditTripInfo();

        void onEditTrip();

        void onSaveTrip();

        void onShareTrip();

        void onFinish();

        void onBack();

        SpotList getSpotById(String savedSpotId);

        String getSavedSpotId();

    }

    /**
     * Each item is one spot copy holding at most one SpotDetail, built by bindData. The detail's
     * isFirst and isLast flags decide which parts of the row are shown: the date, spot text, photo
     * caption, and the share bar with location.
     */
    public class MyAdapter extends BaseAdapter {
        private List<SpotList> items;
        /**
         * Screen width minus 10dp of padding on each side; at 1080px and density 3 that is 1080 -
         * 60 = 1020 px, used as the width of every row image.
         */
        private float imageWidth;
        private int padding;
        private int halfPadding;
        /**
         * Set while a share bitmap is being fetched, so further share clicks are ignored; both
         * fetch callbacks clear it.
         */
        boolean loading = false;

        public MyAdapter(Context context) {
            padding = Utility.dipToPx(context, 10);
            halfPadding = padding / 2;
            WindowManager wm = ((Activity) context).getWindowManager();
            imageWidth = wm.getDefaultDisplay().getWidth() - padding * 2;
            items = new ArrayList<>();
        }

        /**
         * A null list is ignored and the old rows stay. Otherwise the list is stored by reference,
         * so later changes to that list by the caller show up here as well.
         */
        public void setItem(List<SpotList> items) {
            if (items != null) {
                this.items = items;
                this.notifyDataSetChanged();
            }
        }

        public List<SpotList> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            Logger.log("broad", "total count = " + items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getSpot(position);
        }

        public SpotList getSpot(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, so they are not stable when rows change.
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;

            if (convertView == null) {
                view = View.inflate(context, R.layout.spot_display_larger_fragment_item, null);
                holder = new ViewHolder();
                holder.dayText = (TextView) view.findViewById(R.id.tempt_spot_type_day);
                holder.commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);
                holder.contentText = (LinkTextView) view.findViewById(R.id.tv_content);
                holder.contentText.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                holder.collectionCountText = (TextView) view.findViewById(R.id.tv_collection_count);
                holder.commentIcon = (ImageView) view.findViewById(R.id.iv_comment);
                holder.shareIcon = (ImageView) view.findViewById(R.id.iv_share);
                holder.collectionIcon = (ImageView) view.findViewById(R.id.iv_collection);
                holder.image = (SimpleDraweeView) view.findViewById(R.id.iv_image);
                holder.shareButton = (Button) view.findViewById(R.id.btn_share);
                holder.likeButton = (Button) view.findViewById(R.id.btn_like);
                holder.commentButton = (Button) view.findViewById(R.id.btn_comment);
                holder.imageFlag = (ImageView) view.findViewById(R.id.iv_image_flag);
                holder.photoCaption = (LinkTextView) view.findViewById(R.id.tv_tuzhu);
                holder.photoCaption.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
                holder.shareImage = (SimpleDraweeView) view.findViewById(R.id.iv_share_imageView);
                holder.pinnedLayout = (LinearLayout) view.findViewById(R.id.ll_pinned);
                holder.locationText = (TextView) view.findViewById(R.id.tv_location_content);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            SpotList spot = getSpot(position);
            SpotDetail detail = spot.getSpotDetail();

            // The date block shows for the first photo of a spot whose isFirst is true, and for
            // every spot that has no photo detail.
            boolean showDate = false;
            if (detail != null) {
                view.findViewById(R.id.rl_images).setVisibility(View.VISIBLE);
                // Rows that do not show the date hide the date block and its line here, so a
                // recycled row that last showed them is cleared.
                if (spot.isFirst() && detail.isFirst()) {
                    showDate = true;
                } else {
                    view.findViewById(R.id.rl_date).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_line).setVisibility(View.GONE);
                }

                String imageUri = detail.getPhoto();
                // Height follows the photo's aspect ratio: 1020 * 3000 / 4000 = 765 for a
                // 4000x3000 photo. Without a photo URL the box stays square.
                float imageHeight = imageWidth;
                if (!TextUtils.isEmpty(imageUri)) {
                    imageHeight = imageWidth * detail.getPhotoHeight() / detail.getPhotoWidth();
                }
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                imageLayoutParams.width = (int) imageWidth;
                imageLayoutParams.height = (int) imageHeight;
                holder.image.setLayoutParams(imageLayoutParams);
                if (!TextUtils.isEmpty(imageUri)) {
                    if (!detail.isLocalImage()) {
                        FrescoManager.fromUrl(imageUri)
                                .resize(holder.image.getLayoutParams().width, holder.image.getLayoutParams().height)
                                .into(holder.image);
                    } else {
                        // For a local file the size is read from the file itself, because a
                        // rotated EXIF orientation swaps which side is the width. A missing file
                        // leaves the box sized from the stored photo dimensions and loads nothing.
                        if (new File(imageUri).exists()) {
                            // If the EXIF data can't be read, the orientation stays normal and the
                            // image is sized as stored.
                            int orientation = ExifInterface.ORIENTATION_NORMAL;
                            try {
                                ExifInterfaceImpl exifInterface = new ExifInterfaceImpl(detail.getPhoto());
                                orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // inJustDecodeBounds fills outWidth and outHeight without decoding the
                            // pixels.
                            BitmapFactory.Options option = new BitmapFactory.Options();
                            option.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(detail.getPhoto(), option);
                            float viewWith = imageWidth;
                            // EXIF orientations 6 and 8 are rotated by 90 and 270 degrees
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                                    orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                float viewHeight = 0;
                                // Guards against division by zero. A 4000x3000 file rotated by 90
                                // degrees gets a height of 4000 * 1020 / 3000 = 1360.
                                if (option.outHeight != 0) {
                                    viewHeight = option.outWidth * viewWith / option.outHeight;
                                }
                                imageLayoutParams.width = (int) viewWith;
                                imageLayoutParams.height = (int) viewHeight;
                                holder.image.setLayoutParams(imageLayoutParams);
                                FrescoManager.fromFile(imageUri)
                                        .resize(holder.image.getLayoutParams().width, holder.image.getLayoutParams().height)
                                        .autoRotate(true)
                                        .into(holder.image);
                            } else {
                                // Unrotated files keep their stored aspect ratio: 4000x3000 gives
                                // 3000 * 1020 / 4000 = 765.
                                float viewHeight = 0;
                                if (option.outWidth != 0) {
                                    viewHeight = option.outHeight * viewWith / option.outWidth;
                                }
                                imageLayoutParams.width = (int) viewWith;
                                imageLayoutParams.height = (int) viewHeight;
                                FrescoManager.fromFile(imageUri)
                                        .resize(holder.image.getLayoutParams().width, holder.image.getLayoutParams().height)
                                        .autoRotate(true)
                                        .into(holder.image);
                            }
                        }
                    }
                } else {
                    // A detail without a photo URL shows the default image in a square box as wide
                    // as the row image.
                    FrescoManager.fromResource(R.drawable.ic_default_img)
                            .resize((int) imageWidth, (int) imageWidth)
                            .into(holder.image);
                    view.findViewById(R.id.rl_images).setVisibility(View.VISIBLE);
                }

                // The caption and its flag icon appear only when this photo has its own text.
                if (TextUtils.isEmpty(detail.getText())) {
                    holder.imageFlag.setVisibility(View.GONE);
                    holder.photoCaption.setVisibility(View.GONE);
                } else {
                    holder.imageFlag.setVisibility(View.VISIBLE);
                    holder.photoCaption.setVisibility(View.VISIBLE);
                    holder.photoCaption.setText(Utility.linkifyOblaRelUrls(detail.getText(), context));
                }

                // Only a spot's last photo row carries the share, like and comment bar, its
                // divider and the location line, so a multi-photo spot shows them once, under its
                // final photo.
                if (detail.isLast()) {
                    view.findViewById(R.id.rl_share_comment).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_line3).setVisibility(View.VISIBLE);
                    bindLocation(holder, spot);
                } else {
                    view.findViewById(R.id.rl_share_comment).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_line3).setVisibility(View.GONE);
                    holder.locationText.setVisibility(View.GONE);
                }

                // The spot's own text appears only above its first photo.
                if (detail.isFirst()) {
                    view.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(spot.getText())) {
                        holder.contentText.setVisibility(View.GONE);
                    } else {
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.contentText.setText(Utility.linkifyOblaRelUrls(spot.getText(), context));
                    }
                } else {
                    view.findViewById(R.id.tv_content).setVisibility(View.GONE);
                }
            } else {
                bindLocation(holder, spot);
                view.findViewById(R.id.rl_share_comment).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_line3).setVisibility(View.VISIBLE);
                view.findViewById(R.id.rl_images).setVisibility(View.GONE);
                showDate = true;
            }

            // The date comes from an ISO string, shown as yyyy.MM.dd HH:mm followed by the full
            // weekday name in the default locale; the spot text is also set here for rows without
            // a photo.
            if (showDate) {
                view.findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_line).setVisibility(View.VISIBLE);
                // Even when the date is due, an empty day time hides the whole date block.
                if (TextUtils.isEmpty(spot.getDayTime())) {
                    view.findViewById(R.id.rl_date).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
                    Date pubTime = ISODateUtils.parse(spot.getDayTime());
                    SimpleDateFormat format = new SimpleDateFormat("EEEE");
                    String dateString = Utility.formatWithPattern(pubTime.getTime(), "yyyy.MM.dd HH:mm")
                            + " " + format.format(pubTime);
                    holder.dayText.setText(dateString);
                }

                if (TextUtils.isEmpty(spot.getText())) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(Utility.linkifyOblaRelUrls(spot.getText(), context));
                }
            }

            // The row's like icon mirrors the spot's liked flag, which the like button flips
            // locally.
            if (spot.isLiked()) {
                holder.collectionIcon.setImageResource(R.drawable.im_spot_display_liked_pressed);
            } else {
                holder.collectionIcon.setImageResource(R.drawable.im_spot_display_liked_normal);
            }

            holder.commentCountText.setText("" + spot.getCommentsCount());
            holder.collectionCountText.setText("" + spot.getFavoriteCount());
            // The image carries the spot, for opening details, and its row position under
            // tag_second, for the long-press save. The buttons carry the spot for their own
            // handlers.
            holder.image.setTag(spot);
            holder.image.setOnClickListener(openDetailListener);
            holder.image.setTag(R.id.tag_second, position);
            holder.image.setOnLongClickListener(longClickListener);
            // Only swaps the share icon between pressed and normal; returning false lets the
            // button's click listener still fire.
            holder.shareButton.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.shareIcon.setImageResource(R.drawable.im_spot_display_share_pressed);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            holder.shareIcon.setImageResource(R.drawable.im_spot_display_share_normal);
                            break;
                    }
                    return false;
                }
            });
            holder.shareButton.setTag(spot);
            holder.shareButton.setOnClickListener(imageClickListener);
            holder.commentButton.setTag(spot);
            holder.commentButton.setOnClickListener(commentClickListener);
            holder.likeButton.setTag(spot);
            holder.likeButton.setOnClickListener(likeClickListener);

            return view;
        }

        /**
         * A hidden location with an alias shows the alias. Failing that, a POI name shows as
         * "name", or as "name, secondary" when there is a secondary text. Otherwise the location
         * line is hidden.
         */
        private void bindLocation(final ViewHolder holder, final SpotList spot) {
            if (spot.isHidingLocation() && !TextUtils.isEmpty(spot.getLocationAlias())) {
                holder.locationText.setText(spot.getLocationAlias());
                holder.locationText.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
                holder.locationText.setVisibility(View.VISIBLE);
            } else if (spot.getPoi() != null && !TextUtils.isEmpty(spot.getPoi().name)) {
                StringBuilder locationName = new StringBuilder();
                if (TextUtils.isEmpty(spot.getSecondary())) {
                    locationName.append(spot.getPoi().name);
                } else {
                    locationName.append(spot.getPoi().name);
                    locationName.append(", ");
                    locationName.append(spot.getSecondary());
                }

                holder.locationText.setVisibility(View.VISIBLE);
                holder.locationText.setText(locationName.toString());
                holder.locationText.setTag(spot);
                holder.locationText.setTextColor(context.getResources().getColor(R.color.color_5c5c5c));
            } else {
                holder.locationText.setVisibility(View.GONE);
            }
        }

        /**
         * Caches the row's child views so that rebinding a recycled row avoids repeated lookups.
         */
        class ViewHolder {
            TextView dayText;
            TextView commentCountText;
            LinkTextView contentText;
            TextView collectionCountText;
            ImageView commentIcon;
            ImageView shareIcon;
            ImageView collectionIcon;
            SimpleDraweeView image;
            Button shareButton;
            Button likeButton;
            Button commentButton;
            ImageView imageFlag;
            LinkTextView photoCaption;
            SimpleDraweeView shareImage;
            LinearLayout pinnedLayout;
            TextView locationText;
        }

        /**
         * Opens the details screen for the tapped photo with request code 102, which
         * onActivityResult answers by updating the counts.
         */
        private View.OnClickListener openDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SpotList spotList = (SpotList) v.getTag();
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_triptospot), getString(R.string.tc_label_bigtospot));
                SpotDisplaysDetailsActivity.launchWithDetail(context, spotList, trip, spotList.getSpotDetail(), 102);
            }
        };

        /**
         * Reacts only to views whose tag_second holds an Integer, that is, row images. While the
         * dialog is open a new long press is ignored, so pendingPosition keeps the row whose save
         * was first offered. Returning false reports the long press as not consumed.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!(v.getTag(R.id.tag_second) instanceof Integer)) {
                    // 不是 adapter item 的 imageview 不触发
                    return false;
                }
                int position = (int) v.getTag(R.id.tag_second);
                if (!dialog.isShowing()) {
                    pendingPosition = position;
                    Utility.showDialogWithOblaRelStyle(dialog);
                }
                return false;
            }

        };

        /**
         * Shares using the first photo in the spot's detail list, not the photo of the tapped row.
         * An existing file is fetched from disk, and any other path is treated as a URL.
         */
        private View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                final SpotList spot = (SpotList) v.getTag();
                // An empty path means the spot has no usable photo, so sharing goes ahead at once
                // with a null bitmap.
                String imagePath = "";
                if (spot.getDetailList() != null) {
                    if (spot.getDetailList().size() > 0) {
                        SpotDetail spotDetail = spot.getDetailList().get(0);
                        if (spotDetail != null && !TextUtils.isEmpty(spotDetail.getPhoto())) {
                            imagePath = spotDetail.getPhoto();
                        }
                    }
                }

                if (!TextUtils.isEmpty(imagePath)) {
                    // Ignore further clicks until the image has loaded
                    loading = true;
                    if (new File(imagePath).exists()) {
                        FrescoManager.fromFile(imagePath).fetchBitmap(getActivity(), new ImageResponseListener() {
                            @Override
                            public void onSuccess(final Bitmap bitmap) {
                                loading = false;
                                // loading is cleared before this check, so a closed or closing
                                // activity does not leave later share clicks blocked.
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                final Bitmap copyBitmap = BitmapUtil.copyBitmap(bitmap);
                                // Posting through the main-looper handler makes onSpotImageLoaded
                                // run on the UI thread, whatever thread delivered the fetch
                                // callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSpotImageLoaded(spot, copyBitmap);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                loading = false;
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSpotImageLoaded(spot, null);
                                    }
                                });
                            }
                        });
                    } else {
                        FrescoManager.fromUrl(imagePath).fetchBitmap(getActivity(), new ImageResponseListener() {
                            @Override
                            public void onSuccess(final Bitmap bitmap) {
                                loading = false;
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                final Bitmap copyBitmap = BitmapUtil.copyBitmap(bitmap);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSpotImageLoaded(spot, copyBitmap);
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                loading = false;
                                if (getActivity() == null || getActivity().isFinishing()) {
                                    return;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSpotImageLoaded(spot, null);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    onSpotImageLoaded(spot, null);
                }
                Logger.d("test", "bitmap url = " + imagePath);
            }
        };

        /**
         * Opens the same details screen in comment mode with request code 102, so the new comment
         * count comes back through onActivityResult.
         */
        private View.OnClickListener commentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpotList spotList = (SpotList) v.getTag();
                SpotDisplaysDetailsActivity.launchForComment(context, spotList, trip, true, 102);
            }
        };

        /**
         * Toggles the like on one spot. It needs a signed-in user, tells the host using the spot
         * id and type 8, then adjusts the row, the trip's day list and the trip total by one and
         * refreshes the header.
         */
        private View.OnClickListener likeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserCenter.getDefaultInstance().hasUserId()) {
                    LoginActivity.launcLogin(getActivity());
                    return;
                }

                // getSpotId must parse as a long, or Long.valueOf throws NumberFormatException
                // before any state changes.
                SpotList spotList = (SpotList) v.getTag();
                if (spotList != null) {
                    int count = spotList.getFavoriteCount();
                    if (spotList.isLiked()) {
                        listener.unlikeTrip(Long.valueOf(spotList.getSpotId()), 8);
                        // The pre-decrement stores the new value, so 7 likes become 6; the like
                        // branch below turns 7 into 8.
                        spotList.setFavoriteCount(--count);
                        spotList.setLiked(false);
                        adapter.notifyDataSetChanged();
                        // Carries the new count and flag over to the trip's own spot list, which
                        // onActivityResult and the details screens rely on.
                        syncSpotState(spotList);
                        trip.setRecommendationsCount(trip.getRecommendationsCount() - 1);
                        updateCommentAndLikeCount(trip);
                    } else {
                        TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_spotlike), getString(R.string.tc_label_intripview));
                        listener.likeTrip(Long.valueOf(spotList.getSpotId()), 8);
                        spotList.setFavoriteCount(++count);
                        spotList.setLiked(true);
                        adapter.notifyDataSetChanged();
                        syncSpotState(spotList);
                        trip.setRecommendationsCount(trip.getRecommendationsCount() + 1);
                        updateCommentAndLikeCount(trip);
                    }
                }
            }
        };
    }

}
