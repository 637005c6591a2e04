/*
 * Shows one trip either while it is being recorded or, in edit mode, as an existing trip: a header
 * holding the cover, title, avatar, date and an embedded map, above a pinned-section list of the
 * trip's tracks. onCreate reads the intent extras, fetches the shared user, trip and location
 * singletons, builds the views and then binds listeners; every onResume restarts location, re-adds
 * the location marker, reloads the trip from CurrentTripCenter and redraws the cover. The
 * isEditTrip flag splits most methods in two: edit mode works on the center's edit trip and may
 * fill the list through loadTripTask, while recording mode works on the current trip, listens for
 * location, track and sync broadcasts, and saves its prompt flags and mode on destroy. Child
 * screens for cover, settings, way points and trip setup report back through onActivityResult,
 * keyed by request code.
 */
package com.oblarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.oblarel.R;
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
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.map.AMapOverlayTrack;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetDay;
import com.oblarel.net.bean.NetTrack;
import com.oblarel.net.bean.NetUser;
import com.oblarel.net.bean.NetWayPoints;
import com.oblarel.service.MakePhotoService;
import com.oblarel.service.StrackService;
import com.oblarel.service.SyncService;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.BigDataHolder;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.AMapBaseActivity;
import com.oblarel.view.customview.ControllableProgressBar;
import com.oblarel.view.customview.PinnedSectionListView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AMapTripEditActivity extends AMapBaseActivity {
    /**
     * Public and static, so its value outlives any one instance of this screen; initViews runs
     * loadTripTask only when it is non-null and the screen came from browsing, and findTrack walks
     * its days.
     */
    public static NetWayPoints netWayPoints;
    LinearLayout bottomBar;
    private MapController mapController;
    List<Overlay> overlays;
    MapView mapView;
    private Bitmap locationMarkerBitmap;
    CurrentTripCenter currentTripCenter;
    Trip currentTrip;
    private NetUser currentUser;
    NetIdDBManager netIdDbManager;
    AMapOverlayTrack trackOverlay;
    LocationCenter locationCenter;
    GeoPoint centerGeoPoint;
    private GeoPoint lastGeoPoint;
    private AMapOverlayMarkLocation locationMarker;
    private ArrayList<AMapOverlayMarkLocation> markerOverlays;
    private UserCenter userCenter;
    PopDialog tripMenuDialog;
    PopDialog emptyMenuDialog;
    AlertDialog exitDialog;
    AlertDialog saveDialog;
    AlertDialog cancelDialog;
    AlertDialog photoShareDialog;
    AlertDialog infoDialog;
    AlertDialog sharingDialog;
    ProgressDialog progressDialog;
    RelativeLayout endTripLayout;
    boolean isEditTrip;
    Time currentTime;
    int photoCount;
    SharedPreferences preferences;
    private long poiId;
    ArrayList<PhotoPoi> poiImages;
    private Image coverImage;
    private boolean fromBrowse;
    SimpleDraweeView coverView;
    private ImageView modeIcon;
    private RelativeLayout titleBar;
    ArrayList<ChosePhotoActivity.PhotoInfo> photoInfos;
    AMapTripEditActivity$PhotoReadyReceiver photoReadyReceiver;
    private ImageButton multiPhotoButton;
    long tripId;
    String newCoverPath;
    private String lastCoverPath;
    private ImageView topLeftIcon;
    private ImageView topRightIcon;
    TextView statusView;
    AlertDialog promptDialog;
    RelativeLayout endGuideLayout;
    private ImageView addPhotoButton;
    private boolean stackPrompt;
    boolean shareNoNetwork;
    boolean shareNoWifi;
    AMapTripEditActivity$TripEditBrowseTripAdpter tripAdapter;
    List<Track> tracks;
    private String avatarUrl;
    private String coverUrl;
    Animation fadeInAnimation;
    Animation slideAnimation;
    private boolean showEndGuide;
    int uploadCount;
    boolean isSyncing;
    private Intent syncIntent;
    private long selectedTrackId;
    LinearInterpolator linearInterpolator;
    private String newCover;
    private ImageButton backButton;
    ControllableProgressBar progressBar;
    private ImageButton doneButton;
    private ImageView locateButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    LinearLayout headerContainer;
    ImageView coverEditIcon;
    Activity activity;
    RelativeLayout titleEditLayout;
    private RelativeLayout headerLocationLayout;
    EditText titleEdit;
    TextView titleView;
    private SimpleDraweeView avatarView;
    private TextView dateView;
    PinnedSectionListView listView;
    private View headerView;
    /**
     * Zoom level applied by both updateLocation and refreshTrip.
     */
    int zoomLevel = 16;
    private int tripMode = 0;
    List<Track> trackList = new ArrayList<>();
    /**
     * Starts true, is cleared in onPause and set again at the end of onResume; updateLocation only
     * recenters and zooms the map while it is true.
     */
    boolean isResumed = true;
    int selectedIndexValue = 0;
    /**
     * List position of the selected track, counting the header row as position 0, so the track at
     * index i sits at i + 1; -1 means no selection.
     */
    private int selectedPosition = -1;
    boolean editingTitle = false;
    /**
     * In edit mode this stays true while loadTripTask is filling the list; onResume only calls
     * refreshTrip in edit mode once it is false.
     */
    boolean needsLoad = true;
    String photoSuffix = ".jpg";
    Handler handler = new Handler();
    /**
     * Set when GalleryAsyncTask starts, so loadGalleryPhotos cannot start a second task and
     * onResume skips refreshTrip meanwhile.
     */
    boolean galleryLoading = false;
    /**
     * Filled from the settings result (request 111) and passed back to TripSettingActivity in edit
     * mode.
     */
    int tripPrivacy = 0;
    boolean autoLocateFlag = true;
    View.OnClickListener clickListener = new AMapTripEditActivity$24(this);
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new AMapTripEditActivity$32(this);
    private BroadcastReceiver trackReceiver = new AMapTripEditActivity$34(this);
    private BroadcastReceiver syncReceiver = new AMapTripEditActivity$35(this);
    /**
     * Receives the replies of every trip and track request made here, told apart by request code:
     * 999 for loading the trip, 21 for trip updates, and the sync code plus 1000 for added tracks.
     */
    HttpTask.EventListener netListener = new AMapTripEditActivity$36(this);
    private TextWatcher titleWatcher = new AMapTripEditActivity$37(this);
    /**
     * An AsyncTask instance can be executed only once, and initViews is the only place that starts
     * it.
     */
    AsyncTask<Void, Void, Void> loadTripTask = new AMapTripEditActivity$38(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the calls below matters: extras must be read before initServices reads the
        // trip's cover, initServices must run before initViews because initHeader uses avatarUrl,
        // coverUrl and currentTripCenter, and bindListeners needs the views that initViews finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_trip_edit_activity);
        activity = this;
        readIntentExtras();
        initServices();
        initViews();
        bindListeners();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent every field keeps its default, so isEditTrip is false and the screen runs
        // in recording mode.
        if (null != intent) {
            isEditTrip = intent.getBooleanExtra("isEditTrip", false);
            poiImages = intent.getParcelableArrayListExtra("poi_images");
            coverImage = intent.getParcelableExtra("image");
            fromBrowse = intent.getBooleanExtra("editTrip_form_browse", false);
            // initViews later replaces currentTrip with the center's edit or current trip, so the
            // trip from the intent only supplies coverUrl in initServices.
            currentTrip = intent.getParcelableExtra("current_trip");
            // When the flag is set the photo list is read from BigDataHolder under "exchange_data"
            // rather than from the intent's "data" extra.
            if (intent.getBooleanExtra("exchange_data", false)) {
                photoInfos = (ArrayList<ChosePhotoActivity.PhotoInfo>) BigDataHolder.getInstance().get("exchange_data");
            } else {
                photoInfos = intent.getParcelableArrayListExtra("data");
            }
            // Defaults to 0 when the extra is absent.
            tripId = intent.getLongExtra("trip_id", 0);
        }
    }

    private void initServices() {
        userCenter = UserCenter.getInstance(this);
        netIdDbManager = new NetIdDBManager(this);
        currentUser = userCenter.toNetUser();
        // Without a signed-in user avatarUrl stays null and initHeader skips loading the avatar.
        if (currentUser != null) {
            avatarUrl = currentUser.avatarNorm;
        }
        if (currentTrip != null) {
            coverUrl = currentTrip.cover;
        }
        currentTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        locationCenter = LocationCenter.getInstance(getApplicationContext());
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.trip_back);
        listView = (PinnedSectionListView) findViewById(R.id.trip_list);
        doneButton = (ImageButton) findViewById(R.id.trip_done);
        locateButton = (ImageView) findViewById(R.id.trip_locate);
        zoomInButton = (ImageView) findViewById(R.id.trip_zoom_in);
        headerContainer = (LinearLayout) findViewById(R.id.trip_header_container);
        coverEditIcon = (ImageView) findViewById(R.id.trip_cover_edit);
        zoomOutButton = (ImageView) findViewById(R.id.trip_zoom_out);
        progressBar = (ControllableProgressBar) findViewById(R.id.trip_sync_progress);
        bottomBar = (LinearLayout) findViewById(R.id.trip_bottom_bar);

        endTripLayout = (RelativeLayout) findViewById(R.id.trip_end_layout);

        topLeftIcon = (ImageView) findViewById(R.id.trip_add_way_point);
        topRightIcon = (ImageView) findViewById(R.id.trip_close);
        endGuideLayout = (RelativeLayout) findViewById(R.id.trip_end_guide);
        addPhotoButton = (ImageView) findViewById(R.id.trip_add_photo);
        titleBar = (RelativeLayout) findViewById(R.id.trip_title_bar);
        // Alpha 0 makes the title bar background fully transparent at start; the list gets the bar
        // through setTitleView.
        titleBar.getBackground().setAlpha(0);
        listView.setTitleView(titleBar);
        progressDialog = new ProgressDialog(this);
        locationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_location_marker);

        // initHeader creates headerView and headerLocationLayout, so it has to run before the
        // header is added to the list and before the edit branch hides the locating layout.
        initHeader();

        currentTime = new Time();
        currentTime.setToNow();
        tripAdapter = new AMapTripEditActivity$TripEditBrowseTripAdpter(this);
        listView.addHeaderView(headerView);
        preferences = getSharedPreferences("application", MODE_PRIVATE);
        // The delayed task (2000 ms) runs only in recording mode and only when "frist_edit_trip"
        // is stored as true; the key is used as spelled.
        if (preferences.getBoolean("frist_edit_trip", false) && !isEditTrip) {
            new Handler().postDelayed(new AMapTripEditActivity$1(this), 2000);
        }
        showEndGuide = preferences.getBoolean("trip_end_guide", true);
        // Edit mode hides the locating row, cover edit icon and sync progress. It then shows the
        // bottom bar and runs loadTripTask when way points are present and the screen came from
        // browsing; otherwise it attaches the adapter at once and clears needsLoad so onResume can
        // refresh.
        if (isEditTrip) {
            headerLocationLayout.setVisibility(View.GONE);
            coverEditIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            loadPreferences();
            currentTrip = currentTripCenter.getEditTrip();
            if (currentTrip != null) {
                if (netWayPoints != null && fromBrowse) {
                    bottomBar.setVisibility(View.VISIBLE);
                    loadTripTask.execute();
                } else {
                    bottomBar.setVisibility(View.GONE);
                    listView.setAdapter(tripAdapter);
                    needsLoad = false;
                }
                NetTripManager netTripManager = new NetTripManager(this);
                // Edit mode already holds the server id in currentTrip.netId, whereas recording
                // mode below looks it up from the local trip id through netIdDbManager.
                netTripManager.requestTrip(currentTrip.netId, 999, netListener);
            }
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
            listView.setAdapter(tripAdapter);
            bottomBar.setVisibility(View.GONE);
            // loadPreferences runs just after this and overwrites tripMode with the stored "mode"
            // value (default 0), so the stored value is the one that sticks.
            tripMode = StrackService.getMode();
            isSyncing = SyncService.isSyncing();
            loadPreferences();
            // Receivers are registered only in recording mode, matching onDestroy, which
            // unregisters them under the same condition.
            registerReceivers();
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.trip_fade_in);
            linearInterpolator = new LinearInterpolator();
            fadeInAnimation.setInterpolator(linearInterpolator);
            // If a sync was already running when the screen opened, the progress bar starts in
            // indeterminate mode.
            if (isSyncing) {
                progressBar.startIndeterminate();
            }
            NetTripManager netTripManager = new NetTripManager(this);
            if (currentTrip != null) {
                netTripManager.requestTrip(netIdDbManager.getNetId(currentTrip.id, 0), 999, netListener);
            }
        }

        // An image passed in the intent sends the user straight to AMapTripAddWayPointActivity
        // with request code 20; the resulting track id comes back in onActivityResult.
        if (coverImage != null) {
            Intent intent = ILocationCenter.createLocationIntent(locationCenter.getLastLocation());
            intent.putExtra("trip_name", titleEdit.getText().toString());
            intent.setClass(activity, AMapTripAddWayPointActivity.class);
            intent.putExtra("isEditTrip", isEditTrip);
            intent.putExtra("mode", 1);
            intent.putExtra("source", 1);
            intent.putExtra("uri", coverImage.uri);
            startActivityForResult(intent, 20);
        }
    }

    /**
     * Returns true only when the path exists as a file, after loading it at screen size; false
     * lets callers fall back to the default cover. The path must not be null, because the File
     * constructor throws NullPointerException on null.
     */
    boolean loadLocalCover(String s, SimpleDraweeView img) {
        File file = new File(s);

        if (file.exists()) {
            FrescoManager.loadFile(s).resize(DisplayUtils.getScreenWidth(getApplicationContext()),
                    DisplayUtils.getScreenHeight(getApplicationContext())).into(img);
            return true;
        } else {
            return false;
        }
    }

    private void showDefaultCover(SimpleDraweeView img) {
        // Nothing happens while the coverView field is null; otherwise the bundled default cover
        // is drawn into img at screen size.
        if (coverView != null) {
            FrescoManager.loadResource(R.drawable.trip_cover_default).resize(DisplayUtils.getScreenWidth(getApplicationContext()),
                    DisplayUtils.getScreenHeight(getApplicationContext())).into(img);
        }
    }

    /**
     * Loads through FrescoManager.loadUrl at screen size; callers pass the intent trip's cover
     * URL, newCover from the cover picker, or the edit trip's cover.
     */
    void loadCover(String coverUrl1, SimpleDraweeView img) {
        FrescoManager.loadUrl(coverUrl1).resize(DisplayUtils.getScreenWidth(getApplication()),
                DisplayUtils.getScreenHeight(getApplicationContext())).into(img);
    }

    /**
     * show the end guide
     * and disappear the end guide after one time
     */
    private void updateEndGuide() {
        SharedPreferences sharedPreferences = getSharedPreferences("application", MODE_PRIVATE);
        // showEndGuide is cleared as well, so refreshTrip stops calling here; commit writes the
        // flag synchronously, so the guide stays hidden on later runs too.
        if (sharedPreferences.getBoolean("trip_end_guide", true) && tripAdapter.getCount() > 0) {
            endGuideLayout.setVisibility(View.VISIBLE);
            showEndGuide = false;
            sharedPreferences.edit().putBoolean("trip_end_guide", false).commit();
        } else {
            endGuideLayout.setVisibility(View.GONE);
        }
    }

    public void loadGalleryPhotos() {
        // onResume calls this on every resume, so the galleryLoading flag is what stops a second
        // GalleryAsyncTask from starting.
        if (poiImages != null && !galleryLoading) {
            if (currentTrip != null) {
                galleryLoading = true;
                // Adds up the image counts across all entries, so two entries with 3 and 2 images
                // raise photoCount by 5; entries with null or empty image lists add nothing.
                for (PhotoPoi poi : poiImages) {
                    if (poi.images != null && poi.images.size() > 0) {
                        photoCount += poi.images.size();
                    }
                }
                new AMapTripEditActivity$GalleryAsyncTask(this).execute(poiImages);
            } else {
                // With no trip, trip setup opens first with request code 4; a declined or
                // cancelled result clears poiImages, so the next onResume does not ask again.
                Intent intent = new Intent(activity, TripSettingDialogActivity.class);
                intent.putExtra("current_trip", buildTripFromInputs());
                activity.startActivityForResult(intent, 4);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.amap_trip_edit_header, null);
        titleEditLayout = (RelativeLayout) headerView.findViewById(R.id.trip_title_edit_layout);
        headerLocationLayout = (RelativeLayout) headerView.findViewById(R.id.trip_locating_layout);
        // The locating row stays visible until updateLocation receives a first fix.
        headerLocationLayout.setVisibility(View.VISIBLE);
        titleEdit = (EditText) headerView.findViewById(R.id.trip_title_edit);
        titleView = (TextView) headerView.findViewById(R.id.trip_title);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.trip_avatar);
        dateView = (TextView) headerView.findViewById(R.id.trip_date);
        mapView = (MapView) headerView.findViewById(R.id.trip_map);
        mapController = mapView.getController();
        // Built-in zoom controls are off; zooming goes through the zoomInButton and zoomOutButton
        // listeners bound in bindListeners.
        mapView.setBuiltInZoomControls(false);
        // This class adds and removes its location marker, track line and track markers through
        // this overlay list.
        overlays = mapView.getOverlays();
        coverView = (SimpleDraweeView) headerView.findViewById(R.id.trip_cover);
        multiPhotoButton = (ImageButton) headerView.findViewById(R.id.trip_more_photos);
        modeIcon = (ImageView) headerView.findViewById(R.id.trip_mode);
        listView.setHeadView(headerView);
        if (avatarUrl != null) {
            FrescoManager.loadUrl(avatarUrl).into(avatarView);
        }
        // In edit mode the cover comes from the intent trip's URL and is loaded only when that URL
        // is non-empty.
        if (isEditTrip) {
            if (!TextUtils.isEmpty(coverUrl)) {
                loadCover(coverUrl, coverView);
            }
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
            if (currentTrip == null) {
                showDefaultCover(coverView);
            } else {
                if (lastCoverPath != null) {
                    loadLocalCover(currentTrip.cover, coverView);
                } else {
                    // A non-empty cover path is kept as the view's tag. If that file does not
                    // exist yet, a receiver waits for "makePhotoEnd" broadcasts and the default
                    // cover shows meanwhile.
                    if (!"".equals(currentTrip.cover)) {
                        coverView.setTag(currentTrip.cover);
                        if (!loadLocalCover(currentTrip.cover, coverView)) {
                            IntentFilter intentFilter = new IntentFilter("makePhotoEnd");
                            photoReadyReceiver = new AMapTripEditActivity$PhotoReadyReceiver(this);
                            registerReceiver(photoReadyReceiver, intentFilter);
                            showDefaultCover(coverView);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the screen is hidden, and isResumed turns false so
        // updateLocation leaves the map center alone.
        locationCenter.stop();
        isResumed = false;
        // The receiver is unregistered and the field nulled, so a repeated pause cannot unregister
        // it twice (Android throws IllegalArgumentException for an unknown receiver) and onResume
        // can register a fresh one.
        if (photoReadyReceiver != null) {
            unregisterReceiver(photoReadyReceiver);
            photoReadyReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationCenter.start();
        if (!isEditTrip) {
            headerLocationLayout.setVisibility(View.VISIBLE);
            // The previous marker is removed before a new one is added, so each resume leaves
            // exactly one location marker from this screen in the overlay list.
            if (locationMarker != null) {
                overlays.remove(locationMarker);
            }
            locationMarker = new AMapOverlayMarkLocation(locationMarkerBitmap);
            locationMarker.setOffset(0.5f, -0.5f);
            overlays.add(locationMarker);
        }
        // Refreshes in recording mode, or in edit mode once the list no longer waits on
        // loadTripTask; skipped while a gallery import is running.
        if (!isEditTrip || !needsLoad) {
            if (!galleryLoading) {
                refreshTrip();
            }
        }
        updateEndGuide();
        isResumed = true;
        loadGalleryPhotos();
        if (isEditTrip) {
            // A cover chosen through the picker (request 45) takes precedence over the cover
            // stored on the edit trip.
            if (!TextUtils.isEmpty(newCover)) {
                loadCover(newCover, coverView);
            } else {
                Trip trip = currentTripCenter.getEditTrip();
                if (trip != null && !TextUtils.isEmpty(trip.cover)) {
                    if (trip != null && !TextUtils.isEmpty(trip.cover)) {
                        loadCover(trip.cover, coverView);
                    }
                }
            }
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
            if (currentTrip == null) {
                showDefaultCover(coverView);
            } else {
                // In recording mode only an empty cover string triggers the fallback: the path
                // comes from currentTripCenter, is written onto the trip, and handled the same way
                // as in initHeader.
                if ("".equals(currentTrip.cover)) {
                    currentTrip.cover = currentTripCenter.getCoverPath();
                    coverView.setTag(currentTrip.cover);
                    if (!loadLocalCover(currentTrip.cover, coverView)) {
                        IntentFilter intentFilter = new IntentFilter("makePhotoEnd");
                        photoReadyReceiver = new AMapTripEditActivity$PhotoReadyReceiver(this);
                        registerReceiver(photoReadyReceiver, intentFilter);
                        showDefaultCover(coverView);
                    }
                }
            }
        }
        coverView.setVisibility(View.VISIBLE);
        // If reading the cover photos throws, the error is only printed and multiPhotoButton keeps
        // its previous visibility; more than one cover photo shows the button.
        try {
            if (currentTripCenter.getCoverPhotos().size() > 1) {
                multiPhotoButton.setVisibility(View.VISIBLE);
            } else {
                multiPhotoButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    final void updateLocation() {
        Location location = locationCenter.getLastLocation();
        // Without a last known location the method does nothing, so the marker, center and
        // locating row stay as they were.
        if (location != null) {
            Logger.error("mLocation = " + location);
            // [0] is the map longitude, [1] the map latitude
            double[] mapLocation = AMapLocationUtility.convertLocation(location, getApplicationContext());
            // The first fix hides the locating row; the marker gets both the converted map
            // coordinates and the raw ones, plus the fix accuracy.
            headerLocationLayout.setVisibility(View.GONE);
            if (locationMarker != null) {
                locationMarker.setCoordinates(mapLocation[1], mapLocation[0], location.getLatitude(), location.getLongitude());
                locationMarker.setAccuracy(location.getAccuracy());
            }
            // mapView.isSatellite() selects whether the raw location or the converted map coordinates are
            // used for the center. GeoPoint takes integer microdegrees, so 39.9 becomes 39900000.
            if (mapView.isSatellite()) {
                centerGeoPoint = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
            } else {
                centerGeoPoint = new GeoPoint((int) (mapLocation[1] * 1e6), (int) (mapLocation[0] * 1e6));
            }
            // Recentering and zooming happen only while resumed, but invalidate runs anyway so the
            // marker is redrawn at its new spot.
            if (isResumed) {
                mapController.setCenter(centerGeoPoint);
                mapController.setZoom(zoomLevel);
            }
            mapView.invalidate();
        }
    }

    private void registerReceivers() {
        // One receiver handles location and track changes, the other handles the sync and upload
        // lifecycle including progress and trip end.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        filter.addAction("track_updata");
        registerReceiver(trackReceiver, filter);

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("action_sync_start");
        syncFilter.addAction("action_upload_end");
        syncFilter.addAction("action_upload_start");
        syncFilter.addAction("action_sync_end");
        syncFilter.addAction("action_trip_end");
        syncFilter.addAction("action_sync_cancel");
        syncFilter.addAction("action_upload_progress");
        registerReceiver(syncReceiver, syncFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isEditTrip) {
            // Prompt flags and mode are saved only in recording mode, so flags changed in edit
            // mode through showPhotoShareTip are not persisted.
            savePreferences();
            unregisterReceiver(syncReceiver);
            unregisterReceiver(trackReceiver);
        }
    }

    final void refreshTrip() {
        // Rebuilds the whole header and list from CurrentTripCenter, reading the edit trip or the
        // current trip depending on the mode.
        if (mapController != null) {
            mapController.setZoom(zoomLevel);
        }
        if (isEditTrip) {
            currentTrip = currentTripCenter.getEditTrip();
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
        }
        Logger.debug("debug", "currentTrip is null  = " + (currentTrip == null));
        // The same SyncService intent is used both to stop the service when no trip exists and to
        // start it when tracks are waiting to upload.
        syncIntent = new Intent();
        syncIntent.setClass(getApplicationContext(), SyncService.class);
        syncIntent.setAction("action_sync");
        Logger.error("response tester10:");
        uploadCount = currentTripCenter.getUnsyncedCount();
        // With no trip, the title comes from the name saved under "trip_name" (saveTitle writes it
        // before a trip exists), the list is emptied and the date shows today.
        if (currentTrip == null) {
            trackOverlay = null;
            tracks = null;
            stopService(syncIntent);
            String tripName = preferences.getString("trip_name", "");
            titleView.setText(tripName);
            if (tripName.isEmpty()) {
                titleView.setHint(R.string.trip_title_hint);
            }
            tripAdapter.tracks = new ArrayList<Track>();
            tripAdapter.notifyDataSetChanged();
            multiPhotoButton.setVisibility(View.GONE);
            dateView.setText(Utility.formatDate(System.currentTimeMillis()));
            mapView.invalidate();
        } else {
            if (tripAdapter.getCount() > 0 && showEndGuide) {
                updateEndGuide();
            }
            if (currentTrip.ended) {
                coverEditIcon.setVisibility(View.GONE);
            }
            titleView.setText(currentTrip.name);
            titleView.setHint("");
            dateView.setText(Utility.formatDate(currentTrip.startTime));
            tracks = currentTripCenter.getTracks();
            // Cleared before prepareTracks, which sets it to i + 1 for the track whose id matches
            // selectedTrackId, the id returned by the way-point screen.
            selectedPosition = -1;
            final int size = tracks.size();
            if (size > 0) {
                // prepareTracks reads tracks.get(0), so it is only called on a non-empty list.
                tracks = prepareTracks(tracks);
            }
            if (currentTripCenter.getCoverPhotos().size() > 1) {
                multiPhotoButton.setVisibility(View.VISIBLE);
            }
            refreshTrackOverlay();
            tripAdapter.tracks = tracks;
            tripAdapter.notifyDataSetChanged();
            listView.setSelection(selectedPosition);
            // Reset after use so that later refreshes do not jump back to the same track.
            selectedTrackId = -1;
            if (uploadCount > 0) {
                startService(syncIntent);
            }
            if (size > 0 && isEditTrip) {
                Track temp_current;
                // In edit mode the map centers on the selected track, or on the center's last
                // track when none is selected; selectedPosition - 1 turns the list position back
                // into an index into tracks because the header takes position 0.
                if (selectedPosition == -1) {
                    temp_current = currentTripCenter.getLastTrack();
                } else {
                    temp_current = tracks.get(selectedPosition - 1);
                }

                // 2000 is the value buildTripFromInputs writes when no position is known, so
                // tracks carrying it in either coordinate are not used for centering.
                if (temp_current != null && temp_current.earthLatitude != 2000 && temp_current.earthLongitude != 2000) {
                    centerGeoPoint = AMapLocationUtility.getGeoPoint(temp_current, 1);
                    mapController.setCenter(centerGeoPoint);
                }
            }
        }
        // The mode icon below shows tripMode as held in memory; preferences are loaded when the
        // screen is created.
        if (!isEditTrip) {
            modeIcon.setVisibility(View.VISIBLE);
            // Each of the values 0, 2 and 1 picks its own drawable; any other value leaves the
            // icon's previous image in place.
            if (tripMode == 0) {
                modeIcon.setImageResource(R.drawable.trip_mode_gps);
            } else if (tripMode == 2) {
                modeIcon.setImageResource(R.drawable.trip_mode_drive);
            } else if (tripMode == 1) {
                modeIcon.setImageResource(R.drawable.trip_mode_riding);
            }
        }
    }

    public void refreshTrackOverlay() {
        // The old track line and markers are removed first, so repeated refreshes do not stack
        // duplicate overlays on the map.
        if (trackOverlay != null) {
            overlays.remove(trackOverlay);
        }
        if (null != markerOverlays) {
            overlays.removeAll(markerOverlays);
        }
        List<Track> temp_location_list = currentTripCenter.getLocationTracks();
        // New overlays are built only when location tracks exist, which leaves the map without a
        // track after the removals above when there are none. createMarkers reads
        // currentTrip.ended, so currentTrip must be non-null here.
        if (temp_location_list.size() > 0) {
            trackOverlay = new AMapOverlayTrack();
            markerOverlays = AMapLocationUtility
                    .createMarkers(temp_location_list, currentTrip.ended, getResources(), null);
            trackOverlay.updataLocations(temp_location_list);
            overlays.add(trackOverlay);
            overlays.addAll(markerOverlays);
        }
        // postInvalidate can be called from any thread, unlike invalidate.
        AMapTripEditActivity.this.mapView.postInvalidate();
    }

    /**
     * prepare the track's title data
     * @param tracks
     * @return list of tracks
     */
    List<Track> prepareTracks(List<Track> tracks) {
        // Precondition: the list is non-empty and currentTrip is non-null. The Track objects are
        // changed in place and placed into a new list in the same order.
        List<Track> list = new ArrayList<Track>();
        long time = tracks.get(0).time;
        int storyIndex = 0;
        int count = tracks.size();
        // The stored poi id is kept per trip under "poi_id" plus the local trip id, with -1 when
        // none is stored.
        poiId = preferences.getLong("poi_id" + currentTrip.id, -1);
        for (int i = 0; i < count; i++) {
            Track track = tracks.get(i);
            if (i == 0) {
                track.isDayStart = true;
                // The day index counts from the first track: daysBetween(track time, first track
                // time) + 1, so a result of 0 gives day 1 and a result of 2 gives day 3.
                storyIndex = Utility.daysBetween(track.time, time) + 1;
                track.dayIndex = storyIndex;
            } else {
                track.isDayStart = false;
                // A track starts a new day only when it falls on a different calendar day from the
                // track just before it; the other tracks keep whatever dayIndex they already had.
                if (!Utility.isSameDay(tracks.get(i - 1).time,
                        track.time)) {
                    track.isDayStart = true;
                    storyIndex = Utility
                            .daysBetween(track.time, time) + 1;
                    track.dayIndex = storyIndex;
                }
            }
            if (track.id == selectedTrackId) {
                // The + 1 allows for the list header row, matching findTrackIndex.
                selectedPosition = i + 1;
            }
            track.index = i;
            list.add(track);
        }
        return list;
    }

    private void bindListeners() {
        // Each view used here was found in initViews or initHeader, which is why onCreate calls
        // this last.
        backButton.setOnClickListener(new AMapTripEditActivity$2(this));
        progressBar.setOnClickListener(new AMapTripEditActivity$3(this));
        doneButton.setOnClickListener(new AMapTripEditActivity$4(this));
        locateButton.setOnClickListener(new AMapTripEditActivity$5(this));
        zoomInButton.setOnClickListener(new AMapTripEditActivity$6(this));
        zoomOutButton.setOnClickListener(new AMapTripEditActivity$7(this));
        titleView.setOnClickListener(new AMapTripEditActivity$8(this));
        titleEdit.addTextChangedListener(titleWatcher);
        titleEdit.setOnEditorActionListener(new AMapTripEditActivity$9(this));
        titleEdit.setOnKeyListener(new AMapTripEditActivity$10(this));
        listView.setOnTouchListener(new AMapTripEditActivity$11(this));
        mapView.setOnTouchListener(new AMapTripEditActivity$12(this));
        listView.setOnItemClickListener(new AMapTripEditActivity$13(this));
        topLeftIcon.setOnClickListener(new AMapTripEditActivity$14(this));
        endTripLayout.setOnClickListener(new AMapTripEditActivity$15(this));
        topRightIcon.setOnClickListener(new AMapTripEditActivity$16(this));
        endGuideLayout.setOnClickListener(new AMapTripEditActivity$17(this));
        addPhotoButton.setOnClickListener(new AMapTripEditActivity$18(this));
        multiPhotoButton.setOnClickListener(new AMapTripEditActivity$19(this));
    }

    public void showMenu() {
        // The trip is re-read from the center so the menu matches its current state, not the state
        // when the screen opened.
        if (isEditTrip) {
            currentTrip = currentTripCenter.getEditTrip();
        } else {
            currentTrip = currentTripCenter.getCurrentTrip();
        }
        // With no trip, or an ended one, a two-item menu is built once and reused.
        if (currentTrip == null || currentTrip.ended) {
            if (emptyMenuDialog == null) {
                String[] menu;
                menu = new String[]{getString(R.string.trip_menu_preview), getString(R.string.trip_menu_settings)};
                emptyMenuDialog = new PopDialog(activity, null, menu);
                emptyMenuDialog.setOnItemClick(new AMapTripEditActivity$23(this));
            }
            String title = titleView.getText().toString();
            if (!title.isEmpty()) {
                // Delete is added as a third item only when a title is set and a trip exists; the
                // item-count check of 2 stops repeated calls from adding it twice.
                if (emptyMenuDialog.getItemCount() == 2 && (null != currentTrip)) {
                    emptyMenuDialog.addItem(getString(R.string.trip_menu_delete));
                }
            }
            // An empty title removes the item at index 2 again, so delete is not offered for an
            // untitled trip.
            if (title.isEmpty()) {
                emptyMenuDialog.removeItem(2);
            }
            emptyMenuDialog.show();
        } else {
            // An active trip gets a four-item menu, which is also built once and reused.
            if (tripMenuDialog == null) {
                String[] menu;
                menu = new String[]{getString(R.string.trip_menu_preview), getString(R.string.trip_menu_settings), getString(R.string.trip_menu_end),
                        getString(R.string.trip_menu_delete)};
                tripMenuDialog = new PopDialog(activity, null, menu);
                tripMenuDialog.setOnItemClick(new AMapTripEditActivity$22(this));
            }
            tripMenuDialog.show();
        }
    }

    public void openPreview() {
        Intent intent = new Intent();
        // Edit mode opens the browse screen with the edit trip's server id, so an edit trip must
        // exist; recording mode looks up the server id from the local id, or sends -1 when there
        // is no trip.
        if (isEditTrip) {
            intent.setClass(getApplicationContext(), BrowseTripActivity.class);
            intent.putExtra("tripId", currentTripCenter.getEditTrip().netId);
            intent.putExtra("isFromeTripEdit", true);
        } else {
            intent.setClass(getApplicationContext(), PreviewTripActivity.class);
            intent.putExtra("tripId",
                    currentTrip != null
                            ? netIdDbManager.getNetId(currentTrip.id, 0)
                            : -1);
            intent.putExtra("isEditTrip", isEditTrip);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.trip_slide_up_in, R.anim.trip_stay);
    }

    public void openSettings() {
        // The intent starts from the last known location, and the result returns through request
        // code 111.
        Intent intent = ILocationCenter.createLocationIntent(locationCenter.getLastLocation());
        intent.setClass(activity, TripSettingActivity.class);
        // Edit mode sends a trip built from the current inputs, mode 2 and the current privacy;
        // recording mode sends mode 1 only when a trip exists, and no mode extra otherwise.
        if (isEditTrip) {
            intent.putExtra("current_trip", buildTripFromInputs());
            intent.putExtra("mode", 2);
            intent.putExtra("trip_privacy", tripPrivacy);
        } else if (currentTrip != null) {
            intent.putExtra("mode", 1);
        }
        startActivityForResult(intent, 111);
    }

    public void saveTitle() {
        String title = titleEdit.getText().toString();
        // Titles must be 2 to 50 characters long inclusive: "A" is rejected with a toast and the
        // editor stays open, while "Paris" passes.
        if (title.length() < 2 || title.length() > 50) {
            Utility.showToast(getApplicationContext(), R.string.trip_title_length);
            return;
        }
        // Only a changed name is marked modified and for upload; if the local update succeeds,
        // edit mode pushes it through NetTripManager with request 21 behind the progress dialog,
        // while recording mode leaves it to SyncService.
        if (currentTrip != null && !currentTrip.name.equals(title)) {
            currentTrip.name = title;
            currentTrip.modified = true;
            currentTrip.needUpload = true;
            if (currentTripCenter.updateTrip(currentTrip)) {
                if (isEditTrip) {
                    if (null != progressDialog && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    NetTripManager tripManager = new NetTripManager(activity);
                    tripManager.updateTrip(currentTrip, 21, netListener);
                } else {
                    Intent updataTitleIntent = new Intent();
                    updataTitleIntent.setClass(getApplicationContext(), SyncService.class);
                    updataTitleIntent.setAction("action_sync");
                    startService(updataTitleIntent);
                }
            }
        }
        // Switches the header from the title editor back to the plain title and hides the
        // keyboard.
        titleView.setVisibility(View.VISIBLE);
        titleEditLayout.setVisibility(View.GONE);
        Utility.hideInput(activity);
        if (!title.isEmpty()) {
            titleView.setText(title);
            titleView.setHint("");
            // Before any trip exists the name is stored under "trip_name", which refreshTrip shows
            // when there is no trip.
            if (null == currentTrip) {
                SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("trip_name", title);
                edit.commit();
            }
        } else {
            titleView.setText("");
            titleView.setHint(R.string.trip_title_hint);
            clearTripName();
        }
        editingTitle = false;
    }

    final void showExitConfirm() {
        // Built once and reused; the button handlers belong to the anonymous classes passed in.
        if (exitDialog == null) {
            exitDialog = new OblaRelAlertDialog(activity);
            exitDialog.setTitle(R.string.trip_menu_end);
            exitDialog.setIcon(0);
            exitDialog.setMessage(getString(R.string.trip_end_message));
            exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.trip_dialog_cancel), new AMapTripEditActivity$25(this));
            exitDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.trip_dialog_ok), new AMapTripEditActivity$26(this));
        }

        // The isShowing check stops a second tap from opening the same dialog twice.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    final void showDeleteConfirm() {
        // The delete confirmation is created the first time it is needed and then kept.
        if (cancelDialog == null) {
            cancelDialog = new OblaRelAlertDialog(this);
            cancelDialog.setMessage(getString(R.string.trip_delete_message));
            cancelDialog.setTitle(R.string.trip_delete_title);
            cancelDialog.setIcon(0);
            cancelDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.trip_dialog_cancel), new AMapTripEditActivity$27(this));
            cancelDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.trip_dialog_ok), new AMapTripEditActivity$28(this));
        }

        if (!cancelDialog.isShowing()) {
            cancelDialog.show();
        }
    }

    final void showSaveConfirm() {
        // Same lazy build-once pattern as the exit and delete dialogs.
        if (saveDialog == null) {
            saveDialog = new OblaRelAlertDialog(activity);
            saveDialog.setTitle(R.string.trip_dialog_title);
            saveDialog.setIcon(0);
            saveDialog.setMessage(getString(R.string.trip_end_save_message));
            saveDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.trip_dialog_cancel), new AMapTripEditActivity$29(this));
            saveDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.trip_dialog_ok), new AMapTripEditActivity$30(this));
        }
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    final void showInfoDialog() {
        // This dialog has only a single acknowledge button.
        if (infoDialog == null) {
            infoDialog = new OblaRelAlertDialog(activity);
            infoDialog.setTitle(R.string.trip_dialog_title);
            infoDialog.setIcon(0);
            infoDialog.setMessage(getString(R.string.trip_end_wifi_message));
            infoDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.trip_dialog_got_it), new AMapTripEditActivity$31(this));
        }

        if (!infoDialog.isShowing()) {
            infoDialog.show();
        }
    }

    public Trip buildTripFromInputs() {
        Trip trip = new Trip();
        trip.name = titleEdit.getText().toString();
        if (centerGeoPoint != null) {
            // GeoPoint stores microdegrees, so dividing by 1e6 turns 39900000 back into 39.9.
            double latitude = centerGeoPoint.getLatitudeE6() / 1e6;
            double lng = centerGeoPoint.getLongitudeE6() / 1e6;
            trip.startLatitude = latitude;
            trip.startLongitude = lng;
            // Without a separate end point, the end is the same as the start.
            if (lastGeoPoint != null) {
                trip.endLatitude = lastGeoPoint.getLatitudeE6() / 1e6;
                trip.endLongitude = lastGeoPoint.getLongitudeE6() / 1e6;
            } else {
                trip.endLatitude = latitude;
                trip.endLongitude = lng;
            }
        } else {
            // With no map center yet, all four coordinates get 2000, the same value refreshTrip
            // and syncTrack check for an unknown position.
            trip.startLatitude = 2000;
            trip.startLongitude = 2000;
            trip.endLatitude = 2000;
            trip.endLongitude = 2000;
        }
        return trip;
    }

    final void dismissProgress() {
        // Calling this when the dialog is not showing does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new cover path from the cover picker is stored in newCover, newCoverPath and
        // lastCoverPath and shown from the local file; it is sent to the server (request 21) only
        // when non-empty and different from the old cover. currentTrip must be non-null here.
        if (requestCode == 45 && resultCode == RESULT_OK) {
            newCover = data.getStringExtra("cover");
            String oldCover = currentTrip.cover;
            currentTrip.cover = newCover;
            newCoverPath = newCover;
            loadLocalCover(currentTrip.cover, coverView);
            lastCoverPath = currentTrip.cover;
            if (!TextUtils.isEmpty(newCover) && !newCover.equals(oldCover)) {
                NetTripManager manager = new NetTripManager(activity);
                currentTrip.cover = newCover;
                manager.updateTrip(currentTrip, 21, netListener);
            }
        }
        // Only privacy is taken from the trip returned by the settings screen.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Trip trip = data.getParcelableExtra("current_trip");
            tripPrivacy = trip.privacy;
        }
        if (resultCode != RESULT_CANCELED) {
            // Request 2 either starts StrackService in the current mode or resets the mode to 0,
            // depending on "trip_state".
            if (requestCode == 2) {
                boolean tripState = data.getBooleanExtra("trip_state",
                        false);
                if (tripState) {
                    Intent intent1 = new Intent();
                    intent1.setClass(activity, StrackService.class);
                    intent1.putExtra("mode", tripMode);
                    startService(intent1);
                } else {
                    tripMode = 0;
                }
            } else if (requestCode == 4) {
                // A declined trip setup drops the pending gallery photos so loadGalleryPhotos does
                // not start again.
                boolean tripState = data.getBooleanExtra("trip_state", false);
                if (!tripState) {
                    poiImages = null;
                }

            } else if (requestCode == 20) {
                // The long id is cast to int for the lookup, and -1 is used when the extra is
                // missing.
                selectedTrackId = data.getLongExtra("track_id", -1);
                Track track = currentTripCenter.getTrack((int) selectedTrackId);
                if (track != null) {
                    // Prompts are considered only for a track that has a photo still marked for
                    // upload.
                    if (!TextUtils.isEmpty(track.photo) && track.needUpload) {
                        if (Utility.isNetworkAvailable(activity)) {
                            boolean isWifi = Utility.isWifi(activity);
                            if (currentTrip == null) {
                                currentTrip = currentTripCenter.getCurrentTrip();
                            }
                            // Prompts only for a photo still to upload, and only while the
                            // matching "remind me" flag is still set: 32 means no Wi-Fi for a
                            // Wi-Fi-only trip, 31 means no network.
                            if (!isWifi && currentTrip.syncOnlyWifi && shareNoWifi) {
                                showPhotoShareTip(32);
                            }
                        } else {
                            if (shareNoNetwork) {
                                showPhotoShareTip(31);
                            }
                        }
                    }
                }
            }
        } else {
            // Cancelling either screen has the same effect as a negative "trip_state": mode 0 for
            // request 2, no pending photos for request 4.
            if (requestCode == 2) {
                tripMode = 0;
            } else if (requestCode == 4) {
                poiImages = null;
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showPhotoShareTip(int uploadPhotoNo) {
        // A new dialog is built on every call, and the field keeps only the most recent one.
        photoShareDialog = new AlertDialog.Builder(activity).create();
        View promptView = LayoutInflater.from(activity).inflate(
                R.layout.trip_share_tip, null);
        TextView promptText = (TextView) promptView
                .findViewById(R.id.trip_prompt_text);
        Button sure = (Button) promptView
                .findViewById(R.id.trip_submit);
        sure.setText(R.string.trip_dialog_got_it);
        // 32 selects the Wi-Fi text; any other code, in practice 31, selects the offline text.
        if (uploadPhotoNo == 32) {
            promptText.setText(R.string.trip_share_wifi_tip);
        } else {
            promptText.setText(R.string.trip_share_offline_tip);
        }
        final CheckBox rememberSetting = (CheckBox) promptView
                .findViewById(R.id.trip_remember);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ticked checkbox clears the matching flag, so onActivityResult stops showing
                // this prompt; savePreferences stores the flag on destroy.
                if (rememberSetting.isChecked()) {
                    if (uploadPhotoNo == 32) {
                        shareNoWifi = false;
                    } else {
                        shareNoNetwork = false;
                    }
                }
                photoShareDialog.dismiss();
            }
        });
        // The view is set after show because showing the AlertDialog installs its own layout,
        // which would replace a view set any earlier.
        photoShareDialog.show();
        photoShareDialog.setContentView(promptView);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through exitActivity too, so edit mode still clears the edit
        // trip and sets its result.
        exitActivity();
    }

    private void loadPreferences() {
        // Reads the same four keys savePreferences writes, with defaults of true for the prompt
        // flags and 0 for the mode.
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        stackPrompt = preferences.getBoolean("strack_prompt", true);
        tripMode = preferences.getInt("mode", 0);
        shareNoNetwork = preferences.getBoolean("share_no_network", true);
        shareNoWifi = preferences.getBoolean("share_no_wifi_network", true);
    }

    private void savePreferences() {
        // commit writes synchronously; this runs only from onDestroy in recording mode.
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("strack_prompt", stackPrompt);
        edit.putInt("mode", tripMode);
        edit.putBoolean("share_no_network", shareNoNetwork);
        edit.putBoolean("share_no_wifi_network", shareNoWifi);
        edit.commit();
    }

    public void clearTripName() {
        SharedPreferences preferences = getSharedPreferences("application", MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove("trip_name");
        edit.commit();
        // Clearing the stored name also resets the trip mode to 0.
        tripMode = 0;
    }

    public int findTrackIndex(int trackId) {
        // Returns the list position of the track with the given id, i + 1 to allow for the header,
        // so the second track gives 2. It returns 0, the header position, when tracks is null or
        // no id matches.
        int position = 0;
        if (tracks != null) {
            int count = tracks.size();
            for (int i = 0; i < count; i++) {
                Track track = tracks.get(i);
                if (track.id == trackId) {
                    position = i + 1;
                    break;
                }
            }
        }
        return position;
    }

    public NetTrack findTrack(int index) {
        // Treats the tracks of all days as one list: with days of 3 and 2 tracks, index 4 skips
        // the 3 tracks of day one and returns track 1 of day two. It returns null when the index
        // is at or past the total, and netWayPoints must be non-null.
        List<NetDay> days = netWayPoints.days;
        int dayCount = days.size();
        int count = 0;
        NetTrack track = null;
        for (int i = 0; i < dayCount; i++) {
            NetDay day = days.get(i);
            List<NetTrack> netTracks = day.tracks;
            int trackCount = netTracks.size();
            if (trackCount + count > index) {
                track = netTracks.get(index - count);
                break;
            } else {
                count += trackCount;
            }
        }
        return track;
    }

    public void startLoadThread() {
        // The runnable runs on a new plain thread rather than the UI thread.
        new Thread(new AMapTripEditActivity$39(this)).start();
    }

    public void syncTrack(Track track, int requestCode) {
        // Blocks the calling thread with sleeps, so it must run off the UI thread; a track that is
        // already ready skips the wait.
        boolean trackNotify = track.dataReady;
        boolean thumbnailReady = false;
        int read_time = 0;
        // Poll until the track's photo is ready; after 5 polls ask for it to be made again, give up after 15
        while (true) {
            if (trackNotify) {
                thumbnailReady = true;
                break;
            }
            try {
                // read_time grows after each 2-second sleep, so the MakePhotoService request goes
                // out after about 10 s and the loop gives up when read_time reaches 16, about 32
                // s. An interrupted sleep skips the increment, so that pass does not count.
                Thread.sleep(2000);
                read_time++;
                Logger.error("read_time:" + read_time);
                if (read_time == 5) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MakePhotoService.class);
                    intent.setAction("task");
                    intent.putExtra("sourcePath", track.photoSource);
                    intent.putExtra("sourceType", track.sourceType);
                    intent.putExtra("targetPath", track.photo);
                    startService(intent);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The readiness flag is refreshed from the stored copy of the track; the track object
            // passed in is not updated.
            Track trackTemp = currentTripCenter.getTrack(track.id);
            if (null != trackTemp) {
                trackNotify = trackTemp.dataReady;
                Logger.error("sync track  = " + track.toString());
            }
            // The give-up check runs whether or not the track can still be read back from
            // currentTripCenter.
            if (read_time > 15) {
                break;
            }
        }
        // The address fields are filled only for known coordinates; getAddress must return a
        // non-null location.
        if (track.earthLatitude != 2000 && track.earthLongitude != 2000) {
            com.oblarel.bean.Location location = AMapLocationUtility.getAddress(track.earthLatitude, track.earthLongitude, activity);
            track.city = location.city;
            track.country = location.country;
            track.province = location.province;
        }
        // The track is linked to the trip's server id, so currentTrip must be non-null here.
        track.tripNetId = currentTrip.netId;
        if (thumbnailReady) {
            NetTrackManager trackManager = new NetTrackManager(getApplicationContext());
            // The reply code is offset by 1000, so request code 5 comes back to netListener as
            // 1005.
            trackManager.addTrack(track, requestCode + 1000, netListener, "sync_service");
        } else {
            Message msg = new Message();
            // When the photo never became ready, the handler is told with arg1 = 41 instead of
            // uploading the track.
            msg.arg1 = 41;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * In edit mode the edit trip is always cleared. RESULT_OK is returned when data changed, or
     * with a "cover" extra when a new cover differs from the cover the trip opened with.
     */
    final void exitActivity() {
        if (isEditTrip) {
            // The edit trip is cleared first. A changed trip takes priority; the cover extra is
            // considered only when nothing else changed, and it is compared with the cover URL the
            // intent trip carried.
            currentTripCenter.clearEditTrip();
            if (Utility.isTripChanged(activity)) {
                setResult(Activity.RESULT_OK, new Intent());
            } else {
                if (!TextUtils.isEmpty(newCover)) {
                    if (!newCover.equals(coverUrl)) {
                        Intent intent = new Intent();
                        intent.putExtra("cover", newCover);
                        setResult(Activity.RESULT_OK, intent);
                    }
                }
            }
        }
        // Without setResult the caller receives RESULT_CANCELED, which is always the case in
        // recording mode.
        activity.finish();
        overridePendingTransition(R.anim.trip_slide_left_in, R.anim.trip_slide_right_out);
    }
}
