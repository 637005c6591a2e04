/*
 * Shows one trip as a scrolling list of its tracks beneath a header with the route map, stats,
 * places and passports, and lets the reader play the route, share it, like tracks and open the
 * photo, journey and edit screens. Trip data comes from the network or, in offline mode, from a
 * cached JSON copy in the local database. Both paths end in requestListener, which parses on the
 * calling thread and passes results to uiHandler as a Message: arg1 holds the request code and
 * arg2 the status. The adapter flattens the trip's days into one track index, shifted by one list
 * position for the header row. The track last in view is stored so the next visit can scroll back
 * to it, and lifecycle callbacks send dwell and scroll statistics.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.OffLineTrip;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.database.OffLineDBManager;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetLastModified;
import com.oblarel.net.bean.NetPassport;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.observer.Observer;
import com.oblarel.observer.observable.TripSettingObservable;
import com.oblarel.service.DownTripService;
import com.oblarel.service.DownTripThread;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.statistic.Statistic;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PackageUtils;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.UrlUtils;
import com.oblarel.utility.Utility;
import com.oblarel.utility.VectorUtil;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LinkTextView;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.NewPlatformsView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.oblarel.view.customview.SlidingAroundView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Observer so privacy changes published by TripSettingObservable reach onDataChanged.
 * It is registered at the end of onCreate and removed in onDestroy.
 */
public class BrowseTripActivity extends BaseCompatActivity implements Observer {

    private SlidingAroundView slidingView;
    private ImageButton backButton;
    private ImageButton shareButton;
    private ImageButton editButton;
    private TextView titleView;
    private TextView tripNameView;
    private TextView dateView;
    private TextView dayCountView;
    private TextView cityView;
    private TextView userNameView;
    private View headView;
    private SimpleDraweeView avatarView;
    private NetTripManager tripManager;
    private NetTrackManager trackManager;
    private OffLineDBManager offlineDbManager;
    private RelativeLayout countryCityLayout;
    private Animation rotateAnimation;
    private SimpleDraweeView waypointImage;

    private ImageView playView;
    private TextView recommendationsView;
    private BrowseTripAdpter tracksAdapter;
    private ListView tracksList;

    private PopDialog moreDialog;
    private UserCenter userCenter;

    private LoadAnimationView loadingView;

    private RelativeLayout mapLayout;
    private Activity activity;
    private ProgressDialog progressDialog;
    private Time nowTime;
    private RelativeLayout adLayout;
    private ImageView topShadeView;
    private ImageView bottomShadeView;
    private ImageView adCloseView;
    private SimpleDraweeView adImageView;

    private String tripName;
    private int browseCount;
    private boolean showShareApp;

    private LinearLayout journalLayout;
    private LinearLayout passportLayout;

    private ImageView ongoingView;
    private AlertDialog alertDialog;

    /**
     * Server id of the trip, or -1 when neither the intent extra nor the deep-link query supplies
     * one. Requests, preference keys and offline photo paths are all keyed by it.
     */
    private long tripId;
    /**
     * Track to scroll to on open, taken from the intent or deep link. When it is negative and the
     * screen is online, readPreferences loads the last-read track id for this trip instead.
     */
    private long trackId;

    /**
     * Set in onResume and subtracted in onPause, so each foreground stretch is reported as a
     * separate duration.
     */
    private long resumeTime;
    /**
     * Captured when the share button is tapped and appended as the btid parameter to every
     * platform's link.
     */
    private long shareUserId;

    /**
     * Codes handed to the network managers and echoed back in onReturnValues. They are reused as
     * Message.arg1 in uiHandler, so they must stay distinct from messageToast and below
     * likeTrackOffset.
     */
    private final int requestTripInfo = 0;
    private final int requestTrack = 2;
    private final int requestLikeTrip = 4;
    private final int requestUnlikeTrip = 5;

    private final int requestOfflineCache = 6;
    private final int requestLastModified = 7;
    private final int requestCoverPlace = 8;
    private final int requestEndTrip = 9;

    private final int requestDeleteTrip = 10;
    private final int requestDownloadTrip = 12;

    /**
     * requestJourney, requestEditTrip and requestChangeTracks are activity-result codes handled in
     * onActivityResult, not network request codes.
     */
    private final int requestJourney = 14;

    private final int requestLikeTrack = 16;
    private final int requestEditTrip = 17;

    private final int requestChangeTracks = 21;
    /**
     * Per-track like and unlike requests carry the row position inside the request code: like
     * sends 50000 + position and unlike 100000 + position. A like on row 7 therefore travels as
     * 50007, and the handler recovers 7 by subtracting the offset. The two ranges stay apart only
     * while the position is below 50000.
     */
    private final int likeTrackOffset = 50000;
    private final int unlikeTrackOffset = 100000;

    /**
     * Message code for the generic network-error toast. It is sent in addition to the request's
     * own message, never instead of it.
     */
    private final int messageToast = 100;

    // RequestListener Return status
    private final int statusError = 0;
    private final int statusOk = 1;

    private int lastPosition = -1;

    /**
     * Ignores further like or unlike taps until the reply to the first one clears the flag in
     * uiHandler, whether that reply succeeds or fails.
     */
    private boolean likePending = false;
    /**
     * Set in onDestroy and checked first in requestListener, so replies arriving after teardown
     * are dropped before they touch views.
     */
    private boolean destroyed = false;

    /**
     * List position to select once the adapter is attached. It counts the header row, so it equals
     * the track index plus one.
     */
    private int scrollPosition = 0;
    /**
     * Last trip JSON received from the trip-info or download request, kept so buildOfflineTrip can
     * store the exact payload.
     */
    private String rawTripJson = null;
    private boolean offline = false;
    /**
     * Read from preferences at start to mark and scroll to the last-read track. Later the
     * adapter's recordLastTrack overwrites it with the id of the furthest row drawn.
     */
    private long lastBrowseTrackId = -1;
    /**
     * Set only when offline mode finds no cached JSON. The next successful trip-info reply is then
     * written to the offline database once and the flag is cleared.
     */
    private boolean cacheNeeded = false;
    private boolean fromTripEdit =false;
    /**
     * From the "flag" extra. When true, loadTripData does nothing, and onPlayClicked checks the
     * local current trip's tracks instead of the loaded trip's map image.
     */
    private boolean skipLoad=false;
    /**
     * Forwarded to the photo browse screen. It starts from the intent (default true) and follows
     * later Boolean updates received in onDataChanged.
     */
    private boolean privacy=true;


    /**
     * Caller-supplied value that exitPage returns unchanged under the same key in the result
     * intent.
     */
    private int keyPosition;

    /**
     * Row read from the offline database on the loader thread. uiHandler compares its lastModified
     * with the server's value when the last-modified reply arrives.
     */
    private OffLineTrip offlineTrip;

