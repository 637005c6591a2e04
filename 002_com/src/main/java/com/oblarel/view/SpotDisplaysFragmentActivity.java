/*
 * Shows one trip as a series of spots, swapping a small-card fragment and a large fragment in one
 * frame, and serves as the host that both fragments, the catalog view and a presenter call back
 * into. The trip id comes from a view link or from launch extras. The presenter loads the trip,
 * and onTripLoaded picks the fragment to build from the load mode, a pending jump spot id and the
 * stored display mode. Results from child screens either patch the cached trip and spot or trigger
 * a reload in edit mode. The class also builds share text and URLs per platform, uploads a new
 * cover image, and sends dwell-time and page-view events.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.bean.SpotList;
import com.oblarel.bean.SpotPreviewImage;
import com.oblarel.bean.SpotPreviewPoi;
import com.oblarel.bean.TargetOblaRel;
import com.oblarel.bean.TripNew;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.gallery.Image;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.socialshare.CustomSharePlatform;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.Platform;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.statistic.Statistic;
import com.oblarel.utility.EncodeUtils;
import com.oblarel.utility.FileUtil;
import com.oblarel.utility.ISODateUtils;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.SimpleAsyncTask;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragmentActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NewPlatformsView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.PullToZoomListView;
import com.oblarel.view.customview.SpotCatelogView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field trip holds the latest loaded trip, and every fragment factory here is given it, so
 * fragments built before the first onTripLoaded get a null trip. The presenter, both fragments and
 * the catalog view all report back through the interface methods below.
 */
