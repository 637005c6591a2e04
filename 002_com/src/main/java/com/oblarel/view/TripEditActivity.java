/*
 * Drives the screen for editing a trip, either the trip being recorded now (isEditTrip false) or
 * an existing trip opened for editing (isEditTrip true). onCreate reads the launching Intent,
 * fetches the UserCenter, CurrentTripCenter and LocationCenter singletons, builds the list header
 * with the map and cover, and asks the server for the trip. onResume then restarts locating,
 * resets the map marker, starts any photo import and rebuilds the header, track list and map
 * overlays from CurrentTripCenter. Most methods re-read currentTrip from CurrentTripCenter rather
 * than trusting the field, and the "application" SharedPreferences hold state across runs. Results
 * from child screens come back through onActivityResult and network replies through netListener.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.bean.PhotoPoi;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.gallery.Image;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.map.OverlayTrack;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.service.MakePhotoService;
import com.oblarel.service.StrackService;
import com.oblarel.service.SyncService;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.socialshare.BigDataHolderStrongReference;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.oblarel.view.customview.ControllableProgressBar;
import com.oblarel.view.customview.PinnedSectionListView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑游记页面
 * @see GoogleMapBaseActivity
 */
public class TripEditActivity extends GoogleMapBaseActivity {

    /**
     * Static way-point data for the trip. It is read only in edit mode when the screen was opened
     * from browsing, and findNetTrack walks its days in list order.
     */
    public static NetWayPoints sharedWayPoints;

    CurrentTripCenter currentTripCenter;
    Trip currentTrip;
    private NetUser currentUser;
    NetIdDBManager netIdDbManager;
    OverlayTrack trackOverlay;
    LocationCenter locationCenter;
    GeoPoint currentGeoPoint;
    private GeoPoint destinationPoint;
    private OverlayMarkLocation locationMarker;
    private ArrayList<OverlayMarkLocation> locationMarkers;
    private UserCenter userCenter;
    PopDialog optionsPopDialog;
    PopDialog basicPopDialog;
    AlertDialog exitDialog;
    AlertDialog confirmDialog;
    AlertDialog noticeDialog;
    AlertDialog discardDialog;
    AlertDialog photoTipDialog;
    AlertDialog pendingDialog;
    ProgressDialog progressDialog;
    RelativeLayout locateLayout;
    private ImageView locateButton;
    private ImageView recordButton;
    TextView statusText;
    AlertDialog loadingDialog;
    RelativeLayout guideLayout;
    SharedPreferences prefs;
    /**
     * Point id read in markTrackOrder from the "poi_id" preference plus the trip's local id, or -1
     * when that key is absent.
     */
    private long currentPoiId;
    /**
     * Track being edited before a request-20 result arrives. onActivityResult compares it with the
     * saved track and then sets it back to null.
     */
    Track pendingTrack;
    ArrayList<PhotoPoi> poiPhotos;
    private Image coverImage;
    private boolean editFromBrowse;
    SimpleDraweeView coverView;
    private ImageView modeIcon;
    private RelativeLayout titleBar;
    ArrayList<ChosePhotoActivity.PhotoInfo> chosenPhotos;
    TripEditActivity$PhotoReadyReceiver photoReadyReceiver;
    private ImageButton morePhotosButton;
    /**
     * Trip id from the "trip_id" extra, or 0 when the extra is missing.
     */
    long tripId;
    /**
     * Set together with coverPath from the request-45 cover result.
     */
    String pendingCoverPath;
    String coverPath;
    /**
     * Cover chosen in this session. In edit mode onResume prefers it over the stored cover, and
     * finishEditing returns it when it differs from coverUrl.
     */
    private String newCoverPath;
    private ImageView settingsButton;
    private boolean stravaPrompt;
    /** 是否离线分享 */
    boolean shareNoNetwork;
    /** 是否非 wifi 下分享 */
    boolean shareNoWifi;
    /**
     * List adapter. refreshTripView replaces its public tracks list and then notifies it.
     */
    TripEditActivity$TripEditBrowseTripAdpter tripAdapter;
    List<Track> tracks;
    private String avatarUrl;
    private String coverUrl;
    Animation spinAnimation;
    Animation slideAnimation;
    private boolean showEndGuide;
    /**
     * Number of tracks not yet synced, taken from CurrentTripCenter in refreshTripView. A value
     * above zero starts SyncService.
     */
    int pendingTrackCount;
    boolean isSyncing;
    private Intent syncIntent;
    /**
     * Id of the track returned by the add-way-point screen. markTrackOrder selects its row, and
     * refreshTripView resets it to -1 so the selection is applied only once.
     */
    private long trackId;
    boolean isEditTrip;
    Time currentTime;
    int photoTotal;
    /**
     * Recording mode. refreshTripView maps 0 to the GPS icon, 1 to the riding icon and 2 to the
     * drive icon.
     */
    private int trackingMode;
    private ImageButton backButton;
    ControllableProgressBar syncProgressBar;
    private ImageButton doneButton;
    private ImageView playButton;
    private ImageView deleteButton;
    private ImageView photoButton;
    LinearLayout bottomActions;
    ImageView endTripButton;
    Activity activity;
    RelativeLayout titleEditLayout;
    private RelativeLayout locatingLayout;
    EditText tripNameEdit;
    TextView tripNameText;
    private SimpleDraweeView avatarView;
    private TextView dateText;
    PinnedSectionListView trackList;
    private View headerView;
    LinearLayout loadingLayout;
    private MapController mapController;
    List<Overlay> mapOverlays;
    MapView mapView;
    private Bitmap markerBitmap;
    private int defaultZoom = 16;
    /**
     * Not changed anywhere in the methods here.
     */
    int pendingPhotoCount = 0;
    /**
     * List position of the selected track counted with the header row, so track i sits at i + 1.
     * The value -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    boolean editingTitle = false;
    boolean followLocation = true;
    /**
     * Starts true. The edit path that sets the adapter directly clears it, so onResume refreshes
     * the view only while it is false or when not editing.
     */
    boolean tripLoaded = true;
    String imageSuffix = ".jpg";
    Handler handler = new Handler();
    /**
     * Set when loadPhotoGallery starts an import. While true it blocks a second import and the
     * refresh in onResume.
     */
    boolean galleryLoading = false;
    List<Track> cachedTracks = new ArrayList<Track>();
    /**
     * Privacy flag returned by the settings screen (request 111) and passed back to that screen in
     * edit mode.
     */
    int tripPrivacy = 0;
    boolean autoLoad = true;

    View.OnClickListener clickListener = new TripEditActivity$24(this);

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * messages from syncTrackToNet's worker thread, such as arg1 41, are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new TripEditActivity$32(this);

    /**
     * Registered only in recording mode, in registerReceivers, for location and track updates.
     */
    private BroadcastReceiver locationReceiver = new TripEditActivity$34(this);