    /**
     * The order of calls matters. readIntentExtras fills tripId, trackId and offline, which
     * readPreferences needs to pick its preference key. initViews reads fromTripEdit and creates
     * the managers and adapter that bindListeners and loadTripData rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_trip_activity);
        readIntentExtras();
        readPreferences();
        initViews();
        bindListeners();
        loadTripData();
        TripSettingObservable.getInstance().registerObserver(this);
    }


    @Override
    protected void onStart() {
        // Redraws any rows already bound each time the screen becomes visible. The adapter is
        // attached to the list only after trip data arrives, so before that this call has no rows
        // to draw.
        this.tracksAdapter.notifyDataSetChanged();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime=System.currentTimeMillis();
       // Opening the trip consumes its pending-update mark in the offline database, and the
       // download service is told the trip has been viewed.
       if (offlineDbManager.hasUpdate(tripId)) {
            offlineDbManager.clearUpdate(tripId);
        }
        DownTripService.markTripViewed(tripId);
        Logger.e("BrowseTripActivity resume!!!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports foreground time as pause time minus resumeTime, in milliseconds. Nothing is
        // sent, or kept for later, while the device has no network.
        long pauseTime=System.currentTimeMillis();
        if (Utility.isNetworkConnected(activity)){
            new Statistic().addEntry(pauseTime,"1","1002",String.valueOf(tripId)).addEvent("1001",String.valueOf(pauseTime-resumeTime)).send();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Average reading depth: the furthest row index drawn divided by the last row index. With
        // 11 tracks and row 5 as the furthest drawn, 5 / 10 is formatted as 0.5000. The count > 1
        // check keeps the divisor above zero.
        DecimalFormat decimalFormat = new DecimalFormat("0.0000");
        if (Utility.isNetworkConnected(activity)){
            if (tracksAdapter.waypoints!=null && tracksAdapter.getCount() > 1) {
                Statistic statistic = new Statistic().addEntry(System.currentTimeMillis(), "1", "1002", String.valueOf(tripId));
                double avergeTime=tracksAdapter.getLastVisited()/Double.valueOf(tracksAdapter.getCount()-1);
                statistic.addEvent("2001",decimalFormat.format(avergeTime)).send();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the remaining teardown so network replies that arrive from now on stop at
        // requestListener.
        destroyed = true;
        // Pairs with the registration in initViews, which runs on every creation.
        unregisterReceiver(ongoingReceiver);
        System.gc();
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        // The list position less the header row, so with N tracks the value ranges 0..N-1 and
        // the header counts as the first track. A value of N is pulled back to N-1 so getTrack
        // receives an existing index.
        int position = Math.max(tracksList.getFirstVisiblePosition() - 1, 0);
        if (tracksAdapter.waypoints != null && position == tracksAdapter.getCount()) {
            position -= 1;
        }
        NetTrack netTrack = tracksAdapter.getTrack(position);
        // The id is saved only when online, under a key that includes the trip id. readPreferences
        // reads it back only when no explicit track was requested.
        if (netTrack != null && !offline) {
            preferences.edit().putLong("browseTrip_LastTime" + tripId, netTrack.id).commit();
        }
        TripSettingObservable.getInstance().removeObserver(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("onActivityResult requestCode = " + requestCode + "; resultCode = " + resultCode);
        // Every result other than RESULT_OK is ignored, including cancelled journey, edit and
        // photo-browse screens.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestJourney) {
                // Finds the first track at the returned POI on the returned day. The i + 1 skips
                // the header row, and if nothing matches, the previous scrollPosition is reused.
                long poiId = data.getLongExtra("poiId", -1);
                int times = data.getIntExtra("times", -1);
                int count = tracksAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    NetTrack netTrack = tracksAdapter.getTrack(i);
                    if (netTrack.netpoi != null && netTrack.netpoi.netId == poiId && times == netTrack.day) {
                        scrollPosition = i + 1;
                        break;
                    }
                }
                tracksList.setAdapter(tracksAdapter);
                tracksAdapter.notifyDataSetChanged();
                tracksList.setSelection(scrollPosition);
            } else if (requestCode == requestEditTrip) {
                // Copies only name, privacy and cover into the loaded trip. The header's other
                // views keep their old values until the next reload.
                Trip trip = data.getParcelableExtra("current_trip");
                tracksAdapter.waypoints.tripName = trip.name;
                tracksAdapter.waypoints.privacy = trip.privacy;
                tracksAdapter.waypoints.cover = trip.cover;
                tripNameView.setText(trip.name);
                titleView.setText(trip.name);
            } else if (requestCode == requestChangeTracks) {
                // Map from track id to the edited track returned by the photo browse screen. It is
                // merged on a background thread; then, on the UI thread, the list is refreshed and
                // scrolled to the track the user was last on there.
                final HashMap<Long,NetTrack> changedTracks = (HashMap<Long,NetTrack>) data.getSerializableExtra("changeTracks");
                final long trackId = data.getLongExtra("trackId",-1);

                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        refreshTracks(params);
                        return null;
                    }

                    protected void refreshTracks(Void... params) {
                        // An empty map skips the merge entirely; the list is still refreshed
                        // afterwards.
                        if (changedTracks.size()>0) {
                            tracksAdapter.refreshData(changedTracks);
                        }
                    };

                    @Override
                    protected void onPostExecute(Void result) {
                        updateSelection(result);
                    };

                    protected void updateSelection(Void result) {
                        // findTrackPosition already adds one for the header, so its result goes
                        // straight to setSelection. A result of -1 leaves the scroll position as
                        // it is.
                        int pos = tracksAdapter.findTrackPosition(trackId);
                        Logger.d("debug", "trackId = " + trackId + "; position = " + pos);
                        tracksAdapter.notifyDataSetChanged();
                        if (pos != -1) {
                            tracksList.setSelection(pos);
                        }
                        super.onPostExecute(result);
                    };

                }.execute();
            } else {
                // Any other code is read as a track row offset by likeTrackOffset. A code below
                // 50000 gives a negative index, for which getTrack returns null, so only the list
                // refresh runs. Extras that are absent keep the track's current comment count,
                // like count and liked state.
                NetTrack netTrack = tracksAdapter.getTrack(requestCode - likeTrackOffset);
                if (netTrack != null) {
                    netTrack.comments = data.getIntExtra("commentsCount", netTrack.comments);
                    netTrack.recommendations = data.getIntExtra("likeCount", netTrack.recommendations);
                    netTrack.recommended = data.getBooleanExtra("liked", netTrack.recommended);
                    Logger.e("netTrack comments = " + netTrack.comments);
                }
                tracksAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key, the back buttons and the sliding gesture all leave through
        // exitPage, so the result intent and the prompts are handled in one place.
        exitPage();
    }

    /**
     * Counts screen opens through readPreferences. The first exit sees a count of 1 and does
     * nothing. The second open stores 2, so that exit shows the prompt once, because the flag is
     * then cleared.
     */
    private void showQuickRegisterPrompt() {
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        boolean isQuickRegister = preferences.getBoolean("quickRegister", true);
        int count = preferences.getInt("quickRegister_count", 0);
        if (count > 1 && isQuickRegister) {
            Intent intent = new Intent(this, ShareDialogActivity.class);
            intent.putExtra("message", getString(R.string.tv_quick_register_prompt));
            intent.putExtra("type", 12);
            startActivity(intent);
            preferences.edit().putBoolean("quickRegister", false).commit();
        }
    }


    /**
     * Finishing the slide-away gesture exits exactly like the back button.
     */
    private SlidingAroundView.SlidingListener slidingListener=new SlidingAroundView.SlidingListener() {
        @Override
        public void onSlidingFinish() {
          exitPage();
        }
    };