public class SpotDisplaysFragmentActivity extends BaseFragmentActivity implements View.OnClickListener,
        SpotDisplayLargerFragment.OnFragmentInteractionListener,
        SpotDisplaysFragmentActivityPresenter.SpotDisplaysFragmentActivityViewInterface, SpotCatelogView.OnSpotCagelogItemClickListener {

    /**
     * Compared only against the mode argument of shareSpot, inside appendShareParams, to choose
     * the mode= value. They are separate from spotDisplayMode, where 0 means the small view and
     * any other value the large one.
     */
    public static int MODE_BIG = 1;
    public static int MODE_SMALL = 2;
    private SharedPreferences sharedPreferences;
    /**
     * 0 shows the small fragment and any other value shows the large one. It is set by a link's
     * mode parameter, or read from the "spot_display" preference in initViews, in the refresh
     * receiver and after edit results.
     */
    private int spotDisplayMode;
    /**
     * Spot id taken from a view link. It is only returned through getSavedSpotId.
     */
    private String spotId;
    /**
     * Spot handed to the fragments when the trip is reloaded. It is null until a child screen
     * returns one, so the first display gets null.
     */
    private SpotList spotList;
    private RefreshBroadcastReceiver refreshReceiver;
    /**
     * Each of this flag and the next guards one page-view event, so that event is sent at most
     * once per activity instance.
     */
    private boolean smallTipShown;
    private boolean largeTipShown;
    private long resumeTime;
    /**
     * Spot to open in the large view on the first load. onTripLoaded clears it after use, so later
     * loads follow the normal mode logic.
     */
    private String jumpSpotId;
    private SpotCatelogView catelogView;

    /**
     * On each refresh broadcast it re-reads the stored mode and reloads the trip. It reloads in
     * edit mode (104) only when the small view is chosen and the small fragment exists and is
     * editing, so an edit in progress is reopened rather than replaced by a plain view.
     */
    class RefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            spotDisplayMode = sharedPreferences.getInt(
                    "spot_display", 0);
            // The spinner shows at once, and hideLoading in onTripLoaded removes it when the
            // reload arrives.
            showLoading();
            if (spotDisplayMode == 0) {

                if (smallFragment != null && smallFragment.isEditing()) {
                    requestNewTrip(104);
                } else {
                    requestNewTrip(103);
                }

            } else {
                requestNewTrip(103);
            }
            Logger.debug("broad", "onReceive = " + intent.getAction());
        }
    }

    /**
     * Cover picked in the cover flow. uploadCover and the upload callbacks read this field after
     * the save request returns, so it must be set before uploadCover is called.
     */
    private SpotPreviewImage coverImage;

    public String tripId;
    /**
     * True only when a link supplied a recognised mode. It stops initViews from overriding that
     * mode and is passed to the fragments built by the two *Mode methods.
     */
    private boolean openedFromLink = false;
    private SpotDisplayLargerFragment largerFragment;
    private SpotDisplaySmallFragment smallFragment;
    private Handler handler = new Handler();
    private boolean isReady = false;
    /**
     * Position from the launch extras, defaulting to 0. It is handed to every fragment that is
     * built and again just before back handling.
     */
    private int clickPosition;

    private LoadAnimationView loadAnimationView;
    private ImageButton backButton;
    private RelativeLayout actionBarLayout;
    private LinearLayout deletedSpotLayout;
    private SpotDisplaysFragmentActivityPresenter presenter;
    private TripNew trip;
    private Context context;
    /**
     * Built on the first cover request and reused for every later one.
     */
    private PopDialog popDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_display);
        // parseIntent must run before initViews, because initViews checks openedFromLink and
        // starts the first load with the parsed tripId.
        parseIntent();
        initViews();
        // Registered with the local broadcast manager and unregistered in onDestroy.
        // refreshDisplayEdit sends the matching action.
        refreshReceiver = new RefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblarel.broadcast.action.refresh_display");

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                intentFilter);
    }

    private void initViews() {

        // Static value shared by every PullToZoomListView in the process. 0.5625 equals 9/16.
        PullToZoomListView.zoomRatio = 0.5625f;

        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        actionBarLayout = (RelativeLayout) findViewById(R.id.rl_actionbar);
        deletedSpotLayout = (LinearLayout) findViewById(R.id.ll_deleted_spot);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        presenter = new SpotDisplaysFragmentActivityPresenter(this, this);
        context = this;

        // sharedPreferences is assigned only here, for its later reads in the receiver and in
        // onActivityResult. A link that set the mode keeps that mode instead of the stored one.
        sharedPreferences = getSharedPreferences(
                "application", Context.MODE_PRIVATE);
        if (!openedFromLink) {
            spotDisplayMode = sharedPreferences.getInt(
                    "spot_display", 0);
        }
        catelogView = (SpotCatelogView) findViewById(R.id.rl_catelog);

        // First load in display mode; onTripLoaded builds the fragment when the trip arrives.
        requestNewTrip(103);

    }

    /**
     * A VIEW link gives the trip and spot ids as query parameters and may fix the mode: "big" sets
     * 1 and "small" sets 0, while any other or missing value leaves the mode to be read from
     * preferences. Any other intent supplies the trip id, a jump spot id and the click position as
     * extras.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            this.tripId = uri.getQueryParameter("tripid");
            this.spotId = uri.getQueryParameter("spotid");
            String mode = uri.getQueryParameter("mode");
            if ("big".equals(mode)) {
                this.spotDisplayMode = 1;
                this.openedFromLink = true;
            } else if ("small".equals(mode)) {
                this.spotDisplayMode = 0;
                this.openedFromLink = true;
            }
        } else {
            this.tripId = intent.getStringExtra("key_new_Trip_id");
            jumpSpotId = intent.getStringExtra("key_spot_id");
            clickPosition = intent.getIntExtra("key_position",0);
        }
    }

    /**
     * Starts the activity with only a trip id, so the stored display mode decides the first
     * fragment.
     */
    public static void launch(Context context, String tripId) {
        Intent intent = new Intent(context, SpotDisplaysFragmentActivity.class);
        intent.putExtra("key_new_Trip_id", tripId);
        context.startActivity(intent);
    }

    /**
     * The added spot id is opened in the large view on the first load, whatever the stored mode
     * is.
     */
    public static void launchWithSpot(Context context, String tripId, String spotId) {
        Intent intent = new Intent(context, SpotDisplaysFragmentActivity.class);
        intent.putExtra("key_new_Trip_id", tripId);
        intent.putExtra("key_spot_id", spotId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the small view's child screen. If data changed, the returned spot replaces its
        // copy in the trip, the mode is re-read and a fresh small fragment is shown. Otherwise the
        // result is forwarded to the current small fragment, found by its tag.
        if (requestCode == 101) {
            if (data != null) {
                if (data.getBooleanExtra("success_data_change", false)) {
                    spotDisplayMode = sharedPreferences.getInt(
                            "spot_display", 0);
                    SpotList temp = (SpotList) data.getSerializableExtra("success_spot_list");
                    spotList = temp;
                    updateSpotInTrip(spotList);
                    showSmallFragmentFor(spotList);
                } else {
                    getSupportFragmentManager().findFragmentByTag("SpotDisplaySmallFragment").onActivityResult(101, resultCode,
                            data);
                }
            }
            return;
        }
        // Same handling as the small-view code above, but for the large view and its tag.
        if (requestCode == 102) {
            if (data != null) {
                if (data.getBooleanExtra("success_data_change", false)) {
                    spotDisplayMode = sharedPreferences.getInt(
                            "spot_display", 0);
                    SpotList temp = (SpotList) data.getSerializableExtra("success_spot_list");
                    spotList = temp;
                    updateSpotInTrip(spotList);
                    showLargerFragmentFor(spotList);
                } else {
                    getSupportFragmentManager().findFragmentByTag("SpotDisplayLargerFragment").onActivityResult(102, resultCode,
                            data);
                }
            }
            return;
        }
        // Cover chosen from the story set. The image is not marked local, so after a successful
        // save uploadCover only reloads the trip in edit mode.
        if (requestCode == 106) {
            if (data != null) {
                coverImage = data.getParcelableExtra("img");
                NetTrip nt = new NetTrip();
                nt.setId(Long.valueOf(trip.getId()));
                trip.setLocalCoverImage(false);
                uploadCover(nt);
            }
        } else if (requestCode == 2001) {
            if (data != null) {
                ArrayList<Image> list = data
                        .getParcelableArrayListExtra("cover_image_data");
                if (list != null && !list.isEmpty()) {
                    Image image = list.get(0);
                    coverImage = new SpotPreviewImage();
                    coverImage.setSurcePath(image.getPath());
                    coverImage.setPhotoKey(EncodeUtils.encode(image.getPath()));
                    // Upload key layout: "photo_d_", then the day as yyyy_MM_dd, "_", the photo
                    // key encoded from the path, the encoded current millis, ".", and the file
                    // extension. For a .jpg file it ends in the encoded time followed by ".jpg".
                    String qiNiuKey = "photo_d"
                            + "_"
                            + Utility.formatWithPattern(
                            System.currentTimeMillis(), "yyyy_MM_dd")
                            + "_"
                            + coverImage.getPhotoKey()
                            + EncodeUtils.encode(String.valueOf(System
                            .currentTimeMillis())) + "."
                            + Utility.getFileExtension(coverImage.getSurcePath());
                    coverImage.setQiNiuKey(qiNiuKey);
                    coverImage.setLocalImage(true);
                    NetTrip nt = new NetTrip();
                    nt.setId(Long.valueOf(trip.getId()));
                    // The trip shows the local path as its cover straight away, so the edit view
                    // rebuilt on the next line can display it before the upload finishes.
                    trip.setLocalCoverImage(true);
                    trip.setCover_image(image.getPath());
                    showSmallFragmentForEdit(spotList);
                    uploadCover(nt);
                }
            }
        } else if (requestCode == 105) {
            if (data != null) {
                NetTrip returnTrip = data.getParcelableExtra("trip");

                if (returnTrip == null) {
                    return;
                }

                // The returned numeric id is compared as text against the loaded trip's id.
                if (String.valueOf(returnTrip.getId()).equals(trip.getTripId())) {

                    ArrayList<ISpotPreviewItem> spotdata = data.getParcelableArrayListExtra("spotdata");
                    // The spot under edit is taken from the small fragment, not from the cached
                    // field, before the comparison.
                    spotList = smallFragment.getEditingSpot();
                    if (hasTimeChanged(spotList, spotdata)) {
                        showLoading();
                        requestNewTrip(104);
                    } else {
                        SpotDisplaysDetailsActivity.applyPreviewItems(trip, spotList,
                                returnTrip, spotdata);
                        updateSpotInTrip(spotList);
                        showSmallFragmentForEdit(spotList);
                    }

                } else {
                    showLoading();
                    requestNewTrip(104);
                }
            }
        } else if (requestCode == 100) {
            requestNewTrip(104);
        } else if (requestCode == 1024) {
            if (data != null) {
                getSupportFragmentManager().findFragmentByTag("SpotDisplaySmallFragment").onActivityResult(
                        requestCode, resultCode, data);
            }
        } else if (requestCode == 1025) {
            if (data != null) {
                getSupportFragmentManager().findFragmentByTag("SpotDisplayLargerFragment").onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Replaces the matching spot, by id, in each day of the cached trip, so fragments built later
     * from the trip see the change. Within a day only the first match is replaced, and days with
     * no spot list are skipped.
     */
    private void updateSpotInTrip(SpotList changedSpot) {
        if (trip != null && trip.getDayList() != null) {
            for (int i = 0; i < trip.getDayList().size(); i++) {
                TripNew.DayList day = trip.getDayList().get(i);
                if (day.getSpotList() != null) {
                    for (int l = 0; l < day.getSpotList().size(); l++) {
                        SpotList spot = day.getSpotList().get(l);

                        if (changedSpot.getSpotId().equals(spot.getSpotId())) {
                            // Removing and then inserting at the same index keeps the spot's
                            // position within the day.
                            day.getSpotList().remove(l);
                            day.getSpotList().add(l,changedSpot);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the last preview item is a POI whose time in millis differs from the
     * spot's tour date. A null spot, a null or empty list, or a last item that is not a POI all
     * count as unchanged. Example: a tour date parsed to 1000 and a POI time of 2000 give true.
     */
    private boolean hasTimeChanged(SpotList spotList,
                                   List<ISpotPreviewItem> previewData) {

        if (spotList != null && previewData != null && previewData.size() > 0) {
            ISpotPreviewItem lastItem = previewData.get(previewData.size() - 1);
            if (lastItem instanceof SpotPreviewPoi) {
                SpotPreviewPoi spp = (SpotPreviewPoi) lastItem;

                long listTime = ISODateUtils.toDate(
                        spotList.getDateTour()).getTime();
                long itemTime = spp.getSpotTime();
                if (listTime != itemTime) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public void onBackPressed() {

        if(catelogView.getVisibility() == View.VISIBLE) {
            catelogView.hide();
            return;
        }
        // The small tag is checked first, so when both tags are present the large fragment is
        // never asked.
        if (getSupportFragmentManager().findFragmentByTag(
                "SpotDisplaySmallFragment") != null) {
            if (smallFragment != null) {
                smallFragment.setClickPosition(clickPosition);
                if(smallFragment.handleBackPressed()){
                    return;
                }
            }
        }else if (getSupportFragmentManager().findFragmentByTag("SpotDisplayLargerFragment") != null) {
            if (largerFragment != null) {
                largerFragment.setClickPosition(clickPosition);
                if(largerFragment.finishWithResult()){
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * The *Mode variants pass the animation flag and openedFromLink. The *For variants build from
     * a single spot without them.
     */
    private void showLargerFragmentMode(boolean animated, SpotList list) {
        largerFragment = SpotDisplayLargerFragment.newInstance(trip, list, animated, openedFromLink);
        showLargerFragment();
        largerFragment.setClickPosition(clickPosition);
    }

    private void showLargerFragmentFor(SpotList spotList) {
        largerFragment = SpotDisplayLargerFragment.newInstance(trip, spotList);
        showLargerFragment();
        largerFragment.setClickPosition(clickPosition);
    }

    /**
     * The page-view event is tracked even when finishing, but the transaction is committed only if
     * the activity is not finishing. The replace already swaps the frame's content, and the hide
     * afterwards targets the last small instance kept in the field.
     */
    private void showLargerFragment() {
        trackLargePageView();
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,
                    largerFragment, "SpotDisplayLargerFragment").commit();
            hideSmallFragment();
        }
    }

    private void hideLargerFragment() {
        if (null != largerFragment)
            getSupportFragmentManager().beginTransaction().hide(largerFragment).commit();
    }

    private void showSmallFragmentFor(SpotList spotList) {
        smallFragment = SpotDisplaySmallFragment.newInstance(trip, spotList);
        showSmallFragment();
        smallFragment.setClickPosition(clickPosition);
    }

    /**
     * Builds the small fragment in edit mode. It does not set clickPosition itself;
     * showSmallFragment sets it afterwards.
     */
    private void showSmallFragmentForEdit(SpotList spotList) {
        smallFragment = SpotDisplaySmallFragment.newInstance(trip, spotList, true);
        showSmallFragment();
    }

    private void showSmallFragment() {
        trackSmallPageView();
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout,
                    smallFragment, "SpotDisplaySmallFragment").commit();
            hideLargerFragment();
        }
        // Runs even when finishing, on the new instance held in smallFragment.
        smallFragment.setClickPosition(clickPosition);
    }

    /**
     * Unlike showSmallFragment, both the tracking and the position are skipped here when the
     * activity is finishing.
     */
    private void showSmallFragmentMode(boolean animated, SpotList list) {
        if (!isFinishing()) {
            trackSmallPageView();
            FragmentManager fm = getSupportFragmentManager();
            smallFragment = SpotDisplaySmallFragment.newInstance(trip, list, animated, openedFromLink);
            smallFragment.setClickPosition(clickPosition);
            fm.beginTransaction().replace(R.id.framelayout,
                    smallFragment,
                    "SpotDisplaySmallFragment").commit();
            hideLargerFragment();
        }
    }

    private void hideSmallFragment() {
        if (null != smallFragment)
            this.getSupportFragmentManager().beginTransaction()
                    .hide(smallFragment).commit();
    }

    /**
     * Title for a Weibo spot share. It uses the POI name plus a fixed story suffix; without a
     * name, the spot's primary text plus that suffix; without either, a time-period label from the
     * tour time's hour and minute. A spot with no POI gives an empty title.
     */
    private String buildSpotTitle(SpotList spotList) {
        String title = "";
        SpotList.NetPoi poi = spotList.getPoi();
        if (poi == null)
            return title;
        if (TextUtils.isEmpty(poi.name)) {
            Date date = ISODateUtils.toDate(spotList.getDateTour());
            title = Utility.getAccidentTimePeriod(date.getHours(),
                    date.getMinutes());
            if (!TextUtils.isEmpty(spotList.getPrimary())) {
                title = spotList.getPrimary() + " 发生的故事";
            }
        } else {
            title = poi.name + " 发生的故事";
        }
        return title;
    }

    /**
     * Returns the POI name, or else the primary text, followed by a comma. It returns empty when
     * there is no POI or neither text exists.
     */
    private String buildSpotPrefix(SpotList spotList) {
        SpotList.NetPoi poi = spotList.getPoi();
        String prefix = "";
        if (poi != null) {
            if (TextUtils.isEmpty(poi.name)) {

                if (TextUtils.isEmpty(spotList.getPrimary())) {
                    prefix = "";
                } else {
                    prefix = spotList.getPrimary() + ",";
                }

            } else {
                prefix = poi.name + ",";
            }
        }
        return prefix;
    }

    /**
     * Joins the prefixes of every spot of every day in order. For example, names A and B give
     * "A,B,". The caller cuts the trailing comma.
     */
    private String buildTripSpotNames() {
        String prefix = "";
        if (trip != null) {
            List<TripNew.DayList> dayList = trip.getDayList();
            if (dayList != null) {
                for (int i = 0; i < dayList.size(); i++) {
                    List<SpotList> spotList = dayList.get(i).getSpotList();
                    for (int j = 0; j < spotList.size(); j++) {
                        SpotList sl = spotList.get(j);
                        prefix = prefix + buildSpotPrefix(sl);
                    }
                }
            }
        }

        return prefix;
    }

    /**
     * More than 18 detail entries only shows a toast. Otherwise it builds the preview items and
     * opens the long-picture screen with the trip, its user, the spot's share URL, and the
     * target's URL and title, which stay empty when there is no target.
     */
    final void shareLongPicture(final SpotList spotList) {

        if (spotList.getDetailList() != null
                && spotList.getDetailList().size() > 18) {
            Utility.showToastMessage(getApplicationContext(), getString(R.string.long_share_image_is_more));
        } else {
            List<ISpotPreviewItem> list = SpotDisplaysDetailsActivity
                    .buildPreviewItems(spotList);
            String url = "";
            String title = "";
            final TargetOblaRel target = spotList.getTarget();
            if (target != null) {
                url = target.getUrl();
                title = target.getTitle();
            }

            SpotSaveShareActivity.launchFromTripNew(
                    SpotDisplaysFragmentActivity.this, trip, (ArrayList<ISpotPreviewItem>) list,
                    trip.getUser().toNetUser(), spotList.getShareUrl(), url,
                    title);
            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_spotlongpic));
        }

    }

    /**
     * With a spot, the sheet offers a custom long-picture entry first, then three platforms, and
     * the thumbnail is the given bitmap or else the trip's cover URL. Without a spot, it shares
     * the whole trip on the three platforms with the cover thumbnail.
     */
    private void doShareSpot(final SpotList spotList, final Bitmap bitmap, final int mode) {

        SocialShare.Builder builder = new SocialShare.Builder()
                .setPlatformsView(new NewPlatformsView());

        if (spotList != null) {
            builder.setPlatforms(new SharePlatform[]{SharePlatform.CUSTOM,
                    SharePlatform.WEIXIN_TIMELINE,
                    SharePlatform.WEIXIN_FRIEND,
                    SharePlatform.SINA_WEIBO});

            // The custom entry at index 0 always reports supported and installed. Choosing it
            // opens the long-picture flow instead of sharing to a platform.
            builder.addCustomPlatform(0, new CustomSharePlatform() {

                @Override
                public String getName() {
                    return getString(R.string.share_longer);
                }

                @Override
                public Platform getPlatform() {
                    return new Platform() {

                        @Override
                        public void share(ShareData data) {
                            shareLongPicture(spotList);
                        }

                        @Override
                        public boolean isSupported() {
                            return true;
                        }

                        @Override
                        public boolean isInstalled(Context context) {
                            return true;
                        }
                    };
                }
            });

            if (bitmap != null) {
                builder.setBitmap(bitmap);
            } else {
                if ((trip != null) && !TextUtils.isEmpty(trip.getCoverImage())) {
                builder.setThumbUrl(trip.getCoverImage());
                }
            }
            configureShare(builder, spotList, mode);
        } else {
            builder.setPlatforms(new SharePlatform[]{SharePlatform.WEIXIN_TIMELINE
                    , SharePlatform.WEIXIN_FRIEND,
            SharePlatform.SINA_WEIBO});
            if ((trip != null)&& !TextUtils.isEmpty(trip.getCoverImage())) {
                builder.setThumbUrl(trip.getCoverImage());
            }
            configureShare(builder, null, mode);
        }

    }

    /**
     * The callback fills in the title, text and URL once a platform is picked. Returning false
     * stops the share, which happens when the chosen URL is empty or the network is down; in that
     * case no statistics are recorded.
     */
    private void configureShare(SocialShare.Builder builder, final SpotList sl, final int mode) {
        builder.setContentCallback(new SocialShare.CustomContentCallback() {


            @Override
            public boolean allowShare(ShareData data, SharePlatform shareTo) {

                String title = "";
                String content = "";
                String webUrl;
                TripNew.NetUser user = trip.getUser();
                String userName = "";
                if (user != null) {
                    userName = trip.getUser().name;
                }

                // Weibo: a trip share uses a fixed promotional text with the trip name and an
                // empty title. A spot share uses a title built from buildSpotTitle, followed by
                // the spot text cut to 50 characters plus "..." and prefixed with ":". Example: a
                // 60-character text becomes ":" plus its first 50 characters plus "...".
                if (shareTo == SharePlatform.SINA_WEIBO) {
                    if (sl == null) {
                        title = "";
                        content = String
                                .format("#示例游记推荐# 迷恋大海的碧绿，渴望天空的湛蓝。希望有一天能拎着行囊，让自己的心随清风流浪。我在@示例应用 发现了精彩游记「%s」，分享给大家共赏~",
                                        trip.getName());
                        webUrl = trip.getShareUrl();
                    } else {
                        title = String.format(
                                "#示例故事推荐# 我在 @示例应用 发现了一个在%s",
                                buildSpotTitle(sl));
                        String textContent = sl.getText();
                        if (!TextUtils.isEmpty(textContent)) {

                            if (textContent.length() > 50) {
                                textContent = textContent.substring(0, 50) + "...";
                            }
                            textContent = ":" + textContent;
                        }
                        content = title + textContent;
                        webUrl = sl.getShareUrl();
                    }

                } else {
                    // Other platforms: a trip share is titled with the trip name and user, and its
                    // text holds the added date, the number of days and the spot names. The
                    // substring drops the last comma left by buildTripSpotNames, and the colon is
                    // added only when there are names.
                    if (sl == null) {
                        String tripTitle = String.format("%s by %s ", trip.getName(), userName);
                        String tripDate = Utility.formatWithPattern(ISODateUtils.toDate(trip.getDateAdded()).getTime(), "yyyy.MM.dd");
                        String tripSpotNames = buildTripSpotNames();
                        tripSpotNames = TextUtils.isEmpty(tripSpotNames) ? tripSpotNames : ("：" + tripSpotNames.substring(0, tripSpotNames.length() - 1));
                        title = tripTitle;
                        content = String.format("%s，故事 %s 个%s", tripDate, trip.getDayList().size(), tripSpotNames);
                        webUrl = trip.getShareUrl();
                    } else {
                        title = String.format(
                                getString(R.string.save_spot_share_wx_title),
                                Utility.getSpotTitle(getApplicationContext(),
                                        sl, trip));
                        content = String
                                .format(getString(R.string.save_spot_share_wx_content),
                                        "1", trip.getName());
                        webUrl = sl.getShareUrl();
                    }
                }

                if (TextUtils.isEmpty(webUrl)) {
                    return false;
                }

                if (!Utility.isNetworkConnected(context)) {
                    Utility.showToast(context, R.string.toast_error_network);
                    return false;
                }

                // A bundled default drawable is used when no image was set on the share data.
                if (!data.hasImage()) {
                    data.bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.im_oblarel_share_default);
                }

                // Order of the query parameters: sns and mode come first, then btid for a
                // signed-in user (net id not -1), then the per-platform sns_share and bts values.
                webUrl = appendShareParams(webUrl, shareTo, mode);

                long userId = UserCenter.getInstance(getApplicationContext())
                        .getNetId();
                if (userId != -1) {
                    webUrl = UrlUtils.appendParam(webUrl, "btid", userId + "");
                }

                // The statistics id uses the loaded trip's id when there is one, and otherwise the
                // id from the intent.
                String talkingDataTripId = tripId;
                if (trip != null) {
                    talkingDataTripId = trip.getTripId();
                }

                // Each platform adds its own sns_share code (202, 201 or 101) and bts tag. It
                // records one share statistic and one analytics event, either for the spot or for
                // the whole trip depending on whether a spot was given.
                switch (shareTo) {
                    case WEIXIN_FRIEND:
                        webUrl = UrlUtils.appendParam(webUrl, "sns_share",
                                "202");
                        webUrl = UrlUtils.appendParam(webUrl, "bts",
                                "app_share_wxs");

                        if (sl != null) {
                            ShareStatisitc.recordShare("8", "8002",
                                    sl.getSpotId(), "202");
                            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_spotshare),
                                    getString(R.string.tc_label_sharetofriends));
                        } else {
                            ShareStatisitc.recordShare("1", "1002", talkingDataTripId, "202");
                            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_newtripshare),
                                    getString(R.string.tc_label_sharetofriends));
                        }
                        break;
                    case WEIXIN_TIMELINE:
                        webUrl = UrlUtils.appendParam(webUrl, "sns_share",
                                "201");
                        webUrl = UrlUtils.appendParam(webUrl, "bts",
                                "app_share_wxf");

                        if (sl != null) {
                            ShareStatisitc.recordShare("8", "8002",
                                    sl.getSpotId(), "201");
                            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_spotshare),
                                    getString(R.string.tc_label_sharetomoments));
                        } else {
                            ShareStatisitc.recordShare("1", "1002", talkingDataTripId, "201");
                            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_newtripshare),
                                    getString(R.string.tc_label_sharetomoments));
                        }
                        break;
                    case SINA_WEIBO:
                        webUrl = UrlUtils.appendParam(webUrl, "sns_share",
                                "101");
                        webUrl = UrlUtils.appendParam(webUrl, "bts", "app_share_wb");

                        if (sl != null) {
                            ShareStatisitc.recordShare("8", "8002",
                                    sl.getSpotId(), "101");
                            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_spotshare),
                                    getString(R.string.tc_label_sharetoweibo));
                        } else {
                            ShareStatisitc.recordShare("1", "1002", talkingDataTripId, "101");
                            TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.tc_event_click_newtripshare),
                                    getString(R.string.tc_label_sharetoweibo));
                        }
                        break;
                    default:
                        break;
                }

                data.title = title;
                data.text = content;
                data.webUrl = webUrl;

                return true;
            }
        });


        // The success toast uses the application instance, so it does not depend on this activity
        // still being alive.
        builder.setShareListener(new OnShareListener() {
            @Override
            public void onShareToPlatform(SharePlatform sharePlatform) {
                Utility.showToast(CrashApplication.getInstance(),
                        R.string.toast_share_success);
            }

            @Override
            public void onCancel() {}
        }).build().share(context);
    }

    /**
     * Adds a separator only when needed: "?" when the URL has none, nothing when it already ends
     * with "?" or "&", and "&" otherwise. Example: "p?a=1" with WEIXIN_FRIEND and MODE_BIG gives
     * "p?a=1&sns=friend&mode=big". An unknown platform or mode leaves that value empty.
     */
    private String appendShareParams(String shareUrl, SharePlatform platform,
                                     int mode) {
        StringBuilder sb = new StringBuilder(shareUrl);
        if (sb.indexOf("?") == -1) {
            sb.append("?");
        } else if (sb.indexOf("?") == sb.length() - 1
                || sb.toString().endsWith("&")) {

        } else {
            sb.append("&");
        }

        sb.append("sns=");
        if (platform == SharePlatform.WEIXIN_TIMELINE) {
            sb.append("moments");
        } else if (platform == SharePlatform.WEIXIN_FRIEND) {
            sb.append("friend");
        } else if (platform == SharePlatform.SINA_WEIBO) {
            sb.append("weibo");
        }
        sb.append("&");

        sb.append("mode=");
        if (mode == MODE_BIG) {
            sb.append("big");
        } else if (mode == MODE_SMALL) {
            sb.append("small");
        }

        return sb.toString();
    }

    /**
     * Informational only; its single button just closes the dialog.
     */
    private void showPrivacyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle)
                .create();
        dialog.setTitle(R.string.tv_prompt);
        dialog.setMessage("设置成仅自己可见的游记，没有办法分享给大家，请先修改游记的隐私设置再分享。");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "知道了",
                new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        dialog.dismiss();
                    }
                });
        Utility.showDialogWithOblaRelStyle(dialog);
    }

    /**
     * The result comes back asynchronously through onTripLoaded with the same loadMode.
     */
    public void requestNewTrip(int loadMode) {
        presenter.requestNewTrip(this.tripId, loadMode);

    }

    @Override
    public void onAddSpot() {
        // Small view with no spot and no animation.
        showSmallFragmentMode(false,null);
    }

    @Override
    public void onFinish() {
        showLargerFragmentMode(false, (SpotList) null);
    }

    @Override
    public void hideLoading() {
        loadAnimationView.stopLoading();
        loadAnimationView.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadAnimationView.startLoading();
        loadAnimationView.setVisibility(View.VISIBLE);
    }

    private void showCatelog() {
        // Hands the current trip and this listener to the catalog. Back press hides it again, and
        // selections come back through onSpotSelected.
        catelogView.setTrip(trip,this);
    }

    @Override
    public void onTripLoaded(final TripNew trip, int loadMode) {

        hideLoading();
        this.trip = trip;
        Logger.debug("trip","tripNew = "+trip);
        if (!TextUtils.isEmpty(jumpSpotId)) {
            jumpLargerFragment(jumpSpotId);
            jumpSpotId = null;
        } else if (loadMode == 103) {
            if (spotDisplayMode == 0) {
                showSmallFragmentMode(true,spotList);
            } else {
                showLargerFragmentMode(true,spotList);
            }
        } else if (loadMode == 104) {
            showSmallFragmentForEdit(spotList);
        }
    }

    /**
     * Does nothing when the id is not in the trip, so no fragment is shown in that case.
     */
    public void jumpLargerFragment(String spotId) {
        final SpotList spotList = getSpotById(spotId);
        if (spotList != null) {
            showLargerFragmentFor(spotList);
        }
    }

    @Override
    public void onTripDeleted() {
        hideSmallFragment();
        actionBarLayout.setVisibility(View.VISIBLE);
        deletedSpotLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void errotTip(String tip) {
        Utility.showToastMessage(getApplicationContext(), tip);
    }

    @Override
    public void onFragmentSmall(SpotList spotList) {
        showLargerFragmentFor(spotList);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void shareSpot(SpotList list, Bitmap bitamp, int mode) {
        if(Utility.checkIntervalElapsed(500L)){
            doShareSpot(list, bitamp, mode);
        }


    }

    @Override
    public void onFragmenLarge(SpotList spotList) {
        showSmallFragmentFor(spotList);
    }

    @Override
    public void showSmallEdit(SpotList spotList) {
        showSmallFragmentForEdit(spotList);
    }

    @Override
    public void onEditTrip() {
        showPrivacyDialog();
    }

    @Override
    public void onEditTripInfo() {
        // Asks the presenter to delete the trip by tripId and then closes at once, without waiting
        // for onNewTripDeleteResult.
        presenter.deleteNewTrip(tripId);
        finish();
    }

    @Override
    public void onTripLiked(boolean liked, TripNew returnTrip) {
        // Here liked is treated as a delete result, as the log shows. When it is true, the
        // delete-spot event is sent, and in every case an existing small fragment gets the flag
        // and the returned trip.
        Logger.debug("del", "todo delete result = " + liked);

        if (smallFragment != null) {
            if (liked) {
                TCAgent.onEvent(SpotDisplaysFragmentActivity.this, getString(R.string.talking_data_delete_spot));
            }
            smallFragment.updateTrip(liked, returnTrip);
        }

    }

    @Override
    public void deleteSpot(String spotId) {
        // Empty or null ids are ignored.
        if (!TextUtils.isEmpty(spotId)) {
            Logger.debug("del", "spotId = " + spotId);
            presenter.deleteTrip(spotId, true);
        }
    }

    @Override
    public void onShareTrip() {
        showCoverDialog();
    }

    @Override
    public void onSaveTrip() {
        // Copies the name, id, privacy and cover into a NetTrip for the editor. Its result under
        // code 100 reloads the trip in edit mode.
        Intent it = new Intent(SpotDisplaysFragmentActivity.this,
                CreateNewTripActivity.class);
        NetTrip nt = new NetTrip();
        nt.setName(trip.getName());
        nt.setId(Long.parseLong(trip.getId()));
        nt.setPrivacySettings(trip.getPrivacy());
        nt.setCoverImage(trip.getCoverImage());
        it.putExtra("trip", nt);
        startActivityForResult(it, 100);
    }

    private void showCoverDialog() {
        if (popDialog == null) {
            // Position 0 opens the album picker, whose result under 2001 is uploaded as a local
            // image. Position 1 opens the story-set cover picker with the trip id, whose result
            // comes back under 106.
            String[] operations = {"从相册上传", "从故事集中选择"};
            popDialog = new PopDialog(this,
                    "设置封面",
                    operations);
            popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);

                    switch (position) {
                        case 0:
                            Intent i = new Intent(SpotDisplaysFragmentActivity.this,
                                    PhotoManagerActivity.class);
                            i.putExtra("key_from_Life_story",
                                    true);
                            SpotDisplaysFragmentActivity.this
                                    .startActivityForResult(i,
                                            2001);
                            popDialog.dismiss();
                            break;
                        case 1:
                            Intent imgIntent = new Intent(SpotDisplaysFragmentActivity.this,
                                    SpotEditorAddCover.class);
                            imgIntent.putExtra("tripid", tripId);
                            startActivityForResult(imgIntent, 106);
                            popDialog.dismiss();
                            break;
                        default:
                            break;
                    }

                }

            });
        }
        popDialog.show();

    }

    /**
     * Saves the trip's cover through NetTripManager. On status 0, a local image goes on to the
     * image upload with its photo map, while a remote one only reloads the trip. An empty response
     * does nothing, and the callback stops early if the activity is finishing.
     */
    private void uploadCover(final NetTrip nt) {
        NetTripManager manager = new NetTripManager(this);
        manager.saveTrip(nt, coverImage, 1, new HttpTask.EventListener() {
            @Override
            public void onStart(int taskId) {

            }

            @Override
            public void onReturnValues(String content, int statusCode, int taskId) {
                if (isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        // Only status 0 continues. Other statuses and JSON parse errors reload the
                        // saved trip in edit mode.
                        if (status == 0) {
                            // coverImage is read when the reply arrives, not when the request was
                            // sent.
                            if (coverImage.isLocalImage()) {
                                JSONObject dataObject = jsonObject
                                        .optJSONObject("data");
                                JSONObject photoMapObject = dataObject
                                        .optJSONObject("photo_map");
                                String photoMap = "";
                                if (photoMapObject != null
                                        && !TextUtils.isEmpty(coverImage
                                        .getQiNiuKey())) {

                                    // photo_map holds an array per upload key, and its text form
                                    // is passed on. It stays empty when the map or the key is
                                    // missing.
                                    photoMap = photoMapObject
                                            .optJSONArray(coverImage
                                                    .getQiNiuKey()).toString();
                                }
                                uploadImageToQiniu(coverImage.getSurcePath(), nt, photoMap);
                            } else {
                                requestNewTrip(104);
                            }
                        } else {
                            requestNewTrip(104);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        requestNewTrip(104);
                    }
                }
            }

            @Override
            public void onReturnBytes(byte[] data, int statusCode, int taskId) {

            }
        });
    }

    @Override
    public void likeTrip(long spotId, int position) {
        presenter.likeSpot(spotId, position);

    }

    @Override
    public void unlikeTrip(long spotId, int position) {
        presenter.unlikeSpot(spotId, position);
    }

    @Override
    public String getSavedSpotId() {
        return spotId;
    }

    @Override
    public SpotList getSpotById(String spotId) {
        // Linear search over every day in order that returns the first spot with this id. It
        // returns null when the trip, the day list or the id is missing, or when nothing matches.
        if (trip == null || trip.getDayList() == null
                || TextUtils.isEmpty(spotId)) {
            return null;
        }
        for (int i = 0; i < trip.getDayList().size(); i++) {
            TripNew.DayList day = trip.getDayList().get(i);
            if (day == null || day.getSpotList() == null
                    || day.getSpotList().isEmpty()) {
                continue;
            }

            for (int j = 0; j < day.getSpotList().size(); j++) {
                SpotList spot = day.getSpotList().get(j);
                if (spot != null && spotId.equals(spot.getSpotId())) {
                    return spot;
                }
            }
        }
        return null;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    refreshReceiver);
        }
    }

    /**
     * Makes any live instance re-read the display mode and reload its trip. The broadcast stays
     * within this app's process.
     */
    public static void refreshDisplayEdit(Context context) {
        Intent it = new Intent();
        it.setAction("com.oblarel.broadcast.action.refresh_display");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(it);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start point for the dwell time that onPause sends.
        resumeTime = System.currentTimeMillis();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends the dwell time in milliseconds since the last onResume, with the trip id taken
        // from the loaded trip or else from the intent.
        long pauseTime = System.currentTimeMillis();
        String pausedTripId = tripId;
        if (trip != null) {
            pausedTripId = trip.getTripId();
        }

        new Statistic().addEntry(pauseTime, "1", "1002",
                pausedTripId).addEvent("1001",
                String.valueOf(pauseTime - resumeTime)).send();

    }

    /**
     * Sent only on the first small-view display of this instance.
     */
    private void trackSmallPageView() {
        if (!smallTipShown){
            smallTipShown = true;
            TCAgent.onEvent(SpotDisplaysFragmentActivity.this,
                    getString(R.string.tc_event_pv_tripdisplay),
                    getString(R.string.tc_label_small));
        }
    }

    /**
     * Sent only on the first large-view display of this instance.
     */
    private void trackLargePageView() {
        if (!largeTipShown){
            largeTipShown = true;
            TCAgent.onEvent(SpotDisplaysFragmentActivity.this,
                    getString(R.string.tc_event_pv_tripdisplay),
                    getString(R.string.tc_label_big));
        }
    }

    @Override
    public void onNewTripDeleteResult(boolean result) {
        if(result){
            TCAgent.onEvent(SpotDisplaysFragmentActivity.this,
                    getString(R.string.talking_data_delete_new_trip));
        }
    }

	/**
	 * Opens the catalog for the loaded trip.
	 */
	@Override
	public void onShowRoute() {
		showCatelog();
	}

    /**
     * Requests an upload token (passing 12), then compresses the image into a temp file with size
     * arguments 1600 and 1600, falling back to the original path when that fails. If the response
     * enables the direct upload, the file goes up under the cover's key; on success, its size is
     * read and sent with the photo map in the background. Otherwise the original file is sent
     * through ImageUtility.uploadPhoto in the background.
     */
    private void uploadImageToQiniu(final String imagePath, final NetTrip nt, final String photoMap) {

        NetTripManager mNetTripManager = new NetTripManager(this);
        mNetTripManager.getQiniuUploadToken(new HttpTask.EventListener() {

            @Override
            public void onStart(int taskId) {

            }

            @Override
            public void onReturnValues(String content, int statusCode, int taskId) {
                String token = "";
                boolean enable = false;

                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        token = jsonObject.optString("token");
                        // A missing or unparsable response leaves the token empty and enabled
                        // false, which takes the fallback path below.
                        enable = jsonObject.optBoolean("enabled");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String compressedImagePath = ImageUtility.compressImageToFile(imagePath,FileUtil.getTempFilePath(imagePath), context, 1600, 1600);
                if (TextUtils.isEmpty(compressedImagePath)) {
                    compressedImagePath = imagePath;
                }

                if (enable) {

                    final String uploadPath = compressedImagePath;
                    ImageUtility.uploadToQiniu(compressedImagePath, token,
                            coverImage.getQiNiuKey(), new UpCompletionHandler() {

                                @Override
                                public void complete(final String key,
                                              ResponseInfo info, JSONObject response) {

                                    // Only a successful upload goes on to register the photo;
                                    // other outcomes end here with nothing further done.
                                    if (info.isOK()) {

                                        SimpleAsyncTask saveTask = new SimpleAsyncTask() {

                                            @Override
                                            public void preExcute() {

                                            }

                                            @Override
                                            public void doInBackground() {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                // Bounds-only decoding reads the width and height
                                                // without loading the pixels.
                                                options.inJustDecodeBounds = true;
                                                BitmapFactory.decodeFile(
                                                        uploadPath, options);
                                                ImageUtility.uploadPhotoForUrl(key,
                                                        getApplicationContext(),
                                                        photoMap,
                                                        options.outWidth,
                                                        options.outHeight);
                                            }

                                            @Override
                                            public void postExcute() {

                                            };
                                        };
                                        saveTask.excute();
                                    }
                                }
                            });


                } else {
                    SimpleAsyncTask saveTask = new SimpleAsyncTask() {

                        @Override
                        public void preExcute() {

                        }

                        @Override
                        public void doInBackground() {

                            // This branch uploads the original path, not the compressed file.
                            File file = new File(imagePath);
                            ImageUtility.uploadPhoto(file, SpotDisplaysFragmentActivity.this, photoMap);

                        }

                        @Override
                        public void postExcute() {
                        }

                    };
                    saveTask.excute();
                }

            }

            @Override
            public void onReturnBytes(byte[] data, int statusCode, int taskId) {

            }
        }, 12);

    }

    /**
     * Called from the catalog. The small fragment is checked first, and nothing happens when
     * neither fragment exists or both are hidden.
     */
    @Override
    public void onSpotSelected(String spotId, boolean jumpToLargeMode) {
        // Scroll whichever fragment is currently not hidden
        if (smallFragment != null && !smallFragment.isHidden()) {
            smallFragment.scrollToSpotById(spotId, jumpToLargeMode);
        }
        else if (largerFragment != null && !largerFragment.isHidden()) {
            largerFragment.scrollToSpot(spotId, jumpToLargeMode);
        }
    }

}