    /**
     * 监听同步事件
     */
    private BroadcastReceiver syncReceiver = new TripEditActivity$35(this);

    /**
     * Shared callback for server calls, which are told apart by the tag each call passes: 999 for
     * requestTrip, 21 for updateTrip, and the track count plus 1000 for addTrack.
     */
    HttpTask.EventListener netListener = new TripEditActivity$36(this);

    private TextWatcher titleWatcher = new TripEditActivity$37(this);

    /**
     * Runs only on the edit path opened from browsing with sharedWayPoints present. An AsyncTask
     * instance can be executed only once.
     */
    AsyncTask<Void, Void, Void> browseLoadTask = new TripEditActivity$38(this);

    /**
     * Static forms of loadDefaultCover and markTrackOrder on the given activity.
     */
    static void loadDefaultCoverOf(TripEditActivity activity, SimpleDraweeView view) {
        activity.loadDefaultCover(view);
    }

    static List markTrackOrderOf(TripEditActivity activity, List list) {
        return activity.markTrackOrder(list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_edit_activity);
        activity = this;

        // Order matters: the extras supply currentTrip, which initData reads for coverUrl, and
        // isEditTrip, poiPhotos and coverImage, which initViews needs. bindListeners must come
        // last because it uses the views that initViews finds.
        readIntentExtras();
        initData();
        initViews();
        bindListeners();
    }

    /**
     * 读取 Intent 数据
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no Intent, every extra-based field keeps its default: isEditTrip is false, tripId
        // is 0 and the lists are null.
        if (intent != null) {
            isEditTrip = intent.getBooleanExtra("isEditTrip", false);

            poiPhotos = intent.getParcelableArrayListExtra("poi_images");
            coverImage = (Image) intent.getParcelableExtra("image");
            editFromBrowse = intent.getBooleanExtra("editTrip_form_browse", false);
            currentTrip = (Trip) intent.getParcelableExtra("current_trip");
            // Large photo selections travel through the BigDataHolderStrongReference singleton
            // under "exchange_data" instead of the Intent. The entry is cleared right after
            // reading so the holder stops referencing the list.
            if (intent.getBooleanExtra("exchange_data", false)) {
                chosenPhotos = (ArrayList<ChosePhotoActivity.PhotoInfo>) BigDataHolderStrongReference.getInstance()
                        .get("exchange_data");
                BigDataHolderStrongReference.getInstance().clear("exchange_data");
            } else {
                chosenPhotos = intent.getParcelableArrayListExtra("data");
            }

            tripId = intent.getLongExtra("trip_id", 0);
        }
    }

    private void initData() {
        userCenter = UserCenter.getInstance(TripEditActivity.this);
        netIdDbManager = new NetIdDBManager(TripEditActivity.this);
        // toNetUser can give null, and avatarUrl then stays null, so initHeaderView skips loading
        // the avatar.
        currentUser = userCenter.toNetUser();
        if (currentUser != null) {
            avatarUrl = currentUser.avatarNorm;
        }
        // This is still the trip from the Intent. initViews later replaces currentTrip with the
        // one held by CurrentTripCenter.
        if (currentTrip != null) {
            coverUrl = currentTrip.cover;
        }

        currentTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        locationCenter = LocationCenter.getInstance(getApplicationContext());
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_back);
        trackList = (PinnedSectionListView) findViewById(R.id.lv_tripedit);
        doneButton = (ImageButton) findViewById(R.id.ib_done);
        playButton = (ImageView) findViewById(R.id.ib_play);
        deleteButton = (ImageView) findViewById(R.id.ib_more);
        bottomActions = (LinearLayout) findViewById(R.id.ll_edit_bottom);
        endTripButton = (ImageView) findViewById(R.id.ib_end_trip);
        photoButton = (ImageView) findViewById(R.id.ib_photo_tip);
        syncProgressBar = (ControllableProgressBar) findViewById(R.id.cpb_sync);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_trip_loading);
        locateLayout = (RelativeLayout) findViewById(R.id.ll_locate);
        locateButton = (ImageView) findViewById(R.id.ib_locate);
        recordButton = (ImageView) findViewById(R.id.tv_status);
        guideLayout = (RelativeLayout) findViewById(R.id.ll_guide);
        settingsButton = (ImageView) findViewById(R.id.ib_setting);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        // The title bar background starts fully transparent (alpha 0 out of 255), and the list is
        // handed the bar.
        titleBar.getBackground().setAlpha(0);
        trackList.setTitleView(titleBar);

        progressDialog = new ProgressDialog(activity);
        // Decoded once here and reused by every location marker that onResume creates.
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loc_current_loc);

        // Must run before addHeaderView below, and it also sets locatingLayout, which the edit
        // branch hides.
        initHeaderView();
        currentTime = new Time();
        currentTime.setToNow();

        tripAdapter = new TripEditActivity$TripEditBrowseTripAdpter(this);
        // The header is added before any setAdapter call, as older ListView versions require.
        trackList.addHeaderView(headerView);
        prefs = getSharedPreferences("application", Context.MODE_PRIVATE);
        // The first-edit hint shows 2000 ms after opening, only when "frist_edit_trip" is true and
        // a live trip is being recorded.
        if (prefs.getBoolean("frist_edit_trip", false) && !isEditTrip) {
            new Handler().postDelayed(new TripEditActivity$1(this), 2000);
        }
        showEndGuide = prefs.getBoolean("trip_end_guide", true);

        // Edit mode hides the locating banner, the end-trip button and the sync bar, and takes the
        // trip from getEditTrip instead of the Intent.
        if (isEditTrip) {
            locatingLayout.setVisibility(View.GONE);
            endTripButton.setVisibility(View.GONE);
            syncProgressBar.setVisibility(View.GONE);
            currentTrip = currentTripCenter.getEditTrip();

            // With browse data, the loading layout stays up while browseLoadTask runs and the
            // adapter is not set here. Otherwise the adapter is set now and tripLoaded is cleared
            // so onResume fills the list.
            if (sharedWayPoints != null && editFromBrowse) {
                loadingLayout.setVisibility(View.VISIBLE);
                browseLoadTask.execute();
            } else {
                loadingLayout.setVisibility(View.GONE);
                trackList.setAdapter(tripAdapter);
                tripLoaded = false;
            }
            NetTripManager netTripManager = new NetTripManager(TripEditActivity.this);
            // Dereferences currentTrip.netId, so edit mode requires CurrentTripCenter to hold an
            // edit trip. The reply reaches netListener with tag 999.
            netTripManager.requestTrip(currentTrip.netId, 999, netListener);
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
            trackList.setAdapter(tripAdapter);
            loadingLayout.setVisibility(View.GONE);

            // The mode read from StrackService is then replaced by the "mode" preference in
            // loadPreferences on the next line.
            trackingMode = StrackService.getMode();
            isSyncing = SyncService.isSyncing();
            loadPreferences();
            // Receivers are registered only in this branch, which matches the unregistering in
            // onDestroy.
            registerReceivers();

            spinAnimation = AnimationUtils.loadAnimation(activity, R.anim.spin_trip_sync);
            spinAnimation.setInterpolator(new LinearInterpolator());
            if (isSyncing) {
                syncProgressBar.startIndeterminate();
            }

            NetTripManager netTripManager = new NetTripManager(TripEditActivity.this);
            if (currentTrip != null) {
                // The server call needs the server-side id, so the local trip id is mapped through
                // NetIdDBManager first. No request is made when there is no current trip.
                netTripManager.requestTrip(netIdDbManager.getNetId(currentTrip.id, 0), 999, netListener);
            }
        }
        // An image passed in at launch opens TripAddWayPointActivity at once, with the last known
        // location, mode 1 and source 1. Its result comes back as request 20.
        if (coverImage != null) {
            Intent it = ILocationCenter.buildLocationIntent(locationCenter.getLastLocation());
            it.putExtra("trip_name", tripNameEdit.getText().toString());
            it.setClass(activity, TripAddWayPointActivity.class);
            it.putExtra("isEditTrip", isEditTrip);
            it.putExtra("mode", 1);
            it.putExtra("source", 1);
            it.putExtra("uri", coverImage.uri);
            activity.startActivityForResult(it, 20);
        }
    }

    /**
     * Returns true only when the file exists, after loading it resized to the screen size. A
     * missing file leaves the view unchanged and returns false.
     */
    private boolean loadLocalCover(String path, SimpleDraweeView view) {
        boolean found = false;
        if (new File(path).exists()) {
            FrescoManager.fromFile(path)
                    .resize(DisplayUtils.getScreenWidth(getApplicationContext()),
                            DisplayUtils.getScreenHeight(getApplicationContext()))
                    .into(view);
            found = true;
        }
        return found;
    }