    private void initViews() {
        slidingView= (SlidingAroundView) findViewById(R.id.slidingAroundtView);
        backButton = (ImageButton)findViewById(R.id.btnBack);
        editButton= (ImageButton) findViewById(R.id.btnEdit);
        titleView = (TextView)findViewById(R.id.tv_title);
        // Opened from trip editing, the screen shows a separate preview title bar with its own
        // back button.
        if(fromTripEdit){
            findViewById(R.id.rl_is_edit_trip).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tvTitle)).setText("游记预览");
        }
        shareButton = (ImageButton)findViewById(R.id.btnShare);
        // Sharing stays disabled until a trip-info reply succeeds, because the share builder reads
        // tracksAdapter.waypoints.
        shareButton.setEnabled(false);

        tracksList = (ListView)findViewById(R.id.lvTracks);
        loadingView = (LoadAnimationView)findViewById(R.id.loadAnimationView);
        adLayout = (RelativeLayout)findViewById(R.id.rlAd);
        adImageView=(SimpleDraweeView) findViewById(R.id.ivAd);
        topShadeView = (ImageView)findViewById(R.id.ivTopShade);
        bottomShadeView = (ImageView)findViewById(R.id.ivBottomShade);
        adCloseView = (ImageView)findViewById(R.id.ivClose);
        // 添加header，包括游记的封面、标题等信息
        headView = LayoutInflater.from(this).inflate(R.layout.amap_browse_trip_head_listview, null);
        // Added before any adapter is set. The header occupies list position 0, which is why track
        // positions elsewhere in this class add one.
        tracksList.addHeaderView(headView);
        waypointImage = (SimpleDraweeView)headView.findViewById(R.id.ivWaypointImage);
        // The map keeps a fixed aspect ratio: height is 0.5275 of the screen width minus the
        // header's side padding. For example, 1080 − 40 = 1040 px wide gives 548 px tall.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int padding = headView.getPaddingLeft()+headView.getPaddingRight();
        final int width = dm.widthPixels - padding;
        int height = (int) (width * 0.5275F);
        mapLayout = (RelativeLayout)headView.findViewById(R.id.rlMap);
        mapLayout.getLayoutParams().height = height;

        // Stays disabled until a track reply arrives in uiHandler with a non-null payload.
        mapLayout.setEnabled(false);

        playView = (ImageView)headView.findViewById(R.id.ivPlay);
        ongoingView = (ImageView)headView.findViewById(R.id.ivTripOngoing);

        cityView = (TextView)headView.findViewById(R.id.tvCity);
        countryCityLayout = (RelativeLayout)headView.findViewById(R.id.rlCountryCity);
        avatarView = (SimpleDraweeView)headView.findViewById(R.id.ivAvatar);
        journalLayout = (LinearLayout)headView.findViewById(R.id.rlJournal);
        passportLayout = (LinearLayout)headView.findViewById(R.id.llNetPassport);

        // initData
        nowTime = new Time();
        // Snapshot of the current time. getView uses its year to leave the year out of day headers
        // for the current year.
        nowTime.setToNow();
        tracksAdapter = new BrowseTripAdpter();
        offlineDbManager = new OffLineDBManager(this);
        tripManager = new NetTripManager(this);
        trackManager = new NetTrackManager(this);
        userCenter = UserCenter.getInstance(this);
        activity = this;
        progressDialog = new ProgressDialog(activity);

        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        // The receiver must be unregistered in onDestroy, which also runs after the error dialog
        // calls finish.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_ongoing");
        registerReceiver(ongoingReceiver, filter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                exitPage();
            }
        });
        findViewById(R.id.btnBack_from_edit_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A user id of -1 means nobody is logged in; the login screen opens instead of the
                // share sheet.
                if (userCenter.getUserId() == -1) {
                    gotoLogin();
                    return;
                }
                shareUserId=userCenter.getNetId();
                new SocialShare.Builder().setPlatformsView(new NewPlatformsView())
                        .setPlatforms(new SharePlatform[]{SharePlatform.WEIXIN_TIMELINE,SharePlatform.WEIXIN_FRIEND,SharePlatform.SINA_WEIBO})
                        .setTitle(tripNameView.getText().toString()).setText(getString(R.string.share_content_to_weixin, dateView.getText().toString(), cityView.getText().toString())).setThumbUrl(tracksAdapter.waypoints.cover)
                        .setLinkUrl("http://travel.example/trips/"+tracksAdapter.waypoints.id)
                        .setContentCallback(new SocialShare.CustomContentCallback() {
                            @Override
                            public boolean allowShare(ShareData data,SharePlatform platform) {
                                if (platform==SharePlatform.WEIXIN_FRIEND){
                                    String url=getString(R.string.share_trip_url_to_weixin,"travel.example",tracksAdapter.waypoints.id);
                                    url=UrlUtils.appendParam(url,"btid",""+shareUserId);
                                    data.webUrl=UrlUtils.appendParam(url,"sns_share","202");
                                } else if(platform==SharePlatform.WEIXIN_TIMELINE){
                                    String url=getString(R.string.share_trip_url_to_weixin,"travel.example",tracksAdapter.waypoints.id);
                                    url=UrlUtils.appendParam(url,"btid",""+shareUserId);
                                    data.webUrl=UrlUtils.appendParam(url,"sns_share","201");
                                }else if (platform==SharePlatform.SINA_WEIBO){
                                    // (int)(Math.random() * 5) yields 0 to 4, so one of the
                                    // array's first five entries is picked at random. The array
                                    // must hold at least five items.
                                    String weibotext = getResources().getStringArray(R.array.trip_share_content)[(int) (Math.random() * 5)];
                                    data.text=String.format(weibotext, tripName);
                                    String url=data.webUrl;
                                    url=UrlUtils.appendParam(url,"sns_share","101");
                                    url=UrlUtils.appendParam(url,"btid",""+shareUserId);
                                    data.webUrl=url;
                                }
                                return true;
                            }
                        }).setShareListener(new OnShareListener() {
                    @Override
                    public void onShareToPlatform(SharePlatform platform) {
                        // Maps the platform to the same code used in its link. An unlisted
                        // platform leaves the type empty and skips the statistic, but the success
                        // toast still shows.
                        String statisticShareType="";
                        if (platform==SharePlatform.WEIXIN_FRIEND){
                            statisticShareType="202";
                        } else if(platform==SharePlatform.WEIXIN_TIMELINE){
                            statisticShareType="201";
                        }else if (platform==SharePlatform.SINA_WEIBO){
                            statisticShareType="101";
                        }
                        if (!TextUtils.isEmpty(statisticShareType)) {
                            ShareStatisitc.recordShare("1", "1002", String.valueOf(tripId), statisticShareType);
                        }
                        Utility.showToast(getApplicationContext(), R.string.toast_share_success);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                        .build().share(activity);

                TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_about_browse_trip), getString(R.string.talking_data_browse_trip_share));
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the other app's main activity when that package is installed, and falls
                // back to a web page otherwise.
                if (PackageUtils.isPackageInstalled(BrowseTripActivity.this.getApplication(), "com.oblarel.trip")) {
                    PackageUtils.startComponent(BrowseTripActivity.this, "com.oblarel.trip", "com.oblarel.view.MainActivity");
                } else {
                    jumpToWebView("http://web.travel.example/mobile/destination/topic/2387719162/");
                }
            }
        });

        waypointImage.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                onPlayClicked();
            }
        });

        mapLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                onPlayClicked();
            }
        });

        playView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                onPlayClicked();
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Relies on waypoints and its user being loaded; the avatar is only filled in
                // after a trip-info reply.
                UserInfoActivity.startForUser(activity, tracksAdapter.waypoints.user.id);
            }
        });

        journalLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (userCenter.getUserId() == -1) {
                    gotoLogin();
                    return;
                }
                // The trip is handed over through a static field rather than the intent. mode_self
                // is set only when the trip's owner is the logged-in user, and the chosen POI and
                // day come back through requestJourney.
                JourneyLineActivity.wayPoints = tracksAdapter.waypoints;
                Intent journeyLineIntent = new Intent();
                journeyLineIntent.setClass(activity, JourneyLineActivity.class);
                journeyLineIntent.putExtra("trip_id", tripId);
                journeyLineIntent.putExtra("offline", offline);
                if (tracksAdapter.waypoints.user.id == userCenter.getNetId()) {
                    journeyLineIntent.putExtra("mode_self", true);
                    TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_waypoint_preview_trip), getString(R.string.talking_data_browse_trip_journal));
                } else {
                    TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_about_browse_trip), getString(R.string.talking_data_browse_trip_journal));
                }
                startActivityForResult(journeyLineIntent, requestJourney);
            }
        });
        slidingView.setOnSlidingListener(slidingListener);

        adCloseView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Hiding the ad also resets the header's enlarged top padding.
                setAdVisible(false);
                TCAgent.onEvent(activity,getString(R.string.talking_data_browsetrip_ad_close));

            }
        });

        adLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The analytics label is tripId followed directly by tripName. The page then opens
                // with JavaScript loading enabled.
                TCAgent.onEvent(activity,getString(R.string.talking_data_browsetrip_ad_count),tripId+tripName);

                Intent intent=new Intent();
                intent.setClass(activity,WebViewActivity.class);
                intent.putExtra("isLoadJS", true);
                intent.putExtra("url",tracksAdapter.waypoints.netAd.htmlUrl);
                startActivity(intent);
            }
        });

    }

    /**
     * Opens any URL in the in-app web view with JavaScript loading enabled.
     */
    public void jumpToWebView(String url){
        Intent intent=new Intent();
        intent.setClass(this,WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isLoadJS", true);
        startActivity(intent);
    }

    /**
     * Reacts to the "action_ongoing" broadcast by marking the loaded trip complete (dateComplete =
     * 1) and hiding the ongoing badge. Before the data loads, only the badge is hidden.
     */
    private BroadcastReceiver ongoingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (tracksAdapter.waypoints != null) {
                tracksAdapter.waypoints.dateComplete = 1;
            }
            ongoingView.setVisibility(View.GONE);
        };
    };

    /**
     * Launches the map player only once the header spinner is gone, which happens after the route
     * image finishes loading or when there is no image at all.
     */
    private void playTrip() {
        if (headView.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE) {
            AMapActivity.launch(BrowseTripActivity.this, false, tracksAdapter.isDateComplete(), tripName, tripId, tracksAdapter.getAvatarUrl());
        }
    }

    /**
     * The offline path runs on a worker thread. requestListener is called directly from that
     * thread, so results reach the views only through uiHandler.
     */
    private void loadTripData() {
        if(skipLoad)return;
        if (offline) {
            Logger.d("debug", "tripId = " + tripId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    offlineTrip = offlineDbManager.getTrip(tripId);
                    Logger.d("debug", "offlinetrip Json = " + (offlineTrip != null ? offlineTrip.json : null));
                    // Without cached JSON, the trip is fetched from the network and cacheNeeded
                    // makes the reply get stored. With cached JSON, it is fed to the same listener
                    // as if it were a 200 reply.
                    if (offlineTrip == null || offlineTrip.json == null || offlineTrip.json.isEmpty()) {
                        cacheNeeded = true;
                        tripManager.getWaypoints(tripId, requestTripInfo, requestListener);
                    } else {
                        requestListener.onReturnValues(offlineTrip.json, requestTripInfo, 200);
                    }
                    // Offline mode always asks the server for the trip's last-modified time,
                    // whether or not a cache existed.
                    tripManager.getLastModified(tripId, requestLastModified, requestListener);
                }
            }).start();
        } else {
            // Online mode fetches from the network only and never writes the offline cache here.
            tripManager.getWaypoints(tripId, requestTripInfo, requestListener);
        }
    }

    /**
     * A deep link (ACTION_VIEW) sets only tripId and trackId. offline, fromTripEdit, skipLoad,
     * privacy and keyPosition keep their defaults on that path.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            String tripIdParam = data.getQueryParameter("tripid");
            if (tripIdParam != null) {
                tripId = Long.parseLong(tripIdParam);
            } else {
                tripId = -1;
            }

            String trackIdParam = data.getQueryParameter("trackid");
            // A link without trackid falls back to the waypointid parameter. Without either,
            // trackId is -1.
            if (trackIdParam == null) {
                trackIdParam = data.getQueryParameter("waypointid");
            }
            if (trackIdParam != null) {
                trackId = Long.parseLong(trackIdParam);
            } else {
                trackId = -1;
            }
        } else {
            tripId = intent.getLongExtra("tripId", -1);
            trackId = intent.getLongExtra("trackId", -1);
            offline = intent.getBooleanExtra("offline", false);
            fromTripEdit=intent.getBooleanExtra("isFromeTripEdit", false);
            skipLoad=intent.getBooleanExtra("flag",false);
            this.privacy=intent.getBooleanExtra("privacy",true);

            keyPosition = intent.getIntExtra("key_position",0);
            Logger.e("on create trip id = " + this.tripId);
        }
    }

    /**
     * Logged-in users may get the share-app prompt and guests the quick-register prompt. The
     * caller then receives RESULT_OK with keyPosition before the activity finishes with a
     * slide-out animation.
     */
    private void exitPage() {
        if (userCenter.getUserId() != -1) {
            maybeShowShareApp();
        } else {
            showQuickRegisterPrompt();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("key_position", keyPosition);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_right_exit);
    }

    /**
     * browseCount was read in onCreate. Exits store 1, then 2, and the exit after that sees 2,
     * shows the dialog and switches the feature off. Guests and exits after that point change
     * nothing.
     */
    private void maybeShowShareApp() {
        if (showShareApp && UserCenter.getInstance(activity).getUser() != null) {
            SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
            int count = browseCount;
            if (count == 2) {
                showShareAppDialog();
                preferences.edit().putBoolean("isShowShareApp", false).commit();
            } else {
                count++;
                preferences.edit().putInt("browseCount", count).commit();
            }
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
    }

    private void showShareAppDialog() {
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("message", getString(R.string.share_app_to_sina));
        intent.putExtra("text", getString(R.string.share_content_to_sina));
        intent.putExtra("type", 5);
        startActivity(intent);
    }

    /**
     * Must run after readIntentExtras, because the last-read key depends on tripId, trackId and
     * offline. Every open increments quickRegister_count, which showQuickRegisterPrompt reads on
     * exit.
     */
    private void readPreferences() {
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        browseCount = preferences.getInt("browseCount", 0);
        showShareApp = preferences.getBoolean("isShowShareApp", true);
        if (trackId < 0 && !offline) {
            lastBrowseTrackId = preferences.getLong("browseTrip_LastTime" + tripId, -1);
        }
        int count = preferences.getInt("quickRegister_count", 0);
        preferences.edit().putInt("quickRegister_count", count + 1).commit();
    }

    /**
     * Looks up its views on each call and fills them from the trip. It is called for trip-info and
     * download replies. A null trip leaves the header untouched apart from those lookups.
     */
    public void setHeadView(NetWayPoints netWayPoints) {
        tripNameView = (TextView)headView.findViewById(R.id.tvTripName);
        dateView = (TextView)headView.findViewById(R.id.tvDate);
        dayCountView = (TextView)headView.findViewById(R.id.tvDayCount);
        userNameView = (TextView)headView.findViewById(R.id.tvUserName);
        recommendationsView = (TextView)headView.findViewById(R.id.tvRecommendations);
        if (netWayPoints != null) {
            tripName = netWayPoints.tripName;
            if (!TextUtils.isEmpty(tripName)) {
                tripNameView.setText(tripName);
                titleView.setText(tripName);
            }
            if (netWayPoints.user != null && !TextUtils.isEmpty(netWayPoints.user.name)) {
                userNameView.setText(getString(R.string.tv_by) + " " + netWayPoints.user.name);
            }
            ArrayList<NetDay> days = netWayPoints.days;
            // The start date is the first day's date with dashes turned into dots. A trip without
            // days falls back to its dateAdded.
            if (days != null && !days.isEmpty()) {
                dateView.setText(days.get(0).date.replace("-", "."));
            } else {
                dateView.setText(Utility.formatDotDate(netWayPoints.dateAdded));
            }
            if (days != null && !days.isEmpty()) {
                // Uses the day number of the last day, not the number of days in the list.
                dayCountView.setText(days.get(days.size() - 1).day + getString(R.string.day));
            }
            if (netWayPoints.recommendations > 0) {
                recommendationsView.setText(netWayPoints.recommendations + "");
            }

            // Reads tracksAdapter.waypoints, which requestListener set before posting the message
            // that leads here.
            if (!tracksAdapter.isDateComplete()) {
                ongoingView.setVisibility(View.VISIBLE);
            }

            if (netWayPoints.user != null && netWayPoints.user.avatarLarger != null) {
                FrescoManager.load(netWayPoints.user.avatarLarger).into(avatarView);
            }
            if (netWayPoints.user != null) {
               if (netWayPoints.user.isV){
                   findViewById(R.id.im_v).setVisibility(View.VISIBLE);
               }else {
                   findViewById(R.id.im_v).setVisibility(View.INVISIBLE);
               }
            }
            // At 10000 and above, mileage is divided by 10000 and shown with 2, 1 or 0 fraction
            // digits for values under 10, under 100, or larger. For example, 250000 gives 25 and
            // is shown as "25.0". Below 10000 the whole value is shown, and values of 1 or less
            // show 0.
            if (netWayPoints.mileage >= 10000) {
                double sum = netWayPoints.mileage / 10000;
                Logger.e("sum = " + sum);
                NumberFormat nf = NumberFormat.getInstance();
                int digitCount = 2;
                if (sum >= 100) {
                    digitCount = 0;
                } else if (sum >= 10) {
                    digitCount = 1;
                }
                nf.setMaximumFractionDigits(digitCount);
                nf.setMinimumFractionDigits(digitCount);
                String result = nf.format(sum);
                String str = getString(R.string.tv_mileage_w, result);
                ((TextView)headView.findViewById(R.id.tvMileage))
                        .setText(netWayPoints.mileage > 1 ? str + getString(R.string.tv_km) : 0 + getString(R.string.tv_km));
            } else {
                ((TextView)headView.findViewById(R.id.tvMileage)).setText(netWayPoints.mileage > 1 ? (int)netWayPoints.mileage + getString(R.string.tv_km) : 0 + getString(R.string.tv_km));
            }

            TextView tvPoiThreeCount = (TextView)headView.findViewById(R.id.tvPoiThreeCount);
            TextView tvPoiFourCount = (TextView)headView.findViewById(R.id.tvPoiFourCount);
            TextView tvPoifiveCount = (TextView)headView.findViewById(R.id.tvPoifiveCount);
            TextView tvPoisixCount = (TextView)headView.findViewById(R.id.tvPoisixCount);
            LinearLayout tripFourCountLayout = (LinearLayout)headView.findViewById(R.id.rlPoiInfo);
            journalLayout.setVisibility(View.VISIBLE);
            tripFourCountLayout.setVisibility(View.VISIBLE);

            tvPoiThreeCount.setText(String.valueOf(netWayPoints.sightsCount));
            tvPoiFourCount.setText(String.valueOf(netWayPoints.restaurantCount));
            tvPoifiveCount.setText(String.valueOf(netWayPoints.hotelCount));
            tvPoisixCount.setText(String.valueOf(netWayPoints.mallCount));
            setTripConverPlace(netWayPoints);
        }
    }

    public void setTripConverPlace(NetWayPoints netWayPoints) {
        String countryCity = Utility.joinWithBullet(netWayPoints.cities);
        cityView.setText(countryCity);
        // Both an empty result and the literal text "null" hide the country and city row.
        if ("".equals(countryCity) || "null".equals(countryCity)) {
            countryCityLayout.setVisibility(View.GONE);
        } else {
            journalLayout.setVisibility(View.VISIBLE);
            countryCityLayout.setVisibility(View.VISIBLE);
        }
        // One passport item is inflated per entry. A null list hides the container, while an empty
        // list leaves its visibility unchanged.
        List<NetPassport> passports = netWayPoints.netPassport;
        this.passportLayout.removeAllViews();
        if (passports != null) {
            for (int i = 0; i < passports.size(); i++) {
                countryCityLayout.setVisibility(View.VISIBLE);
                passportLayout.setVisibility(View.VISIBLE);
                // This local shadows the field; this.passportLayout is the container the item is
                // added to.
                RelativeLayout passportLayout = (RelativeLayout)this.getLayoutInflater().inflate(R.layout.passport_item, null);
                this.passportLayout.addView(passportLayout);
                SimpleDraweeView passportImage = (SimpleDraweeView)passportLayout.findViewById(R.id.ivPassport);
                NetPassport passport = passports.get(i);
                if (!TextUtils.isEmpty(passport.icon)) {
                    FrescoManager.load(passport.icon).into(passportImage);
                }
            }
        } else {
            this.passportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the track id stored under the third tag key in getView. The whole trip goes to the
     * photo browse screen through a static field, and edits return as requestChangeTracks.
     */
    private OnClickListener photoClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View arg0) {
            VdsAgent.onClick(this, arg0);
            long trackId = (Long)arg0.getTag(tracksAdapter.tagThirdKey);
            BrowseModeActivity.wayPoints = tracksAdapter.waypoints;
            Intent intent = new Intent();
            intent.setClass(activity, BrowseModeActivity.class);
            intent.putExtra("isSinger", false);
            if(offline){
                intent.putExtra("isOffline",true);
            }
            intent.putExtra("privacy", privacy);
            intent.putExtra("tripName",tripName);
            intent.putExtra("tripId", tripId);
            intent.putExtra("trackId", trackId);
            startActivityForResult(intent, requestChangeTracks);
            TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_photo_browse_mode), getString(R.string.talking_data_photo_browse_mode_from_trip));
        }
    };

    /**
     * Tags set in getView hold the track id (first key), its current liked state (third) and its
     * row position (fourth). The liked state picks unlike or like, and the position is folded into
     * the request code.
     */
    private OnClickListener likeClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View arg0) {
            VdsAgent.onClick(this, arg0);
            if (likePending) {
                return;
            }
            if (userCenter.getUserId() == -1) {
                gotoLogin();
                return;
            }
            likePending = true;
            long trackId = (Long)arg0.getTag(tracksAdapter.tagFirstKey);
            boolean isRecommended = (Boolean)arg0.getTag(tracksAdapter.tagThirdKey);
            int position = (Integer)arg0.getTag(tracksAdapter.tagFourthKey);
            if (isRecommended) {
                trackManager.deleteRecommendation(trackId, position + unlikeTrackOffset, requestListener);
                TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_cancel_like));
            } else {
                trackManager.addRecommendation(trackId, position + likeTrackOffset, requestListener);
                TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_about_track), getString(R.string.talking_data_about_track_like));
            }
        }
    };

    /**
     * Requires tracksAdapter.waypoints to be non-null. The record stores the raw JSON, the current
     * time as localModified, and state 0.
     */
    private OffLineTrip buildOfflineTrip() {
        OffLineTrip trip = new OffLineTrip();
        trip.cover = tracksAdapter.waypoints.cover;
        trip.dayCount = tracksAdapter.waypoints.dayCount;
        trip.lastModified = tracksAdapter.waypoints.lastModified;
        trip.mileage = (int)tracksAdapter.waypoints.mileage;
        trip.tripName = tracksAdapter.waypoints.tripName;
        trip.tripId = tripId;
        trip.recommendations = tracksAdapter.waypoints.recommendations;
        trip.dateAdded = tracksAdapter.waypoints.dateAdded;
        trip.trackCount = tracksAdapter.waypoints.trackCount;
        trip.json = rawTripJson;
        trip.localModified = System.currentTimeMillis();
        trip.state = 0;
        return trip;
    }

    /**
     * Showing the ad raises the header's top padding to four times its side padding, for example
     * 10 px sides giving 40 px top. The shade views follow the ad's visibility.
     */
    private void setAdVisible(boolean isVisible) {
        int padding = headView.getPaddingLeft();
        if (isVisible) {
            headView.setPadding(padding, padding * 4, padding, padding);
            adLayout.setVisibility(View.VISIBLE);
            topShadeView.setVisibility(View.VISIBLE);
            bottomShadeView.setVisibility(View.VISIBLE);
        } else {
            headView.setPadding(padding, padding, padding, padding);
            adLayout.setVisibility(View.GONE);
            topShadeView.setVisibility(View.GONE);
            bottomShadeView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the shade and spinner that playTrip checks, which enables playback.
     */
    private void showPlayButton() {
        playView.setVisibility(View.VISIBLE);
        headView.findViewById(R.id.ivShade).setVisibility(View.GONE);
        headView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
    }

    // Results of requests arrive here with the request code in arg1 and the status in arg2
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Success enables sharing and fills the ad, the owner-only edit button, the route
            // image and the header. Only then is the adapter attached and scrolled to
            // scrollPosition. Either outcome hides the progress dialog and the loading view.
            if (msg.arg1 == requestTripInfo) {
                if (msg.arg2 == statusOk) {
                    shareButton.setEnabled(true);
                    if (msg.obj != null) {
                        NetWayPoints wayPoints = (NetWayPoints)msg.obj;
                        // The header layout depends on whether the trip carries an ad. An ad
                        // without an image URL still gets the enlarged padding.
                        if (wayPoints.netAd!=null)
                        {
                            setAdVisible(true);
                            if(!TextUtils.isEmpty(wayPoints.netAd.imageUrl)){
                                 FrescoManager.load(wayPoints.netAd.imageUrl).resize(DisplayUtils.getScreenWidth(BrowseTripActivity.this),Utility.dipToPx(BrowseTripActivity.this,40f)).into(adImageView);
                            }
                        }else {
                            setAdVisible(false);
                        }

                        // The edit button is shown only when the trip's owner is the logged-in
                        // user.
                        if(wayPoints.user != null && wayPoints.user.id == userCenter.getNetId()){
                            editButton.setVisibility(View.VISIBLE);
                        }

                        String wayimg = wayPoints.trackpointsImage;
                        Logger.d("debug", "wayImg url = " + wayimg);
                        // With no route image, the play button appears at once. With one, it
                        // appears only after loading, through the controller callback below.
                        if(wayimg == null || wayimg.equals("null")){
                            Logger.d("debug", "wayImg is null");
                            playView.setVisibility(View.VISIBLE);
                            headView.findViewById(R.id.ivShade).setVisibility(View.GONE);
                            headView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                        }else{
                            if (!TextUtils.isEmpty(wayimg)){
                                // Fresco calls this when the final image is set. Posting to
                                // uiHandler makes showPlayButton run on the UI thread.
                                FrescoManager.load(wayimg).setControllerListener(new BaseControllerListener<Object>() {
                                    @Override
                                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                        super.onFinalImageSet(id, imageInfo, animatable);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showPlayButton();
                                            }
                                        });
                                    }
                                }).resize(DisplayUtils.getScreenWidth(BrowseTripActivity.this), DisplayUtils.getScreenHeight(BrowseTripActivity.this)).into(waypointImage);

                            }
                        }
                        setHeadView(wayPoints);
                        tracksList.setAdapter(tracksAdapter);
                        tracksList.setSelection(scrollPosition);
                    }
                } else {
                    // The dialog appears only for a non-empty prompt, which requestListener
                    // extracts from 400 replies. Pressing OK finishes the activity; other failures
                    // close the loading views silently.
                    String msgText = (String)msg.obj;
                    if (msgText != null && !msgText.isEmpty()) {
                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.OblaRelAlerDialogStyle)
                                .setTitle(R.string.tv_prompt)
                                .setMessage(msgText)
                                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                        dialog.dismiss();
                                        activity.finish();
                                    }
                                })
                                .create();
                        Utility.showDialogWithOblaRelStyle(dialog);
                    }
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loadingView.setVisibility(View.GONE);
            }
            // Refreshes only the cities and passports section from a separate reply.
            if (msg.arg1 == requestCoverPlace && msg.arg2 == statusOk) {
                NetWayPoints netWayPoints = (NetWayPoints)msg.obj;
                setTripConverPlace(netWayPoints);
            }
            // A non-null track reply enables the map area and shows the play button.
            if (msg.arg1 == requestTrack) {
                Logger.e("revice Track");
                if (msg.obj != null) {
                    playView.setVisibility(View.VISIBLE);
                    mapLayout.setEnabled(true);
                }
            }
            // The whole-trip like count is adjusted locally by one instead of being refetched. The
            // label is rewritten only for positive totals.
            if (msg.arg1 == requestLikeTrip && msg.arg2 == statusOk) {
                tracksAdapter.setRecommend(true);
                int recommendations = tracksAdapter.getRecommendations() + 1;
                tracksAdapter.setRecomments(recommendations);
                if (recommendations > 0) {
                    recommendationsView.setText("" + recommendations);
                }
            }
            if (msg.arg1 == requestUnlikeTrip && msg.arg2 == statusOk) {
                tracksAdapter.setRecommend(false);
                int recommendations = tracksAdapter.getRecommendations() - 1;
                tracksAdapter.setRecomments(recommendations);
                if (recommendations > 0) {
                    recommendationsView.setText("" + recommendations);
                }
            }
            // Covers per-track like codes. For example, arg1 50012 updates row 12. likePending is
            // cleared on both success and failure so the next tap is accepted.
            if (msg.arg1 >= likeTrackOffset && msg.arg1 < unlikeTrackOffset) {
                if (msg.arg2 == statusOk) {
                    NetTrack netTrack = tracksAdapter.getTrack(msg.arg1 - likeTrackOffset);
                    netTrack.recommended = true;
                    netTrack.recommendations++;
                    tracksAdapter.notifyDataSetChanged();
                }
                likePending = false;
            }
            // Per-track unlike codes: arg1 100012 updates row 12 and decrements its count.
            if (msg.arg1 >= unlikeTrackOffset) {
                if (msg.arg2 == statusOk) {
                    NetTrack netTrack = tracksAdapter.getTrack(msg.arg1 - unlikeTrackOffset);
                    netTrack.recommended = false;
                    netTrack.recommendations--;
                    tracksAdapter.notifyDataSetChanged();
                }
                likePending = false;
            }
            if (msg.arg1 == requestLastModified && msg.arg2 == statusOk) {
                NetLastModified netLastModified = (NetLastModified)msg.obj;
                if (offlineTrip != null && netLastModified != null) {
                    Logger.d("debug",
                            "netLastModified.lastMofified = " + netLastModified.lastMofified + "; offLineTrip.last = " + offlineTrip.lastModified);
                    if (netLastModified.lastMofified <= offlineTrip.lastModified) {
                        long trivialLastModified = netLastModified.trivial_last_modified;
                        long localModified = offlineTrip.localModified;
                    }
                }
            }
            // On success, the local current trip is finished only when its server id, looked up
            // through NetIdDBManager, equals this trip's id. The progress dialog is dismissed
            // either way.
            if (msg.arg1 == requestEndTrip) {
                if (msg.arg2 == statusOk) {
                    ongoingView.setVisibility(View.GONE);
                    Utility.showToast(activity, R.string.toast_endtrip_succeed);
                    int idx = moreDialog.indexOf(getString(R.string.trip_dialog_end));
                    if (idx != -1) {
                        moreDialog.removeItem(idx);
                    }
                    CurrentTripCenter currentTripCenter = CurrentTripCenter.getInstance(activity);
                    Trip currentTrip = currentTripCenter.loadCurrentTrip();
                    if (currentTrip != null && new NetIdDBManager(activity).getNetId(currentTrip.id, 0) == tripId) {
                        currentTripCenter.finishTrip();
                    }
                }
                progressDialog.dismiss();
            }
            // After a successful delete, the same current-trip check runs and the screen closes.
            // On failure, only the progress dialog is dismissed.
            if (msg.arg1 == requestDeleteTrip) {
                if (msg.arg2 == statusOk) {
                    Utility.showToast(activity, R.string.toast_del_trip_succeed);
                    CurrentTripCenter currentTripCenter = CurrentTripCenter.getInstance(activity);
                    Trip currentTrip = currentTripCenter.loadCurrentTrip();
                    if (currentTrip != null && new NetIdDBManager(activity).getNetId(currentTrip.id, 0) == tripId) {
                        currentTripCenter.finishTrip();
                    }
                    BrowseTripActivity.this.finish();
                }
                progressDialog.dismiss();
            }
            // requestListener has already swapped the adapter's trip for the downloaded one, so
            // this only refreshes the header and rows.
            if (msg.arg1 == requestDownloadTrip) {
                if (msg.arg2 == statusOk) {
                    NetWayPoints waypoints = (NetWayPoints)msg.obj;
                    setHeadView(waypoints);
                    tracksAdapter.notifyDataSetChanged();
                }
                progressDialog.dismiss();
            }
            // Shows the text that requestListener put in obj when a request returned error code 0.
            if (msg.arg1 == messageToast) {
                Utility.showToastMessage(activity, msg.obj.toString());
            }
        }
    };

    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {
        @Override
        public void onReturnValues(String result, int requestCode, int errorCode) {
            // Runs on whatever thread the network manager or the offline loader uses. Nothing here
            // touches views, and every result is handed to uiHandler.
            if (destroyed) return;
            Message message = new Message();
            Logger.d("debug", "requestCode = " + requestCode + "; value = " + result);
            message.arg1 = requestCode;
            if (requestCode == requestTripInfo) {
                if (errorCode == 200) {
                    rawTripJson = result;
                    message.arg2 = statusOk;
                    // Writes the cache only for the first reply after offline mode found no cached
                    // JSON.
                    if (cacheNeeded) {
                        offlineDbManager.updateTracks(tripId, result);
                        cacheNeeded = false;
                    }
                    NetWayPoints netWayPoints = BeanFactory.parseWayPoints(result);
                    tracksAdapter.waypoints = netWayPoints;
                    int count = tracksAdapter.getCount();
                    // Chooses the first track that is either the requested track or the last-read
                    // one, so whichever comes earlier wins. If the same track matches both, the
                    // requested branch runs and no last-read marker is set. The i + 1 accounts for
                    // the header row.
                    for (int i = 0; i < count; i++) {
                        NetTrack netTrack = tracksAdapter.getTrack(i);
                        if (netTrack.id == trackId) {
                            scrollPosition = i + 1;
                            break;
                        } else if (netTrack.id == lastBrowseTrackId) {
                            scrollPosition = i + 1;
                            netTrack.lastTime = true;
                            break;
                        }
                    }

                    // Runs after the loop above, because getTrack marks each day's first track as
                    // a header while it walks the days.
                    tracksAdapter.buildDayLabels();
                    message.obj = netWayPoints;
                } else {
                    message.arg2 = statusError;
                    message.obj = null;
                    // Only a 400 reply carries a prompt text. Other failures leave obj null, so
                    // uiHandler shows no dialog.
                    if (errorCode == 400) {
                        message.obj = Utility.parsePrompt(result);
                    }
                }
                uiHandler.sendMessage(message);
            }
            if (requestCode == requestLikeTrip) {
                message.arg1 = requestLikeTrip;
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                } else {
                    message.arg2 = statusError;
                }
                uiHandler.sendMessage(message);
            }
            if (requestCode == requestUnlikeTrip) {
                message.arg1 = requestUnlikeTrip;
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                } else {
                    message.arg2 = statusError;
                }
                uiHandler.sendMessage(message);
            }

            // Per-track like and unlike replies are recognised by range alone, because every other
            // request code is far below 50000.
            if (requestCode >= likeTrackOffset) {
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                } else {
                    message.arg2 = statusError;
                }
                uiHandler.sendMessage(message);
            }
            // Stores the cache reply without notifying the UI.
            if (requestCode == requestOfflineCache && errorCode == 200) {
                offlineDbManager.updateTracks(tripId, result);
            }
            // The early return means a failed last-modified request sends no message and no
            // network toast.
            if (requestCode == requestLastModified) {
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                    message.obj = BeanFactory.parseLastModified(result);
                    uiHandler.sendMessage(message);
                }
                return;
            }
            if (requestCode == requestCoverPlace) {
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                    message.obj = BeanFactory.parseWayPoints(result);
                } else {
                    message.arg2 = statusError;
                }
                uiHandler.sendMessage(message);
            }

            if (requestCode == requestDeleteTrip) {
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                } else {
                    message.arg2 = statusError;
                }
                uiHandler.sendMessage(message);
            }
            if (requestCode == requestEndTrip) {
                if (errorCode == 200) {
                    message.arg2 = statusOk;
                } else {
                    message.arg2 = statusError;
                }
                uiHandler.sendMessage(message);
            }
            // The offline record is written and the download thread started after the message is
            // sent, on both success and failure. On failure, the trip already held by the adapter
            // is used.
            if (requestCode == requestDownloadTrip) {
                if (errorCode == 200) {
                    rawTripJson = result;
                    NetWayPoints waypoint = BeanFactory.parseWayPoints(rawTripJson);
                    message.arg2 = statusOk;
                    message.obj = waypoint;
                    tracksAdapter.waypoints = waypoint;
                } else {
                    message.arg2 = statusError;
                }
                offlineDbManager.updateTrip(buildOfflineTrip());
                uiHandler.sendMessage(message);
                new DownTripThread(activity, tracksAdapter.waypoints, tripId).start();
            }
            // Error code 0 is treated as a network failure and adds a toast message on top of any
            // request-specific message.
            if (errorCode == 0) {
                Message msg = new Message();
                msg.arg1 = messageToast;
                msg.arg2 = statusError;
                msg.obj = getString(R.string.toast_error_network);
                uiHandler.sendMessage(msg);
            }
        }

        @Override
        public void onStart(int requestCode) {

        }

        @Override
        public void onReturnBytes(byte[] result, int requestCode, int resultCode) {

        }

    };

    /**
     * Presents every track of every day as one flat list. getTrack maps a flat index to its day
     * and track and marks each day's first track as a header. Positions here exclude the list
     * header, so list positions are one higher.
     */
    private class BrowseTripAdpter extends BaseAdapter {

        /**
         * Assigned by requestListener off the UI thread before the adapter is attached. getCount
         * and isDateComplete dereference it without a null check; the other accessors tolerate
         * null.
         */
        public NetWayPoints waypoints;
        public final int tagFirstKey = R.id.tag_first;
        public final int tagSecondKey = R.id.tag_second;
        public final int tagThirdKey = R.id.tag_third;
        public final int tagFourthKey = R.id.tag_fourth;
        /**
         * The alias keys hold the same resource ids as the key fields, so a tag written through an
         * alias is read back through the matching key.
         */
        public final int tagFirstAlias = R.id.tag_first;
        public final int tagSecondAlias = R.id.tag_second;
        public final int tagThirdAlias = R.id.tag_third;
        /**
         * List position of the last day label added. It keeps buildDayLabels from adding the same
         * day twice when called again.
         */
        private int lastDayIndex = -1;
        /**
         * Highest row index drawn so far, or -1 before any row is drawn.
         */
        private int lastVisitedPosition = -1;
        private int screenWidth;
        private ViewHolder holder;
        private int paddingLeft;
        private int paddingRight;
        private int paddingBottom;

        public List<Day> dayLabels = new ArrayList<>();

        private int coverHeight;

        public BrowseTripAdpter() {
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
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
        public int getCount() {
            // The row count comes from the trip's trackCount field, not from summing the day
            // lists.
            return waypoints.trackCount;
        }

        /**
         * The photo takes the full row width and keeps the image's aspect ratio. For example,
         * width 1000 with a 1600×1200 image gives ratio 1.333 and height 750, scaled with FIT_XY.
         * Unknown sizes give a ratio of 0 or NaN (Float.compare treats NaN as equal to NaN) and
         * fall back to a centre-cropped square.
         */
        private void applyPhotoSize(ImageView photoView, int screenWidth, int imageWidth, int imageHeight) {
            float ratio = (imageWidth * 1.0f) / imageHeight;
            if (ratio == 0 || Float.compare(ratio, Float.NaN) == 0) {
                int width = screenWidth;
                int height = screenWidth;
                photoView.getLayoutParams().width = width;
                photoView.getLayoutParams().height = height;
                photoView.setScaleType(ScaleType.CENTER_CROP);
            } else {
                int width = screenWidth;
                int height = (int)(width / ratio);
                photoView.getLayoutParams().width = width;
                photoView.getLayoutParams().height = height;
                photoView.setScaleType(ScaleType.FIT_XY);
            }
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                rowView = inflater.inflate(R.layout.browse_trip_track_item_listview, parent, false);
                holder = new ViewHolder();
                holder.headIcon = (ImageView)rowView.findViewById(R.id.ivHead);
                holder.footerIcon = (ImageView)rowView.findViewById(R.id.ivfooter);
                holder.poiCategoryIcon = (ImageView)rowView.findViewById(R.id.ivPoiCategory);
                holder.photoView = (SimpleDraweeView)rowView.findViewById(R.id.ivPhoto);
                holder.photoLayout = (RelativeLayout)rowView.findViewById(R.id.rlPhoto);
                holder.dateView = (TextView)rowView.findViewById(R.id.tvDate);
                holder.textView = (LinkTextView)rowView.findViewById(R.id.tvText);
                holder.timeView = (TextView)rowView.findViewById(R.id.tvTime);
                holder.locationView = (TextView)rowView.findViewById(R.id.tvLocation);
                holder.likeButton = (TextView)rowView.findViewById(R.id.btnCommend);
                holder.commentButton = (TextView)rowView.findViewById(R.id.btnComment);
                holder.textInfoLayout = (RelativeLayout)rowView.findViewById(R.id.rlTextInfo);
                holder.poiLayout = (LinearLayout)rowView.findViewById(R.id.rlTrackPoi);
                holder.poiNameView = (TextView)rowView.findViewById(R.id.tvPoiName);
                holder.currencyView = (TextView)rowView.findViewById(R.id.tvHotelCurrency);
                holder.photoCoverView = (ImageView)rowView.findViewById(R.id.ivPhotoCover);
                holder.downloadProgress = (ProgressBar)rowView.findViewById(R.id.pbDownloadImg);
                holder.lastTimeView = (ImageView)rowView.findViewById(R.id.ivBrowseTripLastTime);
                holder.likeButton.setOnClickListener(likeClickListener);
                holder.photoView.setOnClickListener(photoClickListener);
                rowView.setTag(holder);
                paddingLeft = holder.textInfoLayout.getPaddingLeft();
                paddingRight = holder.textInfoLayout.getPaddingRight();
                paddingBottom = holder.textInfoLayout.getPaddingBottom();
                // Paddings and the cover height are captured from the first inflated row and
                // reused for every row after it.
                coverHeight = holder.photoCoverView.getBackground().getIntrinsicHeight();
            } else {
                holder = (ViewHolder)rowView.getTag();
            }

            // Rows are recycled, so every view state is reset or rewritten below.
            holder.downloadProgress.setProgress(0);
            NetTrack netTrack = getTrack(position);
            // 填充time日期
            if (netTrack.isHeader) {
                holder.headIcon.setVisibility(View.VISIBLE);
                holder.dateView.setVisibility(View.VISIBLE);
                String dateStr = netTrack.localTime.split(" ")[0];
                String[] date = dateStr.split("-");
                int year = nowTime.year;
                String dateString;
                if (Integer.parseInt(date[0]) == year) {
                    dateString = getString(R.string.browse_date_begin, netTrack.day, date[1], date[2]);
                } else {
                    dateString = getString(R.string.browse_date_begin_by_year, netTrack.day, date[0], date[1], date[2]);
                }
                holder.dateView.setText(dateString);
            } else {
                holder.headIcon.setVisibility(View.GONE);
                holder.dateView.setVisibility(View.GONE);
            }
            // 填充点赞数量
            if (netTrack.recommendations > 0) {
                holder.likeButton.setText(String.valueOf(netTrack.recommendations));
            } else {
                holder.likeButton.setText("");
            }

            if (netTrack.recommended) {
                holder.likeButton.setBackgroundResource(R.drawable.float_commend_highlight);
            } else {
                holder.likeButton.setBackgroundResource(R.drawable.float_commend);
            }
            // Writes the like button's tags: the count under the second key, the id under the
            // first, the liked flag under the third and the row under the fourth.
            // likeClickListener reads them back.
            holder.likeButton.setTag(tagSecondAlias, netTrack.recommendations);
            holder.likeButton.setTag(tagFirstAlias, netTrack.id);
            holder.likeButton.setTag(tagThirdAlias, netTrack.recommended);
            holder.likeButton.setTag(tagFourthKey, position);
            holder.textInfoLayout.setTag(position);
            holder.commentButton.setTag(position);
            if (netTrack.comments > 0) {
                holder.commentButton.setText(String.valueOf(netTrack.comments));
            } else {
                holder.commentButton.setText("");
            }
            // Only the last row hides its footer icon.
            if (position + 1 == getCount()) {
                holder.footerIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.footerIcon.setVisibility(View.VISIBLE);
            }
            holder.photoView.setTag(tagThirdAlias, netTrack.id);
            holder.photoView.setTag(tagFirstAlias, netTrack.photo);

            if(!offline){
                if(!TextUtils.isEmpty(netTrack.photo)&&!netTrack.photo.equals("null")){
                    // With a photo, the text block's top padding becomes paddingBottom −
                    // coverHeight, which may be negative, so the text overlaps the photo's cover
                    // strip.
                    holder.textInfoLayout.setPadding(paddingLeft, paddingBottom - coverHeight, paddingRight, paddingBottom);
                    holder.photoLayout.setVisibility(View.VISIBLE);
                    int padding = rowView.getPaddingLeft() + rowView.getPaddingRight();
                    int width = screenWidth - padding;
                    applyPhotoSize(holder.photoView, width, netTrack.photoWidth, netTrack.photoHeight);
                    if (!TextUtils.isEmpty(netTrack.photo)){
                        FrescoManager.load(netTrack.photo).resize(holder.photoView.getLayoutParams().width,holder.photoView.getLayoutParams().height).setProgressive(true).into(holder.photoView);
                    }
                }else{
                    holder.textInfoLayout.setPadding(paddingLeft, paddingBottom, paddingRight, paddingBottom);
                    holder.photoLayout.setVisibility(View.GONE);
                }
            } else {
                // Offline rows read the photo from the trip's download folder and never from the
                // network.
                if (netTrack.photo == null || netTrack.photo.isEmpty() || netTrack.photo.equals("null")) {
                    holder.textInfoLayout.setPadding(paddingLeft, paddingBottom, paddingRight, paddingBottom);
                    holder.photoLayout.setVisibility(View.GONE);
                } else {
                    holder.textInfoLayout.setPadding(paddingLeft, paddingBottom - coverHeight, paddingRight, paddingBottom);
                    holder.photoLayout.setVisibility(View.VISIBLE);

                    holder.photoView.setTag(tagSecondAlias, true);
                    // The file name is the MD5 of the photo URL. If the file has not been
                    // downloaded yet, the photo area stays visible but nothing new is loaded into
                    // it.
                    File photoFile = new File(PathUtility.getOffTripDir(tripId + ""), Utility.md5(netTrack.photo));
                    if (photoFile.exists()) {
                        String path = photoFile.getAbsolutePath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes only the bounds to get the image size without loading pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        int padding = rowView.getPaddingLeft() + rowView.getPaddingRight();
                        int width = screenWidth - padding;
                        applyPhotoSize(holder.photoView, width, options.outWidth, options.outHeight);
                        FrescoManager.loadFile(path).resize(holder.photoView.getLayoutParams().width,holder.photoView.getLayoutParams().height).setProgressive(true).into(holder.photoView);
                    }
                }
            }
            holder.textView.setMovementMethod(LinkTextView.LocalLinkMovementMethod.getInstance());
            // 填充文字
            if (netTrack.text == null || netTrack.text.isEmpty()) {
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.textView.setVisibility(View.VISIBLE);
                String strContent = netTrack.text;
                holder.textView.setText(Utility.linkifyOblaRelUrls(strContent, BrowseTripActivity.this));
            }
            // 填充time
            String timeStr = netTrack.localTime.substring(5).replaceAll("-", ".");
            // 修改时间格式
            timeStr = timeStr.substring(0, timeStr.lastIndexOf(":"));
            holder.timeView.setText(timeStr);
            // 填充地点
            String locationString = Utility.buildAddress(getApplicationContext(), netTrack.country, netTrack.province,
                    netTrack.city);
            NetPoi netPoi = netTrack.netpoi;
            holder.poiLayout.setTag(position);
            holder.currencyView.setVisibility(View.GONE);
            // The name's weight is reset to 0 on every bind; only rows with a fee set it back to
            // 1.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.poiNameView.getLayoutParams();
            lp.weight = 0f;

            // A named POI wins over the plain address. Its icon is set only for categories present
            // in the icon map, so an unknown category keeps the recycled icon.
            if (netPoi != null && !netPoi.name.isEmpty()) {
                holder.poiLayout.setVisibility(View.VISIBLE);
                holder.poiNameView.setVisibility(View.VISIBLE);
                holder.poiCategoryIcon.setVisibility(View.VISIBLE);
                holder.poiNameView.setText(netPoi.name);
                holder.locationView.setVisibility(View.GONE);
                if (Category.getPoiIcons().containsKey(netPoi.category)) {
                    VectorUtil.setVectorImage(holder.poiCategoryIcon, Category.getPoiIcons().get(netPoi.category));
                }
                // Only category 10 with a non-empty fee shows the currency box, as currency and
                // fee on two lines.
                if (netPoi.category == 10 && !TextUtils.isEmpty(netPoi.fee)) {
                    holder.currencyView.setVisibility(View.VISIBLE);
                    lp.weight = 1f;
                    holder.currencyView.setText(netPoi.currency + "\n" + netPoi.fee);
                }
            } else if (locationString != null && !locationString.isEmpty() && !locationString.endsWith("null")) {
                holder.poiLayout.setVisibility(View.VISIBLE);
                holder.locationView.setVisibility(View.VISIBLE);
                holder.poiNameView.setVisibility(View.GONE);
                holder.poiCategoryIcon.setVisibility(View.GONE);
                holder.locationView.setText(locationString);
            } else {
                holder.poiLayout.setVisibility(View.GONE);
            }

            // The last-read marker shows on one bind only. The flag is cleared at once, and a
            // refresh one second later redraws the row without it.
            if (netTrack.lastTime) {
                holder.lastTimeView.setVisibility(View.VISIBLE);
                netTrack.lastTime = false;
                holder.lastTimeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tracksAdapter.notifyDataSetChanged();
                    }
                }, 1000);
            } else {
                holder.lastTimeView.setVisibility(View.GONE);
            }
            // Every drawn row is recorded, so reading depth and the stored last track follow the
            // furthest row ever drawn, not the current scroll position.
            recordLastTrack(position, netTrack.id);
            Logger.e("positon:" + position);
            return rowView;
        }

        /**
         * Walks the days, subtracting each day's size until the index falls inside one. With days
         * of 2 and 3 tracks, index 3 skips day one (daySum 2) and returns day two's track 1; index
         * 2 returns day two's track 0, marked as a header. The day number is stored on the track
         * as a side effect. Negative or out-of-range indexes return null.
         */
        public NetTrack getTrack(int position) {
            if (waypoints != null && waypoints.days != null) {
                int len = waypoints.days.size();
                int daySum = 0;
                for (int i = 0; i < len; i++) {
                    NetDay netDay = waypoints.days.get(i);
                    if (netDay.tracks.size() + daySum <= position) {
                        daySum += netDay.tracks.size();
                    } else {
                        if (position - daySum >= 0 && position - daySum < netDay.tracks.size()
                                && position - daySum >= 0) {
                            if (position - daySum == 0) {
                                NetTrack netTrack = netDay.tracks.get(position - daySum);
                                netTrack.isHeader = true;
                                netTrack.day = netDay.day;
                                return netTrack;
                            }
                            NetTrack netTrack = netDay.tracks.get(position - daySum);
                            netTrack.day = netDay.day;
                            netTrack.isHeader = false;
                            return netTrack;
                        } else {
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Swaps each loaded track for the edited copy with the same id and removes that entry from
         * the map, so each edit replaces at most one track. The walk stops early once the map is
         * empty. The map passed in is emptied in the process, and count is only logged.
         */
        public void refreshData(HashMap<Long,NetTrack> changedTracks) {
            if (waypoints != null) {
                int len = waypoints.days.size();
                int count = 0;
                for (int i = 0; i < len; i++) {
                    NetDay netDay = waypoints.days.get(i);
                    int daySize = netDay.tracks.size();
                    for (int j = 0; j < daySize; j++) {
                        Iterator<NetTrack> iterator = changedTracks.values().iterator();
                        if (!iterator.hasNext()) {
                            Logger.d("debug", "count      ---------- " + count);
                            return;
                        }
                        NetTrack netTrack = netDay.tracks.get(j);
                        while (iterator.hasNext()) {
                            NetTrack track = iterator.next();
                            count++;
                            if (track.id == netTrack.id) {
                                netDay.tracks.set(j, track);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Adds one label per day header, using list positions (index + 1) and the year-less date
         * format. lastDayIndex keeps labels ascending and prevents repeats when called again for
         * the same data.
         */
        public void buildDayLabels() {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                NetTrack netTrack = getTrack(i);
                if (netTrack.isHeader) {
                    String dateStr = netTrack.localTime.split(" ")[0];
                    String[] date = dateStr.split("-");
                    String label = getString(R.string.browse_date_begin, netTrack.day, date[1], date[2]);
                    int dayPosition = i + 1;
                    if (dayPosition > lastDayIndex) {
                        Day day = new Day();
                        day.label = label;
                        day.position = dayPosition;
                        dayLabels.add(day);
                        lastDayIndex = dayPosition;
                    }
                }
            }
        }

        /**
         * Only moves forward, so scrolling back never lowers the recorded depth. It also updates
         * the activity's lastBrowseTrackId.
         */
        public void recordLastTrack(int position, long trackId) {
            if (position > lastVisitedPosition) {
                lastVisitedPosition = position;
                lastBrowseTrackId = trackId;
            }
        }

        /**
         * Maps "nothing drawn yet" to 0, so the depth statistic becomes 0.
         */
        public int getLastVisited() {
            return lastVisitedPosition == -1 ? 0 : lastVisitedPosition;
        }

        /**
         * Any dateComplete other than -1 counts as complete. The ongoing broadcast sets it to 1.
         */
        public boolean isDateComplete() {
            return waypoints.dateComplete != -1;
        }

        public String getAvatarUrl() {
            return waypoints != null && waypoints.user != null ? waypoints.user.avatarNorm : null;
        }

        public void setRecommend(boolean flag) {
            if (waypoints != null) {
                waypoints.recommended = flag;
            }
        }

        public int getRecommendations() {
            return waypoints != null ? waypoints.recommendations : 0;
        }

        public void setRecomments(int recommendations) {
            if (waypoints != null) {
                waypoints.recommendations = recommendations;
            }
        }

        /**
         * Returns the list position of the track, including the header offset, or -1 if the track
         * is not found or no trip is loaded.
         */
        public int findTrackPosition(long trackId) {
            if (waypoints != null && waypoints.days != null) {
                int start = 0;
                int dayCount = waypoints.days.size();
                for (int l = 0; l < dayCount; l++) {
                    NetDay day = waypoints.days.get(l);
                    int trackCount = day.tracks.size();
                    for (int i = 0; i < trackCount; i++) {
                        NetTrack track = day.tracks.get(i);
                        if (track.id == trackId) {
                            return start + i + 1;
                        }
                    }
                    start += trackCount;
                }
            }
            return -1;
        }

    }


    /**
     * Only Boolean payloads are taken, as the privacy value for the photo browse screen.
     */
    @Override
    public void onDataChanged(Class<?> obj, Object data) {
        if (data instanceof Boolean) {
            privacy = (Boolean) data;
        }

    }

    /**
     * In normal mode, playback needs a route image; in skip-load mode, it needs the local current
     * trip to have tracks. Otherwise a "nothing to play" dialog appears, built once and reused.
     */
    private void onPlayClicked() {
        if (!skipLoad) {
            String wayImg = tracksAdapter.waypoints.trackpointsImage;
            int wayPoints = tracksAdapter.waypoints.waypoints;
            Logger.d("debug", "wayimg url = " + wayImg);
            if(!TextUtils.isEmpty(wayImg)&&!wayImg.equals("null")){
                playTrip();
                if (tracksAdapter.waypoints.user.id == userCenter.getNetId()) {
                    TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_waypoint_preview_trip),
                            getString(R.string.talking_data_browse_trip_play));
                } else {
                    TCAgent.onEvent(BrowseTripActivity.this, getString(R.string.talking_data_about_browse_trip),
                            getString(R.string.talking_data_browse_trip_play));
                }
            }else{
                if (alertDialog==null){
                    alertDialog=new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt).setMessage(getString(R.string.tv_not_have_play_tracks)).setPositiveButton(R.string.btn_got_it,new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            alertDialog.dismiss();
                        }
                    }).create();
                }
                if (!alertDialog.isShowing()) {
                    Utility.showDialogWithOblaRelStyle(alertDialog);
                }
            }

        } else {
            // Without a current trip, the list stays empty and the dialog shows. A null track list
            // from the trip center does nothing at all.
            ArrayList<Track> tracklist = new ArrayList<Track>();
            CurrentTripCenter currentTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
            if (currentTripCenter.loadCurrentTrip() != null) {
                tracklist = (ArrayList<Track>) currentTripCenter.getCurrentTracks();
            }
            if (tracklist != null) {
                if (tracklist.size() == 0) {
                    if (alertDialog==null){
                        alertDialog=new AlertDialog.Builder(this, R.style.OblaRelAlerDialogStyle).setTitle(R.string.tv_prompt).setMessage(getString(R.string.tv_not_have_play_tracks)).setPositiveButton(R.string.btn_got_it,new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                alertDialog.dismiss();
                            }
                        }).create();
                    }
                    if (!alertDialog.isShowing()) {
                        Utility.showDialogWithOblaRelStyle(alertDialog);
                    }
                } else {
                    playTrip();
                }
            }
        }
    }

    /**
     * Label text and list position for one day header, as built by buildDayLabels.
     */
    static class Day {
        public String label;
        public int position;
    }

    /**
     * Cached child views for one track row, stored as the row's tag so recycled rows skip the
     * lookups.
     */
    static class ViewHolder {
        LinkTextView textView;
        TextView timeView;
        TextView locationView;
        TextView poiNameView;
        TextView likeButton;
        TextView commentButton;
        TextView currencyView;
        SimpleDraweeView photoView;
        ImageView photoCoverView;
        RelativeLayout textInfoLayout;
        LinearLayout poiLayout;
        RelativeLayout photoLayout;
        ProgressBar downloadProgress;
        ImageView lastTimeView;
        ImageView headIcon;
        TextView dateView;
        ImageView footerIcon;
        ImageView poiCategoryIcon;
    }

}
