/*
 * Shows one trip as a scrolling list under a zooming cover header, with the toolbar fading in as
 * the list scrolls. Each day's spots are flattened into display items that DisplaySpotSmallAdapter
 * renders: a day heading, text, rows of up to three photos, a location and a counts row per spot.
 * onCreate reads the arguments, and initViews then wires the views, builds the items, fills the
 * header and picks a footer. The host activity, cast in onAttach, receives the like, share, delete
 * and navigation requests. Trip like and comment totals are kept in step with per-spot changes
 * from adapter callbacks and from the results of the detail and comment screens.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.SpotDetail;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.TripNew;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.life.LifeStoryActivity;
import com.oblarel.net.bean.NetUser;
import com.oblarel.service.UploadSpotService;
import com.oblarel.sharepreferences.SpotOfflineCachePreference;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.ImageTextView;
import com.oblarel.view.customview.PullToZoomListView;
import com.oblarel.view.customview.SwitchButton;
import com.oblarel.view.display.BaseDisplayItem;
import com.oblarel.view.display.DisplayItemDay;
import com.oblarel.view.display.DisplayItemDesc;
import com.oblarel.view.display.DisplayItemFunc;
import com.oblarel.view.display.DisplayItemImgs;
import com.oblarel.view.display.DisplayItemLocation;
import com.oblarel.view.display.DisplayItemSpot;
import com.oblarel.view.display.IDisplaySpotItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpotDisplaySmallFragment extends BaseFragment implements AdapterView.OnItemClickListener, DisplaySpotSmallAdapter.DisplaySmallAdapterCallback {
    private ImageButton backButton;
    protected View statusBarView;
    private TextView titleView;
    private PullToZoomListView listView;
    private ImageButton editButton, routeButton;
    private TextView exitEditButton;
    private LinearLayout headerView;
    private RelativeLayout headerContent, actionBar;
    private ImageButton editTripNameButton;
    private ImageTextView changeCoverButton;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so callbacks that arrive after
     * detach find it null.
     */
    private SpotDisplayLargerFragment.OnFragmentInteractionListener listener;
    private TripNew trip;
    /**
     * Spot to scroll to when the list is first shown. It comes from the arguments or, for a Weixin
     * launch, from the spot id the host has saved.
     */
    private SpotList spotList;
    private RelativeLayout noSpotFooter, backToTopFooter;
    /**
     * When true, the switch button is shown open and then closed three seconds later by
     * hideSwitchDelayed.
     */
    private boolean defaultDisplay;
    private Context context;
    private NetUser currentUser;
    private boolean fromWeixin;
    private SwitchButton switchButton;
    private SharedPreferences preferences;
    private TextView backToTopText;
    private DisplaySpotSmallAdapter adapter;
    /**
     * The same list that is handed to adapter.setData. The scroll methods index it with adapter
     * positions, so it must stay in line with the adapter's rows.
     */
    private List<IDisplaySpotItem> displayItems;
    /**
     * Current edit state, changed only by setEditMode. editMode below is just the launch argument
     * asking to start in edit mode.
     */
    private boolean editing;
    private RelativeLayout avatarContainer;
    private View toolbarDivider;
    /**
     * Bound to the main looper, so the delayed switch close and the share results posted from
     * image callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean editMode;
    private View deleteSpotContainer;
    private ImageButton toolbarBackButton;
    /**
     * Row the caller opened this trip from. It is handed back unchanged as key_position in
     * handleBackPressed.
     */
    private int clickPosition;
    /**
     * Spot handed to LifeStoryActivity with request code 105. Other code reads it through
     * getEditingSpot.
     */
    private SpotList editingSpot;
    private SimpleDraweeView avatarView;
    /**
     * Set while a share bitmap is being fetched, so further taps on share are ignored. Both fetch
     * callbacks clear it.
     */
    boolean sharingInProgress = false;

    /**
     * Stores the trip and both flags. The spot is stored only when non-null, so onCreate leaves
     * spotList null in that case.
     */
    public static SpotDisplaySmallFragment newInstance(TripNew trip, SpotList spot, boolean defaultDisplay, boolean fromWeixin) {
        SpotDisplaySmallFragment fragment = new SpotDisplaySmallFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", trip);
        args.putBoolean("default_display", defaultDisplay);
        args.putBoolean("is_from_weixin", fromWeixin);
        if (null != spot) {
            args.putSerializable("param2", spot);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the trip and the spot are stored. default_display, is_from_weixin and param3 are
     * absent, so onCreate reads all three as false.
     */
    public static SpotDisplaySmallFragment newInstance(TripNew trip, SpotList spot) {
        SpotDisplaySmallFragment fragment = new SpotDisplaySmallFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", trip);
        args.putSerializable("param2", spot);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing true as editMode stores param3, which makes bindTripInfo open the fragment in edit
     * mode.
     */
    public static SpotDisplaySmallFragment newInstance(TripNew trip, SpotList spot, boolean editMode) {
        SpotDisplaySmallFragment fragment = new SpotDisplaySmallFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", trip);
        args.putSerializable("param2", spot);
        args.putBoolean("param3", editMode);
        fragment.setArguments(args);
        return fragment;
    }

    public SpotDisplaySmallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing boolean keys read as false, so each newInstance variant only needs to store the
        // flags it cares about.
        if (getArguments() != null) {
            trip = (TripNew) getArguments().getSerializable("param1");
            if (null != getArguments().getSerializable("param2")) {
                spotList = (SpotList) getArguments().getSerializable("param2");
            }
            defaultDisplay = getArguments().getBoolean("default_display");
            fromWeixin = getArguments().getBoolean("is_from_weixin");
            editMode = getArguments().getBoolean("param3");
        }
        // onAttach has already run at this point, so context is the host activity. The user is
        // cached here for updateFooter, while showNoSpotFooter reads it again.
        currentUser = UserCenter.getInstance(context).toNetUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spot_display_small, container, false);

        initViews(view);
        return view;
    }

    /**
     * Finds and inflates every view and attaches header and cover to the zoom list. When a trip is
     * present it binds listeners, builds and sets the items and fills the header. The back button
     * is wired in every case.
     */
    private void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        toolbarDivider = view.findViewById(R.id.toolbar_divider);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        listView = (PullToZoomListView) view.findViewById(R.id.listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        statusBarView = view.findViewById(R.id.viewStatus);

        actionBar = (RelativeLayout) view.findViewById(R.id.rl_actionbar);

        // The header content is inflated without a parent because the zoom list places it. It gets
        // a black overlay with alpha 0x33, about 20% opaque, drawn over the cover.
        headerContent = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.display_spot_header_content, null, false);
        headerContent.setBackgroundColor(0x33000000);
        headerView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.display_spot_header, null, false);

        // The zoom list owns the cover image, fades the given action bar and hosts the header
        // content. All three must be set before items are shown.
        listView.setIvCoverResourceBitmap(R.drawable.img_create_trip_default_cover);
        listView.setTitleView(actionBar);
        listView.setHeadViewContent(headerContent);
        adapter = new DisplaySpotSmallAdapter(getActivity());
        adapter.setAdapterCallback(this);
        listView.setAdapter(adapter);

        // The header added here is counted by getHeaderViewsCount, which every position
        // calculation below subtracts or adds.
        listView.addHeadViews(headerView);
        listView.setOnItemClickListener(this);

        noSpotFooter = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.display_no_spot_layout, null, false);
        // One LayoutParams object is shared by both footers: full width, height wrapping the
        // content.
        AbsListView.LayoutParams noBlankFooterParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        noSpotFooter.setLayoutParams(noBlankFooterParams);

        backToTopFooter = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.display_spot_footer_totop, null, false);
        backToTopFooter.setLayoutParams(noBlankFooterParams);
        backToTopText = (TextView) backToTopFooter.findViewById(R.id.tv_spot_display_back_top);

        switchButton = (SwitchButton) view.findViewById(R.id.swtich_btn);
        switchButton.addImageView(R.drawable.im_spot_display_larger);

        editTripNameButton = (ImageButton) view.findViewById(R.id.ib_edit_tripname);
        changeCoverButton = (ImageTextView) view.findViewById(R.id.it_change_cover);
        changeCoverButton.setText("设置封面");
        avatarView = (SimpleDraweeView) headerContent.findViewById(R.id.im_type_icon);
        avatarContainer = (RelativeLayout) headerContent.findViewById(R.id.rl_avatar_contain);

        editButton = (ImageButton) view.findViewById(R.id.display_edit);
        routeButton = (ImageButton) view.findViewById(R.id.display_line);
        exitEditButton = (TextView) view.findViewById(R.id.display_exit_edit);

        // Uses the same id as backButton, so both fields refer to the same view.
        toolbarBackButton = (ImageButton) view.findViewById(R.id.btnBack);

        // The delete control sits inside the back-to-top footer, so it can only be seen while that
        // footer is attached.
        deleteSpotContainer = backToTopFooter.findViewById(R.id.delete_spot_container);

        // Without a trip, no listeners except the back button are bound and no items are built.
        if (null != trip) {
            bindListeners(view);
            displayItems = buildDisplayItems(trip);
            adapter.setData(displayItems);
            bindTripInfo();
            // Index 2 of the switch is the like button, matching position 2 in its click listener.
            if (trip.isLiked()) {
                switchButton.getImageView(2).setImageResource(R.drawable.im_spot_display_liked);
            }

            // Writes 0 under spot_display in the application preferences unless the screen came
            // from Weixin. commit writes synchronously.
            if (!fromWeixin) {
                preferences = getActivity().getSharedPreferences("application", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("spot_display", 0);
                editor.commit();
            }

            // The switch starts open without animation. With defaultDisplay it then closes,
            // animated, after 3000 ms.
            switchButton.setStatus(SwitchButton.Status.OPENED, false);
            if (defaultDisplay) {
                hideSwitchDelayed();
            }
        }

        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // handleBackPressed runs first, to leave edit mode or to set the activity result.
                // listener.onBack is called whatever it returns.
                if (null != listener) {
                    handleBackPressed();
                    listener.onBack();
                }
            }
        });

        // The action bar is forced to 48 dp. Both scroll methods add this height to their top
        // offset.
        RelativeLayout.LayoutParams actionBarLayoutParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
        actionBarLayoutParams.height = DisplayUtils.dpToPx(getActivity(), 48.0F);
        // viewStatus is the same view as statusBarView, so the status strip is hidden even though
        // the alpha listener still colours it.
        View spotStatus = view.findViewById(R.id.viewStatus);
        if (null != spotStatus) {
            spotStatus.setVisibility(View.GONE);
        }

    }

    /**
     * Flattens the trip in day and spot order. For each spot the items are: a day item only for
     * the first spot of a day, a text item when the spot has text, photo rows of three, a location
     * item when there is an alias or POI name, and always a counts item. Example: a day whose
     * first spot has text and 7 photos and no location gives Day, Desc, Imgs(3), Imgs(3), Imgs(1),
     * Func. A null day list gives an empty list.
     */
    private List<IDisplaySpotItem> buildDisplayItems(TripNew trip) {
        List<IDisplaySpotItem> displaySpotItems = new ArrayList<IDisplaySpotItem>();
        List<TripNew.DayList> dayLists = trip.getDayList();
        if (dayLists != null) {
            for (int i = 0; i < dayLists.size(); i++) {
                List<SpotList> spotLists = dayLists.get(i).getSpotList();
                for (int j = 0; j < spotLists.size(); j++) {
                    SpotList spot = spotLists.get(j);
                    // add day item
                    if (0 == j) {
                        displaySpotItems.add(createDayItem(spot.getDayTime(), spot));
                    }

                    // add desc Item if text not empty
                    if (!TextUtils.isEmpty(spot.getText())) {
                        DisplayItemDesc descItem = createDescItem(spot.getText(), spot);
                        displaySpotItems.add(descItem);
                    }

                    // add img item
                    List<SpotDetail> spotDetails = spot.getDetailList();
                    int size = spotDetails.size();
                    // One buffer is reused for every row. createImgsItem copies each entry into a
                    // new DisplayImage, so clearing the buffer does not empty rows already added.
                    List<SpotDetail> splittedDetailList = new ArrayList<SpotDetail>();
                    for (int k = 0; k < size; k++) {
                        splittedDetailList.add(spotDetails.get(k));
                        if (splittedDetailList.size() == 3) {
                            displaySpotItems.add(createImgsItem(splittedDetailList, spot));
                            splittedDetailList.clear();
                        }
                    }
                    // Adds the 1 or 2 leftover photos as a short last row. With 7 photos the rows
                    // are 3, 3, 1; with 6 nothing is left here.
                    if (!splittedDetailList.isEmpty()) {
                        displaySpotItems.add(createImgsItem(splittedDetailList, spot));
                        splittedDetailList.clear();
                    }

                    // add location item if location alias or poi name not empty
                    if (!TextUtils.isEmpty(spot.getLocationAlias()) || (spot.getPoi() != null && !TextUtils.isEmpty(spot.getPoi().name))) {
                        displaySpotItems.add(createLocationItem(spot));
                    }

                    // Every spot ends with this counts item. The share, comment, favorite, edit
                    // and delete callbacks cast the item at their position to DisplayItemFunc.
                    displaySpotItems.add(createFuncItem(spot.getCommentsCount(), spot.getFavoriteCount(), spot));
                }
            }
        }
        return displaySpotItems;
    }

    private DisplayItemFunc createFuncItem(int commentsCount, int favoriteCount, SpotList spot) {
        DisplayItemFunc funcItem = new DisplayItemFunc();
        funcItem.setCommentsCount(commentsCount);
        funcItem.setFavoriteCount(favoriteCount);
        funcItem.setData(spot);
        return funcItem;
    }

    /**
     * Builds one row from 1 to 3 details. hasDesc marks photos whose detail has non-empty text.
     */
    private DisplayItemImgs createImgsItem(List<SpotDetail> splittedDetailList, SpotList spot) {
        DisplayItemImgs imgsItem = new DisplayItemImgs();
        for (int m = 0; m < splittedDetailList.size(); m++) {
            DisplayItemImgs.DisplayImage displayImage = new DisplayItemImgs.DisplayImage();
            displayImage.setHasDesc(!TextUtils.isEmpty(splittedDetailList.get(m).getText()));
            displayImage.setUrl(splittedDetailList.get(m).getPhoto());
            displayImage.setImg(splittedDetailList.get(m));
            imgsItem.getImages().add(displayImage);
        }
        imgsItem.setData(spot);
        return imgsItem;
    }

    private DisplayItemDesc createDescItem(String text, SpotList spot) {
        DisplayItemDesc descItem = new DisplayItemDesc();
        descItem.setDesc(text);
        descItem.setData(spot);
        return descItem;
    }

    /**
     * Parses the ISO day time and shows it as year.month.day followed by the weekday name. The
     * weekday uses the default locale, because SimpleDateFormat is built without one.
     */
    private DisplayItemDay createDayItem(String dayTime, SpotList spot) {
        Date date = ISODateUtils.parse(dayTime);
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE");
        String formatDate = Utility.formatWithPattern(date.getTime(), "yyyy.MM.dd") + " " + weekFormat.format(date);
        DisplayItemDay dayItem = new DisplayItemDay();
        dayItem.setTime(formatDate);
        dayItem.setData(spot);
        return dayItem;
    }

    /**
     * The alias is shown, never bound, only when the spot hides its location. Otherwise a named
     * POI is shown, and its verified flag decides whether it is bound.
     */
    private DisplayItemLocation createLocationItem(SpotList spot) {
        DisplayItemLocation locationItem = new DisplayItemLocation();
        if (spot.isHidingLocation() && !TextUtils.isEmpty(spot.getLocationAlias())) {
            locationItem.setLocation(spot.getLocationAlias());
            locationItem.setBind(false);
        } else if (spot.getPoi() != null && !TextUtils.isEmpty(spot.getPoi().name)) {
            locationItem.setLocation(spot.getPoi().name);
            locationItem.setBind(spot.getPoi().verified);
        }
        locationItem.setData(spot);
        return locationItem;
    }

    /**
     * Closes the switch with animation 3 s after the call. The runnable is posted on the main
     * handler.
     */
    private void hideSwitchDelayed() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                switchButton.setStatus(SwitchButton.Status.CLOSED, true);
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    /**
     * Fills title and header, sets edit button visibility, chooses the footers, scrolls to the
     * initial spot, loads cover and avatar, and finally applies edit mode or the normal footer.
     */
    private void bindTripInfo() {
        if (null != trip) {
            switchButton.setVisibility(View.VISIBLE);
            titleView.setText(trip.getName());

            // A trip without a user keeps -1, which no logged-in user id matches in the owner
            // check below.
            long userId = -1;
            if (null != trip.getUser()) {
                userId = trip.getUser().id;
                ((TextView) headerView.findViewById(R.id.tv_user_name)).setText(trip.getUser().name);
                ((TextView) headerView.findViewById(R.id.tv_user_name_by)).setText("by ");
            }

            ((TextView) headerView.findViewById(R.id.tv_des)).setText(trip.getName());
            ((TextView) headerView.findViewById(R.id.tv_recommendation_count)).setText(String.valueOf(trip.getRecommendationsCount()));
            ((TextView) headerView.findViewById(R.id.tv_comment_count)).setText(String.valueOf(trip.getCommentsCount()));

            // Only the trip owner sees the edit button. With no logged-in user its visibility is
            // left as in the layout.
            if (null != UserCenter.getInstance(context).toNetUser()) {
                if (UserCenter.getInstance(context).toNetUser().id == userId) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }

            // With items, the empty-state footer is removed if any footer is attached. With none,
            // both footers are removed and the empty state is shown.
            if (adapter.getCount() > 0) {
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(noSpotFooter);
                    Logger.log("dis", "remove footer no photo");
                }
            } else {
                listView.removeFooterView(backToTopFooter);
                listView.removeFooterView(noSpotFooter);
                showNoSpotFooter();
            }

            // A Weixin launch without a spot argument asks the host for a saved spot id and
            // resolves it to a spot.
            if (fromWeixin && spotList == null) {
                String spotId = listener.getSavedSpotId();
                if (!TextUtils.isEmpty(spotId)) {
                    spotList = listener.getSpotById(spotId);
                }
            }
            scrollToInitialSpot();

            ((TextView) headerView.findViewById(R.id.tv_story)).setText(trip.getSpotCount());

            // A local cover path and a remote cover URL go through different loaders. An empty
            // cover keeps the default set in initViews.
            String coverImage = trip.getCoverImage();
            if (!TextUtils.isEmpty(coverImage)) {
                if (trip.isLocalCoverImage()) {
                    listView.setLocalCoverImageFromUrl(coverImage);
                } else {
                    listView.setIvCoverFromUrl(coverImage);
                }
            }

            String avatarNorm = null != trip.getUser() ? trip.getUser().avatarNorm : null;
            if (!TextUtils.isEmpty(avatarNorm)) {
                FrescoManager.loadUrl(avatarNorm).into(avatarView);
            }

            // updateFooter and setEditMode both remove every footer before adding one, so this
            // step replaces the footer chosen above.
            if (editMode) {
                setEditMode(true);
            } else {
                updateFooter(false);
            }
        }
    }

    /**
     * Replaces one spot's old share of this.trip's totals with the new counts. Example: trip
     * comments 10, spot had 3, new count 5 gives 12. It reads the spot's counts and does not
     * change them, so callers must update the spot afterwards.
     */
    public void updateTripCounts(TripNew tn, SpotList spotList, int favoriteCount, int commentsCount) {
        int newCommentCount = this.trip.getCommentsCount() - spotList.getCommentsCount() + commentsCount;
        this.trip.setCommentsCount(newCommentCount);
        int newLikedCount = this.trip.getRecommendationsCount() - spotList.getFavoriteCount() + favoriteCount;
        this.trip.setRecommendationsCount(newLikedCount);
    }

    /**
     * Copies the given trip's like and comment totals into the header. Any exception is printed
     * and ignored, for example a call before initViews has inflated the header.
     */
    public void updateCommentAndLikeCount(TripNew tn) {
        try {
            ((TextView) headerView.findViewById(R.id.tv_recommendation_count)).setText(
                    String.valueOf(tn.getRecommendationsCount()));
            ((TextView) headerView.findViewById(R.id.tv_comment_count)).setText(
                    String.valueOf(tn.getCommentsCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing 0 and 0 removes the spot's whole contribution. Example: trip comments 10 and a
     * deleted spot with 3 leaves 7.
     */
    private void refreshCounts(TripNew tn, SpotList spot) {
        updateTripCounts(tn, spot, 0, 0);
        updateCommentAndLikeCount(tn);
    }

    /**
     * Looks for a text or day item of spotList and scrolls it to just below the action bar plus 12
     * dp. The first two indices are skipped, so a spot already at the top is not scrolled. A spot
     * with neither text nor a day item is not found. Scrolling happens only on Lollipop and later.
     */
    public void scrollToInitialSpot() {
        if (spotList != null && adapter != null && displayItems != null) {
            for (int i = 0; i < adapter.getCount(); ++i) {
                IDisplaySpotItem item = displayItems.get(i);
                if (item instanceof DisplayItemDesc || item instanceof DisplayItemDay) {
                    if (i <= 1) {
                        continue;
                    }
                    SpotList spot = item.getData();
                    if (spotList.getSpotId().equals(spot.getSpotId())) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            listView.setSelectionFromTop(i + listView.getHeaderViewsCount(), actionBar.getLayoutParams().height + Utility.dipToPx(context, 12.0F));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the first item whose spot id matches, which is that spot's first row, and places it
     * below the action bar plus 12 dp. An empty id jumps to the last row instead.
     */
    public void scrollToSpotById(String spotId, boolean atTop) {
        if (adapter != null && displayItems != null) {
            if (!TextUtils.isEmpty(spotId)) {
                for (int i = 0; i < adapter.getCount(); ++i) {
                    IDisplaySpotItem item = displayItems.get(i);
                    if (!spotId.equals(item.getData().getSpotId())) {
                        continue;
                    }
                    int offset = 0;
                    // shift up unless the spot directly follows another spot without a location item
                    if (!(i > 0 && !(displayItems.get(i - 1) instanceof DisplayItemLocation) && !(item instanceof DisplayItemDay))
                            && !atTop) {
                        // Shifts the row 80 dp higher. This applies only when atTop is false and
                        // the match is at index 0, follows a location item or is a day item.
                        // Example: a later spot in the same day, preceded by a counts item, keeps
                        // offset 0.
                        offset = 0 - Utility.dipToPx(getActivity(), 80.0F);
                    }
                    Logger.d("test", "position = " + i);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        listView.setSelectionFromTop(i + listView.getHeaderViewsCount(), actionBar.getLayoutParams().height + Utility.dipToPx(context, 12.0F) + offset);
                    }
                    break;
                }
            } else {
                if (adapter.getCount() > 0) {
                    // Counts headers and footers, so the selection is the list's last row.
                    // Example: 10 items, 1 header and 1 footer give 11, which is the footer.
                    int selection = adapter.getCount() - 1 + listView.getFooterViewsCount() + listView.getHeaderViewsCount();
                    listView.setSelection(selection);
                }
            }
        }
    }

    /**
     * Toggles between viewing and editing. Back and edit buttons swap with the exit button, the
     * switch hides, the adapter changes mode, and the back-to-top footer holding the delete
     * control is attached. Cover and name editing are offered only for trips that are not default.
     */
    private void setEditMode(boolean enabled) {
        editing = enabled;
        toolbarBackButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        exitEditButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        editButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (enabled) {
            adapter.enterEditMode();
        } else {
            adapter.exitEditMode();
        }
        switchButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        changeCoverButton.setVisibility(enabled && !trip.isDefault() ? View.VISIBLE : View.GONE);
        editTripNameButton.setVisibility(enabled && !trip.isDefault() ? View.VISIBLE : View.GONE);
        updateFooter(enabled);
        deleteSpotContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the edit, route, scroll, cover, delete, avatar and switch listeners. It runs only when
     * a trip is present.
     */
    private void bindListeners(View view) {
        exitEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                setEditMode(false);
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_editnewtrip));
                setEditMode(true);
            }
        });
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != listener) {
                    listener.onShowRoute();
                }
            }
        });
        // At alpha 0 the bar is transparent over the cover, so white icons are used. Above 0 the
        // bar is tinted, the divider shows and dark icons are used.
        listView.setOnAlphaChangeListener(new PullToZoomListView.OnAlphaChangeListener() {
            @Override
            public void change(int alpha) {
                float floatAlpha = alpha;
                actionBar.setBackgroundColor(Utility.withAlpha(getResources().getColor(R.color.white), floatAlpha));
                statusBarView.setBackgroundColor(Utility.withAlpha(getResources().getColor(R.color.bread_darkprimary), floatAlpha));
                titleView.setAlpha(floatAlpha);
                toolbarDivider.setVisibility(alpha > 0 ? View.VISIBLE : View.GONE);
                if (alpha > 0) {
                    backButton.setImageResource(R.drawable.selector_left_arrow);
                    routeButton.setImageResource(R.drawable.display_line_black);
                    editButton.setImageResource(R.drawable.display_edit_normal);
                } else {
                    routeButton.setImageResource(R.drawable.display_line_normal);
                    backButton.setImageResource(R.drawable.selector_left_arrow_white);
                    editButton.setImageResource(R.drawable.display_edit_white);
                }
            }
        });
        // The avatar grows and shrinks with the cover's pull-to-zoom scale.
        listView.setOnScaleScrollListener(new PullToZoomListView.OnScaleScrollListener() {
            @Override
            public void onScale(float scale) {
                avatarContainer.setScaleX(scale);
                avatarContainer.setScaleY(scale);
            }
        });
        // Forwards to listener.onSaveTrip, with no null check on the listener.
        editTripNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onSaveTrip();
            }
        });
        // Forwards to listener.onShareTrip.
        changeCoverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onShareTrip();
            }
        });
        backToTopFooter.findViewById(R.id.tv_spot_display_back_top).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Position 0 is the header, so this returns to the very top of the list.
                listView.setSelection(0);
            }
        });
        // Only ACTION_UP opens the dialog, and that event is consumed. Other actions return false.
        deleteSpotContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt).create();
                    // When the trip has spots, the message includes the spot count string, which
                    // must parse as an integer.
                    if (null != trip && Integer.parseInt(trip.getSpotCount()) > 0) {
                        dialog.setMessage(getActivity().getString(R.string.dialog_delete_trip_with_spot, trip.getSpotCount()));
                    } else {
                        dialog.setMessage(getActivity().getString(R.string.dialog_delete_trip));
                    }
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.spot_cancal),
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog1, int which) {
                                    VdsAgent.onClick(this, dialog1, which);
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                    // Confirming hands the decision to listener.onEditTripInfo. Nothing else is
                    // done here.
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.spot_delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    listener.onEditTripInfo();
                                }
                            });
                    Utility.showDialogWithOblaRelStyle(dialog);

                    return true;
                }
                return false;
            }
        });
        // Another user's profile opens only when the trip's user differs from the logged-in user,
        // or when nobody is logged in.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != trip && null != trip.getUser()) {
                    if (null == UserCenter.getInstance(context).toNetUser() || UserCenter.getInstance(context).toNetUser().id != trip.getUser().id) {
                        startUserInfo(trip.getUser());
                    }
                }
            }
        });

        // Switch positions: 1 shares the trip, 2 toggles the trip like, 3 opens trip comments with
        // request code 1024, and 4 hands the spot at the top of the list to the host.
        switchButton.setOnItemClickListener(new SwitchButton.OnItemClickListener() {

            @Override
            public void onItemClick(int position, View view) {
                if (position == 1) {
                    if (null != listener) {
                        // For privacy value 2, onEditTrip is called instead of sharing. shareSpot
                        // below applies the same rule.
                        if (2 == trip.getPrivacy()) {
                            listener.onEditTrip();
                        } else {
                            listener.shareSpot(null, null, SpotDisplaysFragmentActivity.MODE_BIG);
                        }
                    }
                } else if (position == 2) {
                    // A like needs a logged-in user. Without one the login screen opens and
                    // nothing is changed.
                    if (!UserCenter.getDefaultInstance().hasUserId()) {
                        LoginActivity.launcLogin(getActivity());
                        return;
                    }
                    if (null != listener) {
                        // The icon, liked flag and count change right after the request, without
                        // waiting for its result, and the header is refreshed from the trip.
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
                    LifeStoriesCommentsActivity.start(getActivity(), trip.getId(), "", trip.getName(), trip.isLiked(), trip.getStoryCommentCount(), 1024);
                } else if (position == 4) {
                    if (null != listener) {
                        if (adapter != null && adapter.getCount() > 0) {
                            // Takes the row 10 px below the list's top edge and converts it to an
                            // adapter index by removing the headers.
                            int firstVisiblePostion = listView.pointToPosition(0, 10) - listView.getHeaderViewsCount();
                            // A negative value means no row or a header is under the point, so it
                            // falls back to the first item. A footer falls back to the last item.
                            if (firstVisiblePostion < 0) {
                                firstVisiblePostion = 0;
                            } else if (firstVisiblePostion >= adapter.getCount()) {
                                firstVisiblePostion = adapter.getCount() - 1;
                            }
                            // The picked row's spot is passed to onFragmentSmall. An empty list
                            // finishes instead.
                            SpotList spotList = ((BaseDisplayItem) adapter.getItem(firstVisiblePostion)).getData();
                            listener.onFragmentSmall(spotList);
                        } else {
                            listener.onFinish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing for a null user. Otherwise opens the profile by id.
     */
    public void startUserInfo(TripNew.NetUser user) {
        if (user != null) {
            UserInfoActivity.launch(context, user.id);
        }
    }

    /**
     * For privacy value 2 the host is asked to edit the trip instead of sharing. Otherwise the
     * spot and optional bitmap are shared in MODE_SMALL.
     */
    private void shareSpot(SpotList spot, Bitmap bitmap) {
        if (null != listener) {
            if (2 == trip.getPrivacy()) {
                listener.onEditTrip();
            } else {
                listener.shareSpot(spot, bitmap, SpotDisplaysFragmentActivity.MODE_SMALL);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails right away with a
            // ClassCastException naming the activity.
            listener = (SpotDisplayLargerFragment.OnFragmentInteractionListener) activity;
            this.context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both are cleared so that code running after detach, such as posted runnables, sees null.
        listener = null;
        context = null;
    }

    @Instrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // ListView positions include headers. The item is fetched at the header-adjusted index,
        // while the view type is read using the row id.
        int newPosition = position - listView.getHeaderViewsCount();
        int type = adapter.getItemViewType((int) id);
        // Only type 2 rows open the detail screen. Its result comes back under request code 101.
        if (type == 2) {
            SpotList spot = ((IDisplaySpotItem) adapter.getItem(newPosition)).getData();
            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_triptospot), getString(R.string.tc_label_smalltospot));
            SpotDisplaysDetailsActivity.launchWithDetail(context, spot, trip, null, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 is used by the detail launches in this fragment. The results carry the spot's
        // new like and comment counts and liked flag. An empty spot id ignores the result.
        if (requestCode == 101) {
            if (null != data) {
                int like_count = data.getIntExtra("liked_count", 0);
                int comment_count = data.getIntExtra("comment_count", 0);
                String spot_id = data.getStringExtra("spot_id");
                boolean isLiked = data.getBooleanExtra("is_liked", false);
                if (TextUtils.isEmpty(spot_id)) {
                    return;
                }
                for (int i = 0; i < adapter.getCount(); i++) {
                    IDisplaySpotItem item = (IDisplaySpotItem) adapter.getItem(i);
                    if (item.getData().getSpotId().equals(spot_id)) {
                        item.getData().setSpot_id(spot_id);
                        // Items of type 4 are the counts rows, cast to DisplayItemFunc, and they
                        // get the returned counts and liked flag.
                        if (item.getType() == 4) {
                            ((DisplayItemFunc) item).setCommentsCount(comment_count);
                            ((DisplayItemFunc) item).setFavoriteCount(like_count);
                            ((DisplayItemFunc) item).getData().setLiked(isLiked);
                            adapter.notifyDataSetChanged();
                        }

                    }
                }

                // Each day is searched, and within a day the search stops at the first match.
                // updateTripCounts must run while the spot still holds its old counts, so it comes
                // before the three setters. Otherwise the difference would be zero.
                for (int j = 0; j < trip.getDayList().size(); j++) {
                    List<SpotList> daylList = trip.getDayList().get(j).getSpotList();
                    if (daylList != null && !daylList.isEmpty()) {
                        for (int i = 0; i < daylList.size(); i++) {
                            SpotList spotList = daylList.get(i);
                            if (spotList.getSpotId().equals(spot_id)) {
                                updateTripCounts(trip, spotList, like_count, comment_count);
                                updateCommentAndLikeCount(trip);
                                spotList.setCommentsCount(comment_count);
                                spotList.setFavoriteCount(like_count);
                                spotList.setLiked(isLiked);
                                break;
                            }
                        }
                    }
                }
                // Refreshes the header even when no spot matched.
                updateCommentAndLikeCount(trip);
            }
        } else if (requestCode == 1024) {
            // Code 1024 is the trip comments screen. The trip count changes only when the like
            // state really changes, so repeated results never count twice. Example: not liked with
            // 5, result like true gives liked with 6.
            if (null != data) {
                boolean like = data.getBooleanExtra("like", false);
                if (like) {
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

                // -1 means no comment count was returned. Otherwise the total is spot comments
                // plus story comments plus the returned count.
                int commentCount = data.getIntExtra("commentCount", -1);
                if (commentCount != -1) {
                    trip.setCommentsCount(trip.getSpotCommentCount() + trip.getStoryCommentCount() + commentCount);
                }
                updateCommentAndLikeCount(trip);
            }
        }
    }

    /**
     * Only a named, verified POI opens the destination screen, with its net id, type "5" and name.
     * The item at the position is cast to DisplayItemSpot.
     */
    @Override
    public void onPoiClicked(int position) {
        Logger.log("dis", "onPoiClicked position = " + position);
        if (adapter != null && adapter.getItem(position) != null) {
            SpotList spotList = ((DisplayItemSpot) adapter.getItem(position)).getData();
            if (spotList != null) {
                SpotList.NetPoi poi = spotList.getPoi();
                if (poi != null && !TextUtils.isEmpty(poi.name) && poi.verified) {
                    Intent intent = new Intent();
                    intent.setClass(context, DestinationPoiDetailActivity.class);
                    intent.putExtra("id", "" + poi.netId);
                    intent.putExtra("type", "5");
                    intent.putExtra("name", poi.name);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * With an image path, a local file is loaded from disk if it exists, and otherwise the path is
     * loaded as a URL. Success shares the copied bitmap and failure shares without one. Without a
     * path the spot is shared at once and the busy flag is never set.
     */
    @Override
    public void onShareClicked(int position) {
        Logger.log("dis", "onShareClicked position = " + position);
        if (adapter != null && adapter.getItem(position) != null && !sharingInProgress) {
            final DisplayItemFunc displayItemFunc = (DisplayItemFunc) adapter.getItem(position);
            final SpotList spot = displayItemFunc.getData();
            if (!TextUtils.isEmpty(displayItemFunc.getImagePath())) {
                sharingInProgress = true;
                Logger.log("bitmap", "begin request share bitmap = " + displayItemFunc.getImagePath());
                File imageFile = new File(displayItemFunc.getImagePath());
                if (imageFile.exists()) {
                    FrescoManager.loadFile(displayItemFunc.getImagePath()).fetchBitmap(getActivity(), new ImageResponseListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            sharingInProgress = false;
                            // Results that arrive after the activity is gone or finishing are
                            // dropped. The busy flag is cleared either way.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                final Bitmap bitmapCopy = BitmapUtil.copyBitmap(bitmap);
                                // shareSpot is posted to the main-thread handler, so it never runs
                                // on the callback's thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareSpot(spot, bitmapCopy);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            sharingInProgress = false;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareSpot(spot, null);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    FrescoManager.loadUrl(displayItemFunc.getImagePath()).fetchBitmap(getActivity(), new ImageResponseListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            sharingInProgress = false;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                final Bitmap bitmapCopy = BitmapUtil.copyBitmap(bitmap);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareSpot(spot, bitmapCopy);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure() {
                            sharingInProgress = false;
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        shareSpot(spot, null);
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                shareSpot(spot, null);
            }
        }
    }

    /**
     * Opens the detail screen focused on comments. The updated counts return through
     * onActivityResult with code 101.
     */
    @Override
    public void onCommentClicked(int position) {
        Logger.log("dis", "onCommentClicked position = " + position);
        if (adapter != null && adapter.getItem(position) != null) {
            DisplayItemFunc displayItemFun = (DisplayItemFunc) adapter.getItem(position);
            if (null != getActivity()) {
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_spotdiscuss), getString(R.string.tc_label_intripview));
                SpotDisplaysDetailsActivity.launchForComment(getActivity(), displayItemFun.getData(), trip, true, 101);
            }
        }
    }

    /**
     * Needs a logged-in user. The spot like is toggled with the same host calls as the trip like,
     * but with the spot id and 8 instead of the trip id and 0. The item, spot and trip totals are
     * updated right away.
     */
    @Override
    public void onFavoriteClicked(int position) {
        Logger.log("dis", "onFavoriteClicked position = " + position);
        if (!UserCenter.getDefaultInstance().hasUserId()) {
            LoginActivity.launcLogin(getActivity());
            return;
        }
        if (adapter != null && adapter.getItem(position) != null) {
            DisplayItemFunc displayItemFun = (DisplayItemFunc) adapter.getItem(position);
            SpotList spot = displayItemFun.getData();
            if (spot != null) {
                int favoriteCount = spot.getFavoriteCount();
                if (spot.isLiked()) {
                    listener.unlikeTrip(Long.valueOf(spot.getSpotId()), 8);
                    // The spot's count is lowered only when it is above zero. The trip total below
                    // is lowered in every case.
                    if (favoriteCount > 0) {
                        displayItemFun.setFavoriteCount(favoriteCount - 1);
                        spot.setFavoriteCount(favoriteCount - 1);
                    }
                    spot.setLiked(false);
                    adapter.notifyDataSetChanged();
                    trip.setRecommendationsCount(trip.getRecommendationsCount() - 1);
                    updateCommentAndLikeCount(trip);
                } else {
                    TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_spotlike), getString(R.string.tc_label_intripview));
                    listener.likeTrip(Long.valueOf(spot.getSpotId()), 8);
                    displayItemFun.setFavoriteCount(favoriteCount + 1);
                    spot.setFavoriteCount(favoriteCount + 1);
                    spot.setLiked(true);
                    adapter.notifyDataSetChanged();
                    trip.setRecommendationsCount(trip.getRecommendationsCount() + 1);
                    updateCommentAndLikeCount(trip);
                }
            }
        }
    }

    /**
     * subPosition picks the photo within the row, from 0 to 2, and the detail screen opens on that
     * photo with request code 101.
     */
    @Override
    public void onImageClicked(int position, int subPosition) {
        Logger.log("dis", "onImageCliecked position = " + position + " , subPosition = " + subPosition);
        if (adapter != null && adapter.getItem(position) != null) {
            DisplayItemImgs imgs = (DisplayItemImgs) adapter.getItem(position);
            SpotList spot = imgs.getData();
            DisplayItemImgs.DisplayImage displayImage = imgs.getImages().get(subPosition);
            TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_triptospot), getString(R.string.tc_label_bigtospot));
            SpotDisplaysDetailsActivity.launchWithDetail(context, spot, trip, displayImage.getImg(), 101);
        }
    }

    @Override
    public void onSpotDeleteClicked(int position) {
        alertDialogDeleteSpot(position);
    }

    /**
     * Editing is refused with a toast while UploadSpotService is running for an offline trip whose
     * upload status is not 5. Otherwise the spot is remembered and the editor opens with request
     * code 105, which this fragment's onActivityResult does not handle.
     */
    @Override
    public void onSpotEditClicked(int position) {
        if (adapter != null && adapter.getItem(position) != null) {
            SpotOfflineCachePreference spotOfflineCache = SpotOfflineCachePreference.getInstance(context);
            int uploadStatus = spotOfflineCache.getUploadStatus();
            boolean isOfflineTrip = spotOfflineCache.isOfflineTrip();
            if (Utility.isServiceRunning(UploadSpotService.class.getName(), context) && isOfflineTrip && uploadStatus != 5) {
                ToastUtils.showToast(context, getString(R.string.saveing_iamge_tip));
            } else {
                TCAgent.onEvent(getActivity(), getString(R.string.tc_event_click_reeditspotfromtrip));
                editingSpot = ((DisplayItemFunc) adapter.getItem(position)).getData();
                LifeStoryActivity.launchForResult(getActivity(), SpotDisplaysDetailsActivity.buildPreviewItems(editingSpot), trip.toNetTrip(), 105);
            }
        }
    }

    /**
     * The new trip takes over the current day list before replacing this.trip, so built items and
     * local deletions stay in line. Only the story count in the header is refreshed. A false flag
     * shows the delete-failed toast; true only logs a trace.
     */
    public void updateTrip(boolean showDeleteSpotMsg, TripNew trip) {
        Logger.log("del", "showDeleteSpotMsg = " + showDeleteSpotMsg);
        if (trip != null) {
            trip.setDay_list(this.trip.getDayList());
            this.trip = trip;
            ((TextView) headerView.findViewById(R.id.tv_story)).setText(this.trip.getSpotCount());
        }
        if (showDeleteSpotMsg) {
            Logger.trace();
        } else {
            Utility.showToast((Context) getActivity(), R.string.delete_failed);
        }
    }

    /**
     * The position must be a counts row, since it is cast to DisplayItemFunc on confirm.
     */
    public void alertDialogDeleteSpot(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt).setMessage(getString(R.string.delete_spot_alert)).create();
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getActivity().getString(R.string.delete_spot_alert_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog1, int which) {
                        VdsAgent.onClick(this, dialog1, which);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    }
                });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getString(R.string.delete_spot_alert_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if (adapter != null && adapter.getItem(position) != null) {
                            // The spot is read before adapter.deleteSpot, because the position no
                            // longer points at it afterwards. It is then removed from the day
                            // lists, the footer is redrawn in edit mode, its counts leave the trip
                            // totals and the host gets its id.
                            SpotList spot = ((DisplayItemFunc) adapter.getItem(position)).getData();
                            adapter.deleteSpot(position);
                            removeSpotFromDays(spot);

                            updateFooter(true);
                            refreshCounts(trip, spot);

                            if (listener != null) {
                                listener.deleteSpot(spot.getSpotId());
                            }

                        }

                    }
                });
        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * Removes the first spot in any day whose id matches. The labelled block exits both loops
     * after one removal.
     */
    private void removeSpotFromDays(SpotList spot) {
        if (trip != null && trip.getDayList() != null) {
            abort:
            {
                for (int i = 0; i < trip.getDayList().size(); i++) {
                    TripNew.DayList dayList = trip.getDayList().get(i);
                    if (dayList.getSpotList() != null) {
                        int spotIndex = -1;
                        for (int j = 0; j < dayList.getSpotList().size(); j++) {
                            SpotList spotList = dayList.getSpotList().get(j);
                            if (spot.getSpotId().equals(spotList.getSpotId())) {
                                spotIndex = j;
                                break;
                            }
                        }
                        if (spotIndex != -1) {
                            dayList.getSpotList().remove(spotIndex);
                            break abort;
                        }
                    }
                }
            }
        }
    }


    /**
     * Stored only to be echoed back as key_position when back is handled.
     */
    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    /**
     * Returns true when back was used to leave edit mode. Otherwise it sets RESULT_OK with the
     * cover, name, counts and story count, and returns false so the caller can go on leaving.
     */
    public boolean handleBackPressed() {
        if (editing) {
            setEditMode(false);
            return true;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("key_position", clickPosition);
        bundle.putString("key_cover", trip.getCoverImage());
        bundle.putString("key_name", trip.getDisplayName());
        bundle.putInt("key_comment_count", trip.getCommentsCount());
        bundle.putInt("key_like_count", trip.getRecommendationsCount());
        // The spot count is kept as a string and must parse as an integer here.
        bundle.putInt("key_story_count", Integer.parseInt(trip.getSpotCount()));
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        return false;
    }

    /**
     * Removes both footers first, so at most one is ever attached. In edit mode the back-to-top
     * footer, which holds the delete control, is always added, with its text hidden when there are
     * no items. Outside edit mode an empty list shows the empty state for owner or visitor, and a
     * non-empty one shows back-to-top.
     */
    private void updateFooter(boolean showBackToTop) {
        listView.removeFooterView(backToTopFooter);
        listView.removeFooterView(noSpotFooter);
        if (showBackToTop) {
            if (adapter.getCount() > 0) {
                listView.addFooterView(backToTopFooter);
                backToTopText.setVisibility(View.VISIBLE);
            } else {
                listView.addFooterView(backToTopFooter);
                backToTopText.setVisibility(View.GONE);
            }
        } else {
            if (adapter.getCount() <= 0) {
                listView.addFooterView(noSpotFooter);
                if (currentUser != null && currentUser.id == trip.getUser().id) {
                    noSpotFooter.findViewById(R.id.rl_oneself).setVisibility(View.VISIBLE);
                    noSpotFooter.findViewById(R.id.rl_other).setVisibility(View.GONE);
                } else {
                    noSpotFooter.findViewById(R.id.rl_oneself).setVisibility(View.GONE);
                    noSpotFooter.findViewById(R.id.rl_other).setVisibility(View.VISIBLE);
                }
            } else {
                listView.addFooterView(backToTopFooter);
                backToTopText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds the empty-state footer without removing others, so callers remove both footers first.
     * The current user is read again instead of using the cached field.
     */
    private void showNoSpotFooter() {
        listView.addFooterView(noSpotFooter);
        backToTopText.setVisibility(View.GONE);
        NetUser currentUser = UserCenter.getInstance(context).toNetUser();
        if (null != currentUser && currentUser.id == trip.getUser().id) {
            noSpotFooter.findViewById(R.id.rl_oneself).setVisibility(View.VISIBLE);
            noSpotFooter.findViewById(R.id.rl_other).setVisibility(View.GONE);
        } else {
            noSpotFooter.findViewById(R.id.rl_oneself).setVisibility(View.GONE);
            noSpotFooter.findViewById(R.id.rl_other).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spot most recently sent to the editor by onSpotEditClicked, or null before any edit.
     */
    public SpotList getEditingSpot() {
        return editingSpot;
    }

    /**
     * True between entering edit mode and leaving it through the exit button or back.
     */
    public boolean isEditing() {
        return editing;
    }

    class ViewHolder {

    }
}