    /**
     * The guard tests the coverView field, not the view argument, so nothing is drawn until
     * initHeaderView has set coverView.
     */
    void loadDefaultCover(SimpleDraweeView view) {
        if (coverView != null) {
            FrescoManager.fromResource(R.drawable.ic_trip_cover_default_big)
                    .resize(DisplayUtils.getScreenWidth(getApplicationContext()),
                            DisplayUtils.getScreenHeight(getApplicationContext()))
                    .into(view);
        }
    }

    /**
     * Loads a remote URL or a path through FrescoManager.fromUrl, scaled to the screen size.
     */
    private void loadCover(String coverUrl, SimpleDraweeView coverView) {
        FrescoManager.fromUrl(coverUrl)
                .resize(DisplayUtils.getScreenWidth(getApplicationContext()),
                        DisplayUtils.getScreenHeight(getApplicationContext()))
                .into(coverView);
    }

    /**
     * The header is inflated without a parent and attached later by addHeaderView in initViews.
     * The locating banner stays visible until updateLocation gets a fix.
     */
    private void initHeaderView() {
        headerView = LayoutInflater.from(TripEditActivity.this).inflate(R.layout.trip_edit_way_point_header, null);
        locatingLayout = (RelativeLayout) headerView.findViewById(R.id.rl_locating);
        locatingLayout.setVisibility(View.VISIBLE);
        titleEditLayout = (RelativeLayout) headerView.findViewById(R.id.ll_title_edit);
        tripNameEdit = (EditText) headerView.findViewById(R.id.et_trip_name);
        tripNameText = (TextView) headerView.findViewById(R.id.tv_trip_name);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.simpleDV_avatar);
        dateText = (TextView) headerView.findViewById(R.id.tv_eidt_day_date);
        mapView = (MapView) headerView.findViewById(R.id.mapview);
        mapController = mapView.getController();
        mapView.setBuiltInZoomControls(false);
        mapOverlays = mapView.getOverlays();
        coverView = (SimpleDraweeView) headerView.findViewById(R.id.iv_cover);
        morePhotosButton = (ImageButton) headerView.findViewById(R.id.ib_add_poi_image);
        modeIcon = (ImageView) headerView.findViewById(R.id.iv_track_mode);
        trackList.setHeadView(headerView);

        if (!TextUtils.isEmpty(avatarUrl)) {
            FrescoManager.fromUrl(avatarUrl).into(avatarView);
        }
        // Edit mode shows the server cover URL. Recording mode shows the local cover file, or the
        // default image when there is no trip.
        if (isEditTrip) {
            if (!TextUtils.isEmpty(coverUrl)) {
                loadCover(coverUrl, coverView);
            }
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
            if (currentTrip == null) {
                loadDefaultCover(coverView);
            } else {
                // coverPath is assigned only in the request-45 result handler, after a cover has
                // been picked.
                if (coverPath != null) {
                    loadLocalCover(currentTrip.cover, coverView);
                } else {
                    // The cover path is stored as the view's tag before loading. If the file is
                    // not on disk yet, the default image shows and a "makePhotoEnd" receiver is
                    // registered, which onPause unregisters.
                    if (!"".equals(currentTrip.cover)) {
                        coverView.setTag(currentTrip.cover);
                        // 有图片直接取，没有图片先给缺省图片，收到事件再去取预制的图片文件
                        boolean loaded = loadLocalCover(currentTrip.cover, coverView);
                        if (!loaded) {
                            IntentFilter filter = new IntentFilter("makePhotoEnd");
                            photoReadyReceiver = new TripEditActivity$PhotoReadyReceiver(this);
                            registerReceiver(photoReadyReceiver, filter);
                            loadDefaultCover(coverView);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Locating stops and followLocation is cleared so that no late fix recenters the map while
        // paused.
        locationCenter.stopLocating();
        followLocation = false;

        // Setting the field to null lets onResume register a fresh receiver and keeps a second
        // onPause from unregistering it twice.
        if (photoReadyReceiver != null) {
            unregisterReceiver(photoReadyReceiver);
            photoReadyReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In recording mode the old marker is removed before a new one is added, so the map holds
        // only one location marker after each resume.
        locationCenter.startLocating();
        if (!isEditTrip) {
            locatingLayout.setVisibility(View.VISIBLE);

            if (locationMarker != null) {
                mapOverlays.remove(locationMarker);
            }
            locationMarker = new OverlayMarkLocation(markerBitmap);
            locationMarker.setOffset(0.5f, -0.5f);
            mapOverlays.add(locationMarker);
        }

        // Runs before the check below because it sets galleryLoading when it starts an import,
        // which then skips refreshTripView. Example: in recording mode with no import running, the
        // view refreshes. In edit mode it refreshes only while tripLoaded is false.
        loadPhotoGallery();
        if (!(isEditTrip && tripLoaded) && !galleryLoading) {
            refreshTripView();
        }

        followLocation = true;

        updateEndGuide();

        // In edit mode a cover picked in this session (newCoverPath) wins over the stored cover of
        // the edit trip.
        if (isEditTrip) {
            if (!TextUtils.isEmpty(newCoverPath)) {
                loadCover(newCoverPath, coverView);
            } else {
                Trip trip = currentTripCenter.getEditTrip();
                if (trip != null && !TextUtils.isEmpty(trip.cover)) {
                    loadCover(trip.cover, coverView);
                }
            }
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
            if (currentTrip == null) {
                loadDefaultCover(coverView);
            } else {
                // An empty cover is filled from CurrentTripCenter's cover path. The file is then
                // checked on disk the same way as in initHeaderView.
                if ("".equals(currentTrip.cover)) {
                    currentTrip.cover = currentTripCenter.getCoverPath();
                    coverView.setTag(currentTrip.cover);
                    // 有图片直接取，没有图片先给缺省图片，收到事件再去取预制的图片文件
                    boolean loaded = loadLocalCover(currentTrip.cover, coverView);
                    if (!loaded) {
                        IntentFilter filter = new IntentFilter("makePhotoEnd");
                        photoReadyReceiver = new TripEditActivity$PhotoReadyReceiver(this);
                        registerReceiver(photoReadyReceiver, filter);
                        loadDefaultCover(coverView);
                    }
                }
            }
        }
        coverView.setVisibility(View.VISIBLE);
        // getCoverPhotos is wrapped in try because any exception there would otherwise end
        // onResume. The more-photos button shows only with two or more cover photos: for example,
        // 2 shows it and 1 hides it.
        try {
            if (currentTripCenter.getCoverPhotos().size() > 1) {
                morePhotosButton.setVisibility(View.VISIBLE);
            } else {
                morePhotosButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the end-trip guide at most once. The first time the flag is still true and the list
     * has rows, the guide is shown and "trip_end_guide" is saved as false, so later calls hide it.
     * commit writes synchronously.
     */
    private void updateEndGuide() {
        SharedPreferences prefs = getSharedPreferences("application", Context.MODE_PRIVATE);
        if (prefs.getBoolean("trip_end_guide", true)) {
            if (tripAdapter.getCount() > 0) {
                guideLayout.setVisibility(View.VISIBLE);
                showEndGuide = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("trip_end_guide", false);
                editor.commit();
            } else {
                guideLayout.setVisibility(View.GONE);
            }
        } else {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works only when the Intent brought photos and no import is running. With a current trip it
     * adds up the image counts and starts GalleryAsyncTask. Without one it first asks for trip
     * settings (request 4).
     */
    public void loadPhotoGallery() {
        if (poiPhotos != null && !galleryLoading) {
            currentTrip = currentTripCenter.getCurrentTrip();
            if (currentTrip != null) {
                galleryLoading = true;
                // Example: two entries holding 3 images and no images add 3 to photoTotal. The
                // total is not reset here.
                for (PhotoPoi poi : poiPhotos) {
                    if (poi.images != null && poi.images.size() > 0) {
                        photoTotal += poi.images.size();
                    }
                }
                new TripEditActivity$GalleryAsyncTask(this).execute(new ArrayList[] { poiPhotos });
            } else {
                // The trip sent to the dialog is built from the current map position by
                // buildCurrentTrip. A request-4 result that is cancelled or has trip_state false
                // clears poiPhotos, so this prompt is not shown again.
                Intent it = new Intent(activity, TripSettingDialogActivity.class);
                Trip trip = buildCurrentTrip();
                it.putExtra("current_trip", trip);
                activity.startActivityForResult(it, 4);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Does nothing until LocationCenter has a fix. As used below, the converted array holds
     * longitude at index 0 and latitude at index 1.
     */
    final void updateLocation() {
        Location l = locationCenter.getLastLocation();
        if (l != null) {
            Logger.e("mLocation = " + l);
            double[] ds = LocationUtility.convertLocation(l, getApplicationContext());
            locatingLayout.setVisibility(View.GONE);

            if (locationMarker != null) {
                locationMarker.setCoordinates(ds[1], ds[0], l.getLatitude(), l.getLongitude());
                locationMarker.setAccuracy(l.getAccuracy());
            }

            // Satellite view uses the raw GPS coordinates and the other views use the converted
            // ones. GeoPoint takes microdegrees, so a latitude of 31.2304 becomes 31230400, with
            // the cast cutting off any remaining fraction.
            if (mapView.isSatellite()) {
                currentGeoPoint = new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
            } else {
                currentGeoPoint = new GeoPoint((int) (ds[1] * 1e6), (int) (ds[0] * 1e6));
            }

            // The map recenters and resets to zoom 16 only while followLocation is true. onPause
            // clears it and onResume sets it again.
            if (followLocation) {
                mapController.setCenter(currentGeoPoint);
                mapController.setZoom(defaultZoom);
            }
            mapView.invalidate();
        }

    }

    /**
     * Registers two receivers, one for location and track updates and one for the sync and upload
     * lifecycle. They are registered only from the recording branch of initViews.
     */
    private void registerReceivers() {
        IntentFilter locateFilter = new IntentFilter();
        locateFilter.addAction("action_location_change");
        locateFilter.addAction("track_updata");
        registerReceiver(locationReceiver, locateFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_sync_start");
        intentFilter.addAction("action_upload_end");
        intentFilter.addAction("action_upload_start");
        intentFilter.addAction("action_sync_end");
        intentFilter.addAction("action_trip_end");
        intentFilter.addAction("action_sync_cancel");
        intentFilter.addAction("action_upload_progress");
        registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only recording mode registered the receivers, so only that mode unregisters them and
        // saves the preferences.
        if (!isEditTrip) {
            savePreferences();
            unregisterReceiver(syncReceiver);
            unregisterReceiver(locationReceiver);
        }
    }

    /**
     * Rebuilds the header, list and map from CurrentTripCenter. The sync Intent is built first
     * because both branches may stop or start SyncService with it.
     */
    final void refreshTripView() {
        mapController.setZoom(defaultZoom);
        if (isEditTrip) {
            currentTrip = currentTripCenter.getEditTrip();
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
        }
        Logger.e("currentTrip is null  = " + (currentTrip == null));
        syncIntent = new Intent();
        syncIntent.setClass(getApplicationContext(), SyncService.class);
        syncIntent.setAction("action_sync");

        pendingTrackCount = currentTripCenter.getUnsyncedCount();
        // With no trip, the list is emptied, syncing stops, and the header shows the name saved
        // under "trip_name" with today's date, or the hint when no name is saved.
        if (currentTrip == null) {
            trackOverlay = null;
            tracks = null;
            stopService(syncIntent);
            String tripName = prefs.getString("trip_name", "");
            tripNameText.setText(tripName);
            if (tripName.isEmpty()) {
                tripNameText.setHint(R.string.edit_text_hint);
            }
            tripAdapter.tracks = new ArrayList<Track>();
            tripAdapter.notifyDataSetChanged();
            morePhotosButton.setVisibility(View.GONE);
            dateText.setText(Utility.formatDate(System.currentTimeMillis()));
            mapView.invalidate();
        } else {
            // With a trip, selectedIndex is reset to -1 before markTrackOrder, which can set it to
            // the row of trackId.
            if (tripAdapter.getCount() > 0 && showEndGuide) {
                updateEndGuide();
            }
            if (currentTrip.ended) {
                endTripButton.setVisibility(View.GONE);
            }
            tripNameText.setText(currentTrip.name);
            tripNameText.setHint("");
            dateText.setText(Utility.formatDate(currentTrip.startTime));
            tracks = currentTripCenter.getTracks();
            selectedIndex = -1;

            int size = tracks.size();
            if (size > 0) {
                // Called only for a non-empty list because markTrackOrder reads element 0.
                tracks = markTrackOrder(tracks);
            }
            if (currentTripCenter.getCoverPhotos().size() > 1) {
                morePhotosButton.setVisibility(View.VISIBLE);
            }
            refreshTrackOverlay();

            tripAdapter.tracks = tracks;
            tripAdapter.notifyDataSetChanged();
            // The selection is applied after the adapter has the new list. trackId is then reset
            // so a later refresh does not select the same row again.
            trackList.setSelection(selectedIndex);
            trackId = -1l;

            if (pendingTrackCount > 0) {
                startService(syncIntent);
            }

            // selectedIndex counts the header, so the matching track is tracks.get(selectedIndex -
            // 1). A latitude or longitude of 2000 marks a missing coordinate, and the map is not
            // centered on such a track.
            if (size > 0 && isEditTrip) {
                Track track = null;
                if (selectedIndex == -1) {
                    track = currentTripCenter.getLastTrack();
                } else {
                    track = tracks.get(selectedIndex - 1);
                }
                if (track != null && track.earthLatitude != 2000 && track.earthLongitude != 2000) {
                    currentGeoPoint = LocationUtility.toGeoPoint(track.marsLatitude, track.marsLongitude);
                    mapController.setCenter(currentGeoPoint);
                }
            }
        }
        // Reloads trackingMode from preferences before the icon is chosen. Any mode other than 0,
        // 1 or 2 leaves the previous icon.
        loadPreferences();
        if (!isEditTrip) {
            modeIcon.setVisibility(View.VISIBLE);
            if (trackingMode == 0) {
                modeIcon.setImageResource(R.drawable.modeicon_gps);
            } else if (trackingMode == 2) {
                modeIcon.setImageResource(R.drawable.modeicon_drive);
            } else if (trackingMode == 1) {
                modeIcon.setImageResource(R.drawable.modeicon_riding);
            }
        }
    }

    /**
     * Removes the previous track line and markers before adding new ones, so repeated calls do not
     * stack overlays. postInvalidate may be called from any thread.
     */
    public void refreshTrackOverlay() {
        if (trackOverlay != null) {
            mapOverlays.remove(trackOverlay);
        }
        if (locationMarkers != null) {
            mapOverlays.removeAll(locationMarkers);
        }

        List<Track> trackList = currentTripCenter.getMapTracks();
        if (trackList.size() > 0) {
            trackOverlay = new OverlayTrack();
            // Reads currentTrip.ended, so a current trip must be set whenever getMapTracks returns
            // points. The markers depend on whether the trip has ended.
            locationMarkers = LocationUtility.createMarkers(trackList, currentTrip.ended, getResources(), null);
            trackOverlay.updataLocations(trackList);
            mapOverlays.add(trackOverlay);
            mapOverlays.addAll(locationMarkers);
        }
        mapView.postInvalidate();
    }

    /**
     * 标记每天的第一个足迹及其天数，并记录列表中需要选中的位置
     */
    List<Track> markTrackOrder(List<Track> trackList) {
        List<Track> markedList = new ArrayList<Track>();
        // Every dayIndex is measured from the first track's time.
        long firstTripStartTime = trackList.get(0).time;
        int size = trackList.size();

        currentPoiId = prefs.getLong("poi_id" + currentTrip.id, -1L);
        for (int i = 0; i < size; i++) {
            Track track = trackList.get(i);
            if (i == 0) {
                track.isDayStart = true;
                // The first track always starts day 1. A later track starts a new day only when
                // its date differs from the previous track's. Example: if daysBetween returns 2
                // for a track two days after the first, that track gets dayIndex 3.
                track.dayIndex = Utility.daysBetween(track.time, firstTripStartTime) + 1; // 新增天数标记
            } else {
                track.isDayStart = false;
                Track previousTrack = trackList.get(i - 1);
                if (!Utility.isSameDay(previousTrack.time, track.time)) {
                    track.isDayStart = true;
                    track.dayIndex = Utility.daysBetween(track.time, firstTripStartTime) + 1;
                }
            }

            // Adds one for the header row, so the track at list index 2 gives selectedIndex 3.
            if (track.id == trackId) {
                selectedIndex = i + 1;
            }

            if (currentPoiId != -1l && prefs.getInt("tip_close_count" + currentTrip.id, 1) < 4) {
            }

            track.index = i;
            markedList.add(track);
        }

        return markedList;
    }

    /**
     * Each control gets its own listener object. The title field has a text watcher plus
     * editor-action and key listeners. This must run after initViews has found the views.
     */
    private void bindListeners() {
        backButton.setOnClickListener(new TripEditActivity$2(this));
        syncProgressBar.setOnClickListener(new TripEditActivity$3(this));
        doneButton.setOnClickListener(new TripEditActivity$4(this));
        playButton.setOnClickListener(new TripEditActivity$5(this));
        deleteButton.setOnClickListener(new TripEditActivity$6(this));
        photoButton.setOnClickListener(new TripEditActivity$7(this));
        tripNameText.setOnClickListener(new TripEditActivity$8(this));
        tripNameEdit.addTextChangedListener(titleWatcher);
        tripNameEdit.setOnEditorActionListener(new TripEditActivity$9(this));
        tripNameEdit.setOnKeyListener(new TripEditActivity$10(this));
        trackList.setOnTouchListener(new TripEditActivity$11(this));
        mapView.setOnTouchListener(new TripEditActivity$12(this));
        trackList.setOnItemClickListener(new TripEditActivity$13(this));

        locateButton.setOnClickListener(new TripEditActivity$14(this));
        locateLayout.setOnClickListener(new TripEditActivity$15(this));
        recordButton.setOnClickListener(new TripEditActivity$16(this));
        guideLayout.setOnClickListener(new TripEditActivity$17(this));
        settingsButton.setOnClickListener(new TripEditActivity$18(this));
        morePhotosButton.setOnClickListener(new TripEditActivity$19(this));

    }

    /**
     * A trip that is still open gets the four-item menu. An ended trip, or no trip, gets the basic
     * menu. Both dialogs are built on first use and reused.
     */
    public void showPopMenu() {
        if (isEditTrip) {
            currentTrip = currentTripCenter.getEditTrip();
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
        }
        if (currentTrip != null && !currentTrip.ended) {
            if (optionsPopDialog == null) {
                String[] items = new String[] { getString(R.string.trip_browse_delete_trip),
                        getString(R.string.trip_edit_addphoto), getString(R.string.trip_edit_delete),
                        getString(R.string.share) };
                optionsPopDialog = new PopDialog(activity, null, items);
                optionsPopDialog.setOnItemClick(new TripEditActivity$22(this));
            }
            optionsPopDialog.show();
        } else {
            if (basicPopDialog == null) {
                String[] items = new String[] { getString(R.string.trip_browse_delete_trip),
                        getString(R.string.trip_edit_addphoto) };
                basicPopDialog = new PopDialog(activity, null, items);
                basicPopDialog.setOnItemClick(new TripEditActivity$23(this));
            }
            String tripName = tripNameText.getText().toString();
            // The count check keeps Share from being added twice. Example: the first open with a
            // name grows the menu from 2 to 3 items, and if the name is later cleared,
            // removeItem(2) takes Share off again.
            if (!tripName.isEmpty() && basicPopDialog.getItemCount() == 2 && currentTrip != null) {
                basicPopDialog.addItem(getString(R.string.share));
            }
            if (tripName.isEmpty()) {
                basicPopDialog.removeItem(2);
            }
            basicPopDialog.show();
        }
    }

    /**
     * Edit mode opens BrowseTripActivity with the edit trip's server id. Recording mode opens
     * PreviewTripActivity with the mapped server id, or -1 when there is no trip.
     */
    public void openPreview() {
        Intent intent = new Intent();
        if (isEditTrip) {
            intent.setClass(getApplicationContext(), BrowseTripActivity.class);
            intent.putExtra("tripId", currentTripCenter.getEditTrip().netId);
            intent.putExtra("isFromeTripEdit", true);
        } else {
            intent.setClass(getApplicationContext(), PreviewTripActivity.class);
            intent.putExtra("tripId", currentTrip != null ? netIdDbManager.getNetId(currentTrip.id, 0) : -1l);
            intent.putExtra("isEditTrip", isEditTrip);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_bottom_out);
    }

    /**
     * The Intent carries the last location. Edit mode sends mode 2 with a trip built from the map
     * and the current privacy flag, while recording sends mode 1. The result returns as request
     * 111.
     */
    public void openSettings() {
        Intent intent = LocationCenter.buildLocationIntent(locationCenter.getLastLocation());
        intent.setClass(activity, TripSettingActivity.class);
        if (isEditTrip) {
            intent.putExtra("mode", 2);
            intent.putExtra("current_trip", buildCurrentTrip());
            intent.putExtra("trip_privacy", tripPrivacy);
        } else {
            intent.putExtra("mode", 1);
        }

        startActivityForResult(intent, 111);
    }

    public void saveTripName() {
        String newTripName = tripNameEdit.getText().toString();
        // 标题长度须在 2 到 50 之间
        if (newTripName.length() < 2 || newTripName.length() > 50) {
            Utility.showToast(getApplicationContext(), R.string.trip_edit_title_lenght);
        } else {
            // 用户有可能连续编辑多次然后保存，要判断跟原来没改时候比游记的名字是否相同。
            if (currentTrip != null && !currentTrip.name.equals(newTripName)) {
                currentTrip.name = newTripName;
                currentTrip.modified = true;
                currentTrip.needUpload = true;
                // 编辑已有游记时直接提交到服务器，否则启动同步服务
                if (currentTripCenter.updateTrip(currentTrip)) {
                    if (isEditTrip) {
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }

                        NetTripManager netTripManager = new NetTripManager(activity);
                        netTripManager.updateTrip(currentTrip, 21, netListener);
                    } else {
                        Intent it = new Intent();
                        it.setClass(getApplicationContext(), SyncService.class);
                        it.setAction("action_sync");
                        startService(it);
                    }
                }
            }
            // Runs whenever the length check passes: the keyboard hides and the read-only title
            // replaces the edit field.
            Utility.hideInput(activity);
            tripNameText.setVisibility(View.VISIBLE);
            titleEditLayout.setVisibility(View.GONE);

            if (!newTripName.isEmpty()) {
                tripNameText.setText(newTripName);
                tripNameText.setHint("");
                // With no trip yet, the name is kept under "trip_name", which refreshTripView
                // shows until a trip exists.
                if (currentTrip == null) {
                    SharedPreferences.Editor editor = getSharedPreferences("application",
                            Context.MODE_PRIVATE).edit();
                    editor.putString("trip_name", newTripName);
                    editor.commit();
                }
            } else {
                tripNameText.setText("");
                tripNameText.setHint(R.string.edit_text_hint);
                clearTripName();
            }
            editingTitle = false;
        }
    }

    /**
     * Builds exitDialog on the first call and reuses it, showing it only when it is not already on
     * screen so taps cannot stack copies.
     */
    final void showDiscardDialog() {
        if (exitDialog == null) {
            exitDialog = new OblaRelAlertDialog(activity);
            exitDialog.setTitle(R.string.trip_edit_delete);
            exitDialog.setIcon(0);
            exitDialog.setMessage(getString(R.string.trip_edit_close_hint));
            exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                    new TripEditActivity$25(this));
            exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                    new TripEditActivity$26(this));
        }

        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    /**
     * Same build-once pattern using the discardDialog field, asking before footprints are deleted.
     */
    final void showDeleteTripDialog() {
        if (discardDialog == null) {
            discardDialog = new OblaRelAlertDialog(this);
            discardDialog.setMessage(getString(R.string.trip_delete_footprint_hint));
            discardDialog.setTitle(R.string.trip_browse_tip);
            discardDialog.setIcon(0);
            discardDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                    new TripEditActivity$27(this));
            discardDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                    new TripEditActivity$28(this));
        }
        if (!discardDialog.isShowing()) {
            discardDialog.show();
        }
    }

    /**
     * Same build-once pattern for the yes/no info dialog held in confirmDialog.
     */
    final void showSaveDialog() {
        if (confirmDialog == null) {
            confirmDialog = new OblaRelAlertDialog(activity);
            confirmDialog.setTitle(R.string.trip_osm_info_title);
            confirmDialog.setIcon(0);
            confirmDialog.setMessage(getString(R.string.trip_osm_info_body));
            confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                    new TripEditActivity$29(this));
            confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                    new TripEditActivity$30(this));
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Single-button variant of the same pattern held in noticeDialog.
     */
    final void showNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new OblaRelAlertDialog(activity);
            noticeDialog.setTitle(R.string.trip_osm_info_title);
            noticeDialog.setIcon(0);
            noticeDialog.setMessage(getString(R.string.trip_osm_info_notice));
            noticeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok),
                    new TripEditActivity$31(this));
        }
        if (!noticeDialog.isShowing()) {
            noticeDialog.show();
        }
    }

    /**
     * Packs the title and map position into a new Trip. GeoPoint microdegrees are divided by 1e6,
     * so 31230400 becomes 31.2304.
     */
    public Trip buildCurrentTrip() {
        Trip trip = new Trip();

        trip.name = tripNameText.getText().toString();
        GeoPoint point = currentGeoPoint;
        if (point != null) {
            double currentLat = ((double) point.getLatitudeE6()) / 1e6;
            double currentLon = ((double) point.getLongitudeE6()) / 1e6;
            trip.startLatitude = currentLat;
            trip.startLongitude = currentLon;

            // Without a destination point the end coordinates repeat the start. Without any
            // current point, all four coordinates are set to 2000, the value other methods treat
            // as missing.
            GeoPoint destPoint = destinationPoint;
            if (destPoint != null) {
                double destLat = ((double) destPoint.getLatitudeE6()) / 1e6;
                double destLon = ((double) destPoint.getLongitudeE6()) / 1e6;
                trip.endLatitude = destLat;
                trip.endLongitude = destLon;
            } else {
                trip.endLatitude = currentLat;
                trip.endLongitude = currentLon;
            }
        } else {
            trip.startLatitude = 2000;
            trip.startLongitude = 2000;
            trip.endLatitude = 2000;
            trip.endLongitude = 2000;
        }

        return trip;
    }

    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 45 returns a cover path. It is shown at once and sent to the server with tag 21
        // only when it is non-empty and differs from the old cover.
        if (requestCode == 45 && resultCode == RESULT_OK) {
            newCoverPath = data.getStringExtra("cover");
            String oldCover = currentTrip.cover;
            currentTrip.cover = newCoverPath;
            pendingCoverPath = newCoverPath;
            loadLocalCover(currentTrip.cover, coverView);
            coverPath = currentTrip.cover;
            if (!TextUtils.isEmpty(newCoverPath) && !newCoverPath.equals(oldCover)) {
                NetTripManager manager = new NetTripManager(activity);
                currentTrip.cover = newCoverPath;
                manager.updateTrip(currentTrip, 21, netListener);
            }
        }
        // Only the privacy flag is kept from the settings result.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Trip updateTrip = data.getParcelableExtra("current_trip");
            int currentTripPrivacyFlag = updateTrip.privacy;
            tripPrivacy = currentTripPrivacyFlag;
        }

        if (resultCode != RESULT_CANCELED) {
            // Request 2: a true trip_state starts StrackService in the current mode, and otherwise
            // the mode falls back to 0.
            if (requestCode == 2) {
                boolean stravaFlag = data.getBooleanExtra("trip_state", false);
                if (stravaFlag) {
                    Intent it = new Intent();
                    it.setClass(activity, StrackService.class);
                    it.putExtra("mode", trackingMode);
                    startService(it);
                } else {
                    trackingMode = 0;
                }
            } else if (requestCode == 4) {
                boolean state = data.getBooleanExtra("trip_state", false);
                if (!state) {
                    poiPhotos = null;
                }
            } else if (requestCode == 20) {
                // The track id defaults to -1 and is cast to int for the lookup.
                trackId = data.getLongExtra("track_id", -1l);
                Track track = currentTripCenter.getTrack((int) trackId);
                if (track != null) {
                    NetPoi newPoi = track.netPoi;
                    // Counts as changed only when an existing track (pendingTrack) was edited in
                    // edit mode and its notes, time, latitude or longitude differ from the saved
                    // track.
                    boolean isStateChanged = pendingTrack != null && isEditTrip
                            && !(pendingTrack.notes.equals(track.notes)
                                    && pendingTrack.time == track.time
                                    && pendingTrack.earthLatitude == track.earthLatitude
                                    && track.earthLongitude == pendingTrack.earthLongitude);
                    // oldPoiId is 0 when there was no earlier point. Example: the old point has id
                    // 7 and the new point id 9, so the new id and name are saved under keys
                    // suffixed with the trip id.
                    long oldPoiId = (pendingTrack != null && pendingTrack.netPoi != null) ? pendingTrack.netPoi.netId
                            : 0;
                    if (newPoi != null && (newPoi.netId != oldPoiId || isStateChanged)) {
                        SharedPreferences sp = getSharedPreferences("application", Context.MODE_PRIVATE);
                        sp.edit().putLong("poi_id" + track.tripId, newPoi.netId).commit();
                        sp.edit().putString("poi_name" + track.tripId, newPoi.name).commit();
                    }

                    // Sets the flag that makes finishEditing return RESULT_OK.
                    if (isEditTrip) {
                        Utility.setTripChanged(activity, true);
                    }
                    // The upload tip is only for a newly added track (pendingTrack null) that has
                    // a photo still to upload. Offline with shareNoNetwork shows tag 31. On a
                    // non-Wi-Fi network, a Wi-Fi-only trip with shareNoWifi shows tag 32.
                    if (pendingTrack == null && track != null && !TextUtils.isEmpty(track.photo) && track.needUpload) {
                        if (Utility.isNetworkAvailable(activity)) {
                            boolean isWiFi = Utility.isWifi(activity);
                            // Loads the current trip here, since its syncOnlyWifi flag is read on
                            // the next line.
                            if (currentTrip == null) {
                                currentTrip = currentTripCenter.getCurrentTrip();
                            }
                            if (!isWiFi && currentTrip.syncOnlyWifi && shareNoWifi) {
                                showPhotoTipDialog(32);
                            }
                        } else {
                            if (shareNoNetwork) {
                                showPhotoTipDialog(31);
                            }
                        }
                    }
                }
                // Cleared after every non-cancelled request-20 result, so the next result counts
                // as a new track unless pendingTrack is set again.
                pendingTrack = null;
            }
        } else {
            // A cancelled request 2 resets the mode to 0. A cancelled request 4 drops the imported
            // photos so loadPhotoGallery stops asking.
            if (requestCode == 2) {
                trackingMode = 0;
            } else if (requestCode == 4) {
                poiPhotos = null;
            }
        }
    }

    /**
     * Builds a new dialog on every call. Tag 32 shows the update text and any other tag shows the
     * switch text. The tag and the checkbox go to the OK listener.
     */
    private void showPhotoTipDialog(int closeTag) {
        photoTipDialog = new AlertDialog.Builder(activity).create();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View tipView = inflater.inflate(R.layout.trip_upload_photo_tip_dialog, null);
        TextView tvTip = (TextView) tipView.findViewById(R.id.tv_tip);
        Button okBtn = (Button) tipView.findViewById(R.id.b_ok);
        okBtn.setText(R.string.ok);
        if (closeTag == 32) {
            tvTip.setText(R.string.trip_upload_photo_tip_update);
        } else {
            tvTip.setText(R.string.trip_upload_photo_tip_switch);
        }
        CheckBox cbClose = (CheckBox) tipView.findViewById(R.id.cb_close);
        okBtn.setOnClickListener(new TripEditActivity$33(this, cbClose, closeTag));
        photoTipDialog.show();
        // The custom view is set after show(), once the dialog window exists, so it replaces the
        // default alert content.
        photoTipDialog.setContentView(tipView);
    }

    @Override
    public void onBackPressed() {
        // Back press runs the same exit path as finishEditing.
        finishEditing();
    }

    /**
     * Reads the four values that savePreferences writes, under the same keys. Both prompt flags
     * default to true and the mode to 0.
     */
    private void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("application", Context.MODE_PRIVATE);
        stravaPrompt = prefs.getBoolean("strack_prompt", true);
        trackingMode = prefs.getInt("mode", 0);
        shareNoNetwork = prefs.getBoolean("share_no_network", true);
        shareNoWifi = prefs.getBoolean("share_no_wifi_network", true);
    }

    /**
     * Called only from onDestroy in recording mode, which keeps the mode and prompt flags for the
     * next session.
     */
    private void savePreferences() {
        SharedPreferences prefs = getSharedPreferences("application", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("strack_prompt", stravaPrompt);
        editor.putInt("mode", trackingMode);
        editor.putBoolean("share_no_network", shareNoNetwork);
        editor.putBoolean("share_no_wifi_network", shareNoWifi);
        editor.commit();
    }

    /**
     * Removes the name saved for a trip that does not exist yet and resets the recording mode to
     * 0.
     */
    public void clearTripName() {
        SharedPreferences.Editor editor = getSharedPreferences(
                "application", Context.MODE_PRIVATE).edit();
        editor.remove("trip_name");
        editor.commit();

        trackingMode = 0;
    }

    /**
     * 获得指定 id 的足迹在列表中的位置（含头部），找不到时返回 0
     */
    public int indexOfTrack(int id) {
        // Positions count the header. Example: for track ids [5, 8], id 8 returns 2. A missing id
        // or a null list returns 0, which is the header row.
        if (tracks != null) {
            int size = tracks.size();
            for (int i = 0; i < size; i++) {
                if (tracks.get(i).id == id) {
                    return i + 1;
                }
            }
        }

        return 0;
    }

    /**
     * Reports to the map base that no route is shown.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /**
     * 从 NetWayPoints 信息中根据下标获取 NetTrack 元素，查找顺序和 List 遍历顺序要吻合
     */
    public NetTrack findNetTrack(int realPosition) {

        int preDays = 0;
        // Requires sharedWayPoints to be set. Example: days with 3, 2 and 4 tracks and
        // realPosition 4 fail on day 0 (3 is not above 4), then match on day 1 (3 + 2 = 5) and
        // return that day's track 1. Any position of 9 or more returns null.
        int totalDays = sharedWayPoints.days.size();
        // 逐天累加足迹数，超过当前下标时在该天的 list 中寻找
        for (int j = 0; j < totalDays; j++) {
            NetDay netDay = sharedWayPoints.days.get(j);
            int trackCount = netDay.tracks.size();
            if (preDays + trackCount > realPosition) {
                return netDay.tracks.get(realPosition - preDays);
            } else {
                preDays += trackCount;
            }
        }
        return null;
    }

    public void startBackgroundTask() {
        // Runs TripEditActivity$39 on a new plain thread, off the main thread.
        new Thread(new TripEditActivity$39(this)).start();
    }

    /**
     * Blocks the calling thread with Thread.sleep, about 2 s per round, so it must run off the
     * main thread. The resubmission to MakePhotoService happens on round 5, about 10 s in. The
     * give-up check stops the wait after the 16th sleep, roughly 32 s.
     */
    public void syncTrackToNet(Track track, int trackCount) {
        // 等待照片生成：第 5 次仍未生成时重新提交生成任务，超过 15 次则放弃上传
        boolean success = track.photoMade;
        // success starts from the track's own photoMade, so a finished photo uploads at once
        // without sleeping. Each round re-reads the track from CurrentTripCenter by id. An
        // interrupted sleep skips that round's count increment.
        int count = 0;
        boolean upload;
        while (true) {
            if (success) {
                upload = true;
                break;
            }

            try {
                Thread.sleep(2000);
                count++;
                Logger.e("read_time:" + count);
                if (count == 5) {
                    Intent it = new Intent();
                    it.setClass(getApplicationContext(), MakePhotoService.class);
                    it.setAction("task");
                    it.putExtra("sourcePath", track.photoSource);
                    it.putExtra("sourceType", track.sourceType);
                    it.putExtra("targetPath", track.photo);
                    startService(it);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Track newTrack = currentTripCenter.getTrack(track.id);
            if (newTrack != null) {
                success = newTrack.photoMade;
                Logger.e("sync track  = " + track.toString());
            }
            if (count > 15) {
                upload = false;
                break;
            }
        }

        // Fills city, province and country by reverse geocoding the earth coordinates, unless they
        // hold the 2000 value for a missing point.
        if (track.earthLatitude != 2000 && track.earthLongitude != 2000) {
            com.oblarel.bean.Location l = AMapLocationUtility.reverseGeocode(track.earthLatitude,
                    track.earthLongitude, activity);
            track.city = l.city;
            track.country = l.country;
            track.province = l.province;
        }

        track.tripNetId = currentTrip.netId;
        // The upload tag is the track count plus 1000, for example 1003 for a count of 3. When the
        // wait gives up, arg1 41 is sent to messageHandler instead.
        if (upload) {
            new NetTrackManager(getApplicationContext()).addTrack(track, trackCount + 1000,
                    netListener, "sync_service");
        } else {
            Message message = new Message();
            message.arg1 = 41;
            messageHandler.sendMessage(message);
        }
    }

    final void finishEditing() {
        // Only edit mode reports the cancel event through TCAgent and resets CurrentTripCenter.
        // Recording mode goes straight to finish.
        if (isEditTrip) {
            if (currentTrip != null) {
                TCAgent.onEvent(activity, getString(R.string.trip_cancel_update_trip_tag),
                        getString(R.string.trip_cancel_update_trip_detail_tag));
            } else {
                TCAgent.onEvent(activity, getString(R.string.trip_cancel_save_trip_tag),
                        getString(R.string.trip_cancel_save_trip_detail_tag));
            }
            currentTripCenter.reset();

            // If the changed flag is set, RESULT_OK is returned with an empty Intent. Otherwise a
            // new cover that differs from coverUrl is returned under "cover". With neither, no
            // result is set and the caller gets the default RESULT_CANCELED.
            if (Utility.isTripChanged(activity)) {
                System.out.println("TripEdit back");
                setResult(RESULT_OK, new Intent());
            } else {
                if (!TextUtils.isEmpty(newCoverPath) && !newCoverPath.equals(coverUrl)) {
                    Intent intent = new Intent();
                    intent.putExtra("cover", newCoverPath);
                    setResult(RESULT_OK, intent);
                }
            }
        }
        activity.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
