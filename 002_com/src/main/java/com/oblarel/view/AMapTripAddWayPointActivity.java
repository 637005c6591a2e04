/*
 * Screen for adding or editing one way point of a trip: a note or trip-data name, a photo, a date
 * and time, a map position, an optional POI and a privacy setting, all saved as a Track. onCreate
 * reads the launch mode and extras, initViews binds the views and seeds privacy from the trip, and
 * initListeners wires the map, pickers and buttons; child screens report back through
 * onActivityResult by request code. Photos go through FilePhotoAsyncTask, which writes a
 * thumbnail, collects EXIF and may move the point. Saving runs in SumbitDataAsyncTask, which
 * stores the track through CurrentTripCenter and, when a trip is being edited, uploads it. Delete
 * and upload outcomes come back as Messages to resultHandler, which finishes the screen on
 * success, while the point lives in two shared GeoPoints, currentGeoPoint for earth coordinates
 * and offsetGeoPoint for corrected map coordinates, written by the receiver, the photo task and
 * the result cases.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.oblarel.bean.Category;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.MakePhotoService;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.GCJ2WGS;
import com.oblarel.utility.FileUtil;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.AMapBaseActivity;
import com.oblarel.view.controller.SNSBind;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AMapBaseActivity. The field mapActivity points back at this instance so the anonymous
 * listeners and inner tasks can use it as a Context, start activities from it or call finish on
 * it.
 */
public class AMapTripAddWayPointActivity extends AMapBaseActivity
{
    TextView  titleText;
    TextView timeText;
    TextView dateSummaryText;
    TextView timeSummaryText;
    TextView dateText;
    ProgressBar progressBar;
    ProgressDialog progressDialog;
    MapView mapView;
    MapController mapController;
    ILocationCenter locationCenter;
    /**
     * This is the map view's own overlay list, so adding or removing an overlay here changes what
     * the map draws after the next invalidate.
     */
    List<Overlay> overlays ;
    /**
     * Marker for the device's own position. initViews adds it once and later code only moves it,
     * except that the mode 2 no-location view removes it and a gallery photo with no usable
     * position clears every overlay.
     */
    AMapOverlayMarkLocation locationOverlay;
    /**
     * Marker for the chosen POI, or for the current point while a POI is set. currentPoiCategory
     * replaces it and both POI clearing paths set it back to null.
     */
    AMapOverlayMarkLocation poiOverlay;
    private Bitmap markBitmap;
    private Bitmap poiBitmap;
    private ImageButton backButton;
    SimpleDraweeView photoView;
    ImageButton submitButton;
    EditText nameEdit;
    ImageView centerPin;
    RelativeLayout noLocationLayout;
    RelativeLayout emptyLocationLayout;
    RelativeLayout headerLayout;
    RelativeLayout tipLayout;
    PopDialog photoPopDialog;
    AlertDialog photoAlertDialog;
    AlertDialog deleteAlertDialog;
    AlertDialog poiDialog;
    private TextView headerTitle;
    ImageView deleteButton;
    /**
     * The trip the point belongs to: the edit trip while editing, otherwise the current trip. It
     * is read again before each save because it can be null until a trip has been created.
     */
    Trip currentTrip;
    /**
     * The track loaded in mode 2. In the other modes SumbitDataAsyncTask replaces it with a new
     * Track, and netListener and resultHandler act on whatever it holds at that moment.
     */
    Track track;
    /**
     * JSON of the photo's EXIF tags built by FilePhotoAsyncTask, or the stored value in mode 2;
     * the save copies it into track.exif unchanged.
     */
    String exifJson;
    String photoExtension = ".jpg";
    /**
     * Zone used to format the date and time texts in onCreate and to parse them for the date-based
     * lookups; the edited track's zone in mode 2, otherwise the device default.
     */
    String timeZoneId;
    String tripName;
    /**
     * True when the trip itself is being edited (extra isEditTrip). It switches the data source to
     * getEditTrip and makes the save upload the track straight away instead of closing at once.
     */
    boolean editing;

    /**
     * Zoom used whenever the map is centred on a real point; every no-location view uses zoom 3
     * instead.
     */
    private int zoomLevel = 16;

    /**
     * Directory id for the thumbnail and photo files written by FilePhotoAsyncTask. Without a
     * current trip it is the stored trip_id preference plus one.
     */
    int tripId;
    private int trackId;
    /**
     * Photo state read by the save step: -2 means no photo, -1 the photo already stored on the
     * edited track, and 0 a photo just prepared by FilePhotoAsyncTask.
     */
    int photoType = -2;
    /**
     * Launch mode from the mode extra: 0 adds trip data under a typed name, 1 opens the camera or
     * gallery at once, 2 edits an existing track. Every mode except 2 starts from the current time
     * and last fix.
     */
    int mode;
    int imageSize;
    private LocationReceivcer locationReceiver;
    CurrentTripCenter currentTripCenter;
    /**
     * Only seeds the date and time texts in onCreate; the save reads the texts, not this field.
     */
    private long trackTime;
    private final int modeCamera = 1;
    private final int modeAlbum = 1;
    private final int modeFile = 2;
    /**
     * Earth coordinates of the chosen point in microdegrees, or null when there is none; 31.2304
     * degrees is stored as 31230400.
     */
    GeoPoint currentGeoPoint;
    private GeoPoint poiGeoPoint;
    /**
     * POI position after reverseCorrectCoordinates; a map tap passes it to the verify screen when
     * there is no current point.
     */
    GeoPoint poiMapPoint;
    /**
     * Last correction result, ordered longitude then latitude, so index 1 is the latitude.
     */
    private double[] offsetCoords;
    /**
     * The point after AMapLocationUtility correction, used for drawing markers and for centring
     * the normal (non-satellite) map.
     */
    GeoPoint offsetGeoPoint;
    Uri imageUri;
    MapActivity mapActivity;
    SNSBind snsBind;
    private TextView poiNameText;
    private ImageView clearPoiButton;
    private RelativeLayout poiLayout;
    private ImageView optionIcon;
    private ImageView titleIcon;
    private RelativeLayout titleLayout;
    /**
     * Chosen POI or null. An id above 0 is an existing stored row; otherwise the save inserts it
     * first.
     */
    NetPoi poi;
    private ImageView privacyButton;
    int privacyState;
    int privacyValue;
    /**
     * Privacy of the trip itself, 0, 1 or 2. A value of 2 locks the privacy button and forces the
     * point's value to 2.
     */
    private int tripPrivacy;
    private String bigPhotoUri;
    /**
     * Target path of the track's photo, empty when there is none; the submit check accepts a photo
     * in place of a note.
     */
    String photoPath = "";
    /**
     * Name handed to the camera. It survives later captures and is only cleared by case 99, which
     * moves it into pendingPhotoPath first.
     */
    private String cameraPhotoName = "";
    /**
     * Readable path of the source image; FilePhotoAsyncTask reads it and the preview is loaded
     * from it.
     */
    String pendingPhotoPath = "";
    /**
     * Cleared while FilePhotoAsyncTask runs so the submit button ignores taps until the preview is
     * ready.
     */
    boolean canSubmit = true;
    /**
     * Looks up server ids for local rows; the delete path asks with type 1 for a track id and type
     * 0 for a trip id.
     */
    NetIdDBManager netIdDbManager;
    /**
     * Copy of notes, time and earth coordinates taken when editing starts;
     * SumbitDataAsyncTask.onPostExecute compares it with the saved track.
     */
    Track originalTrack;
    /**
     * Server id of the POI the edited track already had, compared in onPostExecute to tell whether
     * the remembered POI must be rewritten.
     */
    long lastPoiNetId;
    /**
     * True once the point was placed by hand on the verify screen or restored from the edited
     * track; the location receiver then stops moving it.
     */
    boolean locationSet = false;
    /**
     * True once the user chose no location on the verify screen; it skips the
     * save-without-location prompt and freezes the point.
     */
    boolean noLocationChosen = false;
    /**
     * Restricts the close-on-cancel rule for requests 10 and 12 to the very first result the
     * screen receives.
     */
    private boolean firstResult = true;
    private LinearLayout locationLayout;
    /**
     * Whether new fixes may recentre the map; cleared in mode 2, for a mode 1 gallery photo and
     * after results 1, 3 and 4 of the verify screen.
     */
    boolean autoLocate = true;
    /**
     * Set for shared trips; the privacy cycle then skips the private step.
     */
    boolean sharedPrivacy = false;
    /**
     * 1 after the camera or gallery was chosen, 0 after the photo was removed. The save's
     * onPostExecute picks an analytics event from it, and FilePhotoAsyncTask fills the date only
     * when it is not 2.
     */
    int photoFlag;
    /**
     * True while the photo came from the launch intent, so a cancelled result 99 closes the
     * screen; tapping the photo clears it.
     */
    boolean fromIntent = false;
    /**
     * The photo came from the gallery, so its position comes from EXIF or the trip's history
     * instead of live fixes.
     */
    boolean fromGallery = false;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_waypoint);
        Intent intent = this.getIntent();
        // Both extras are read before initViews because it branches on editing and tripPrivacy;
        // mode is read after it, so initViews must not depend on mode.
        editing = intent.getBooleanExtra("isEditTrip", false);
        tripPrivacy = intent.getIntExtra("trip_privacy", 0);

        initViews();
        initListeners();
        imageSize = Utility.dipToPx(getApplicationContext(), 100.0f);
        mode = getMode();
        tripName = intent.getStringExtra("trip_name");
        // Mode 0 swaps the read-only header and note row for a name field with the keyboard forced
        // open, and takes its privacy from the trip through initPrivacy.
        if (mode == 0)
        {
            // add trip data
            headerLayout.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            headerTitle.setText(R.string.add_trip_data);
            nameEdit.setHint(R.string.add_trip_data);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            initPrivacy();
        }
        if (mode == 2)
        {// edit way point
            autoLocate = false;
            deleteButton.setVisibility(View.VISIBLE);
            headerTitle.setText(R.string.edit_way_point);
            // Track id from the id extra, -1 when missing; the stored track is fetched from
            // CurrentTripCenter by that id.
            trackId = intent.getIntExtra("id", -1);
            Logger.e("track id = " + trackId);
            track = currentTripCenter.getTrack(trackId);
            // Only notes, time and earth coordinates are copied, exactly the fields onPostExecute
            // compares to decide whether the track was edited.
            originalTrack = new Track();
            originalTrack.notes = track.notes;
            originalTrack.time = track.time;
            originalTrack.earthLatitude = track.earthLatitude;
            originalTrack.earthLongitude = track.earthLongitude;
            if (track != null)
            {
                // Where the stored photo is loaded from: while a trip is edited track.photo is
                // loaded as a URL, otherwise it is a name resolved by ImageUtility.getPhotoPath
                // under the current trip's id.
                if (!track.photo.isEmpty())
                {
                    if (editing && track.sourceType == 3)
                    {
                        bigPhotoUri = intent.getStringExtra("bigPhotoUri");
                        FrescoManager.loadUrl(track.photo).resize(imageSize, imageSize).autoRotate(true).into(photoView);
                    }
                    else
                    {
                        if (editing)
                        {
                            FrescoManager.loadUrl(track.photo).resize(imageSize, imageSize).autoRotate(true).into(photoView);
                        }
                        else
                        {
                            FrescoManager.loadFile(ImageUtility.getPhotoPath(track.photo, currentTrip.id)).resize(imageSize, imageSize).autoRotate(true).into(photoView);
                        }
                    }
                }
                photoPath = track.photo;
                // photoType -1 keeps the save from reprocessing this stored photo as long as it is
                // neither replaced nor removed.
                photoType = -1;
                if (!track.notes.isEmpty())
                {
                    titleText.setText(track.notes);
                    titleIcon.setVisibility(View.GONE);
                }
                if (editing)
                {
                    currentTrip = currentTripCenter.getEditTrip();
                }
                else
                {
                    currentTrip = currentTripCenter.getCurrentTrip();
                    tripPrivacy = currentTrip.privacy;
                }
                // For a trip at 0 the track's own setting is restored: 1 shows share with state 2,
                // 2 shows only-me with state 0, and 0 leaves state 0 and value 0, which the click
                // handler treats as private whose next step is share.
                if (tripPrivacy == 0)
                {
                    privacyState = track.privacySettings;
                    privacyValue = track.privacySettings;
                    if (privacyState == 1)
                    {
                        privacyButton.setImageResource(R.drawable.icon_add_share);
                        privacyState = 2;
                    }
                    else if (privacyState == 2)
                    {
                        privacyButton.setImageResource(R.drawable.icon_add_only_me);
                        privacyState = 0;
                    }
                }
                else if (tripPrivacy == 1)
                {
                    // For a shared trip a track at 1 stays share with state 2, and a track at 2
                    // shows only-me with state 1, so the next tap returns to share. The share icon
                    // is set first and replaced in the second case.
                    privacyButton.setImageResource(R.drawable.icon_add_share);
                    // share to others
                    if (track.privacySettings == 1)
                    {
                        sharedPrivacy = true;
                        privacyState = 2;
                        privacyValue = 1;
                    }
                    else if (track.privacySettings == 2)
                    {
                        privacyButton.setImageResource(R.drawable.icon_add_only_me);
                        privacyState = 1;
                        privacyValue = 2;
                    }
                }
                else if (tripPrivacy == 2)
                {
                    // A trip at 2 overrides whatever the track holds: value 2, button disabled,
                    // lock icon.
                    privacyState = 0;
                    privacyValue = 2;
                    privacyButton.setEnabled(false);
                    privacyButton.setImageResource(R.drawable.icon_add_lock);
                }
                // The track's own share bindings seed snsBind, and a locked trip also tells
                // snsBind the point is private.
                snsBind.setSinaBind(track.isSinaBind());
                snsBind.setTencentBind(track.isTencentBind());
                snsBind.setPrivacy(tripPrivacy == 2);
                Logger.e("track = " + track);
                Logger.e("track earthLatitude = " + track.earthLatitude);
                Logger.e("track earthLongitude = " + track.earthLongitude);
                trackTime = track.time;
                timeZoneId = track.timeZone;
                // 2000.0 is what the save writes when there is no location, so the point is
                // restored only when both earth coordinates are real.
                if (track.earthLatitude != 2000.0 && track.earthLongitude != 2000.0)
                {
                    // Degrees times 1e6 truncated to int, e.g. 31.2304 becomes 31230400. The
                    // stored mars pair is reused rather than recomputed from the earth pair.
                    currentGeoPoint = new GeoPoint((int) (track.earthLatitude * 1e6), (int) (track.earthLongitude * 1e6));
                    offsetGeoPoint = new GeoPoint((int) (track.marsLatitude * 1e6), (int) (track.marsLongitude * 1e6));
                    locationSet = true;
                    updateMapView(false);
                }
                // A positive track.poi_id means the track has a POI, which becomes the marker.
                // lastPoiNetId records it so onPostExecute can tell whether it changed.
                if (track.poi_id > 0)
                {
                    poi = track.netPoi;
                    lastPoiNetId = poi.netId;
                    findViewById(R.id.iv_choose_poi).setVisibility(View.GONE);
                    poiNameText.setText(track.netPoi.name);
                    currentPoiCategory(track.netPoi);
                }
                else if (currentGeoPoint == null)
                {
                    // No POI and no point: in mode 2 updateMapView(true) shows the empty-location
                    // view at zoom 3 and removes the location marker.
                    updateMapView(true);
                }

                // The stored EXIF JSON is kept so saving an edit without a new photo writes it
                // back unchanged.
                exifJson = track.exif;
            }
        }
        else
        { // add way point
            // A new point starts at the current time and the last known fix, which may still be
            // null.
            trackTime = System.currentTimeMillis();
            locateCurrent();
        }

        // A missing or empty zone falls back to the device default, so formatting below always has
        // a zone.
        if (timeZoneId == null || timeZoneId.isEmpty())
        {
            timeZoneId = TimeZone.getDefault().getID();
        }
        // The formatted text is split at its single space: the yyyy.MM.dd part goes into dateText
        // and the HH:mm part into timeText, and the pickers and the save parse them back.
        String[] dateTimeStr = Utility.formatTime(trackTime, timeZoneId, "yyyy.MM.dd HH:mm")
            .split(" ");
        dateText.setText(dateTimeStr[0]);
        timeText.setText(dateTimeStr[1]);
        // Centres only when both points exist; otherwise the map keeps its current view.
        updateMapCenter();
        // Mode 1 fetches the photo at once: source 0 opens the camera, source 1 loads the uri
        // extra and stops auto-locating because the photo's own data will place the point.
        if (mode == 1)
        {
            fromIntent = true;
            photoType = getIntent().getIntExtra("source", 0);
            if (photoType == 0)
            {
                openCamera();
                photoFlag = 1;
            }
            if (photoType == 1)
            {
                autoLocate = false;
                fromGallery = true;
                loadPhoto((Uri)intent.getParcelableExtra("uri"));
                photoFlag = 1;
            }
            // Privacy for mode 1 comes from the trip through initPrivacy, after whatever initViews
            // set.
            initPrivacy();
        }
    }

    /**
     * 组件初始化设置
     */
    private void initViews()
    {
        headerTitle = (TextView)findViewById(R.id.tv_title);
        headerTitle.setText(R.string.add_way_point);
        mapView = (MapView)findViewById(R.id.addwaypoint_map_view);
        mapController = mapView.getController();
        backButton = (ImageButton)findViewById(R.id.btn_back);
        submitButton = (ImageButton)findViewById(R.id.btn_save);
        submitButton.setVisibility(View.VISIBLE);
        photoView = (SimpleDraweeView)findViewById(R.id.iv_photo);
        nameEdit = (EditText)findViewById(R.id.et_name);
        titleText = (TextView)findViewById(R.id.tv_custom_title);
        titleIcon = (ImageView)findViewById(R.id.iv_edit);
        titleLayout = (RelativeLayout)findViewById(R.id.rl_title);
        centerPin = (ImageView)findViewById(R.id.iv_location_center_pin);
        optionIcon = (ImageView)findViewById(R.id.iv_category);
        privacyButton = (ImageView)findViewById(R.id.iv_privacy);
        clearPoiButton = (ImageView)findViewById(R.id.iv_poi_clear);
        deleteButton = (ImageView)findViewById(R.id.iv_delete);
        noLocationLayout = (RelativeLayout)findViewById(R.id.rl_no_location);
        emptyLocationLayout = (RelativeLayout)findViewById(R.id.rl_no_target_location);
        locationLayout = (LinearLayout)findViewById(R.id.ll_location);
        dateText = (TextView)findViewById(R.id.tv_date);
        timeText = (TextView)findViewById(R.id.tv_time);
        dateSummaryText = (TextView)findViewById(R.id.tv_date_summary);
        timeSummaryText = (TextView)findViewById(R.id.tv_time_summary);
        progressBar = (ProgressBar)findViewById(R.id.pb_picture);
        headerLayout = (RelativeLayout)findViewById(R.id.rl_header);
        poiLayout = (RelativeLayout)findViewById(R.id.rl_poi);
        poiNameText = (TextView)findViewById(R.id.iv_poi);
        tipLayout = (RelativeLayout)findViewById(R.id.rl_tip);
        // snsBind is created with this activity, and onActivityResult forwards every result to it.
        snsBind = new SNSBind(this, false);
        locationCenter = LocationCenter.getInstance(getApplicationContext());
        overlays = mapView.getOverlays();
        progressDialog = new ProgressDialog(this);
        currentTripCenter = CurrentTripCenter.getInstance(getApplicationContext());
        // The location marker bitmap is decoded once here and locationOverlay is added before any
        // fix exists, so later code only moves it.
        markBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.icon_maplocation);
        locationOverlay = new AMapOverlayMarkLocation(markBitmap);
        locationOverlay.setOffset(0.5f, -0.5f);
        overlays.add(locationOverlay);
        netIdDbManager = new NetIdDBManager(this);
        // 获取行程
        if (editing)
        {
            currentTrip = currentTripCenter.getEditTrip();
        }
        else
        {
            currentTrip = currentTripCenter.getCurrentTrip();
        }

        // Privacy seed while editing a trip: 0 shows private and selected (state 1, value 0), 1
        // shows share (2, 1) and marks the trip shared, 2 locks the button at value 2.
        if (editing)
        {
            if (tripPrivacy == 0)
            {
                privacyButton.setImageResource(R.drawable.icon_add_private);
                privacyButton.setSelected(true);
                privacyState = 1;
                privacyValue = 0;
            }
            else if (tripPrivacy == 1)
            {
                privacyButton.setImageResource(R.drawable.icon_add_share);
                privacyState = 2;
                privacyValue = 1;
                sharedPrivacy = true;
            }
            else if (tripPrivacy == 2)
            {
                privacyButton.setEnabled(false);
                privacyButton.setImageResource(R.drawable.icon_add_lock);
                privacyState = 0;
                privacyValue = 2;
            }
            snsBind.setPrivacy(tripPrivacy == 2);
        }
        else
        {
            if (currentTrip != null)
            {
                // Outside editing the same mapping uses the current trip's privacy, and tripId is
                // the trip's id for the photo directories.
                tripId = currentTrip.id;
                // 设置环迹权限icon
                if (currentTrip.privacy == 0)
                {
                    privacyButton.setImageResource(R.drawable.icon_add_private);
                    privacyState = 1;
                    privacyValue = 0;
                }
                else if (currentTrip.privacy == 1)
                {
                    privacyButton.setImageResource(R.drawable.icon_add_share);
                    privacyState = 2;
                    privacyValue = 1;
                    sharedPrivacy = true;
                }
                else if (currentTrip.privacy == 2)
                {
                    privacyButton.setEnabled(false);
                    privacyButton.setImageResource(R.drawable.icon_add_lock);
                    privacyState = 0;
                    privacyValue = 2;
                }
                // The trip's share bindings seed snsBind, and a locked trip marks it private.
                snsBind.setSinaBind(currentTrip.sinaBind);
                snsBind.setTencentBind(currentTrip.tencentBind);
                snsBind.setPrivacy(currentTrip.privacy == 2);
            }
            else
            {
                // No current trip yet: tripId is the stored trip_id plus one, e.g. 41 gives 42,
                // and the button starts at private (state 1, value 0).
                tripId = this.getSharedPreferences("application",
                    Context.MODE_PRIVATE).getInt("trip_id", 0) + 1;
                Logger.e("tripId: " + tripId);
                privacyButton.setImageResource(R.drawable.icon_add_private);
                privacyState = 1;
                privacyValue = 0;
            }
        }
        mapActivity = this;
    }

    /**
     * Shows a POI on the map; called at start for an edited track's POI and when ChoosePoiActivity
     * returns one. It hides the centre pin because the POI marker takes its place.
     */
    public void currentPoiCategory(NetPoi poi)
    {
        centerPin.setVisibility(View.GONE);
        // A category with no icon leaves poiBitmap as it was, so an earlier icon is reused; with
        // none at all no POI marker is built.
        if (Category.getPoiIcons().containsKey(poi.category))
        {
            poiBitmap = BitmapFactory.decodeResource(getResources(),
                Category.getPoiIcons().get(poi.category));
        }
        // The old overlay is removed before a new one is built, so at most one POI marker stays in
        // overlays.
        if (poiOverlay != null)
        {
            overlays.remove(poiOverlay);
        }

        if (poiBitmap != null)
        {
            poiOverlay = new AMapOverlayMarkLocation(poiBitmap);
            poiOverlay.setOffset(0.4f, 0f);
        }
        // reverseCorrectCoordinates takes longitude then latitude and answers in that order;
        // poiGeoPoint keeps the POI's own coordinates and poiMapPoint the converted pair.
        double[] poiBaiduPoint = AMapLocationUtility.reverseCorrectCoordinates(poi.lng,
            poi.lat, this);
        poiGeoPoint = AMapLocationUtility.toGeoPoint(poi.lat,
            poi.lng);
        poiMapPoint = AMapLocationUtility.toGeoPoint(poiBaiduPoint[1], poiBaiduPoint[0]);
        // Without a current point the map follows the POI, and a latitude or longitude of exactly
        // 0 is taken as a POI without position, showing the empty view at zoom 3. With a current
        // point the marker sits on that point and the map centres on offsetGeoPoint.
        if (currentGeoPoint == null)
        {
            if (this.poi.lat == 0 || this.poi.lng == 0)
            {
                emptyLocationLayout.setVisibility(View.VISIBLE);
                mapController.setZoom(3);
                mapController.animateTo(AMapLocationUtility.toGeoPoint(36.031332,
                    103.798828));
            }
            else
            {
                emptyLocationLayout.setVisibility(View.GONE);
                if (poiOverlay != null)
                {
                    poiOverlay.setCoordinates(poi.lat, poi.lng, poiBaiduPoint[1], poiBaiduPoint[0]);
                }
                mapController.setCenter(poiGeoPoint);
                mapController.setZoom(zoomLevel);
            }
        }
        else
        {
            emptyLocationLayout.setVisibility(View.GONE);
            if (poiOverlay != null)
            {
                poiOverlay.setCoordinates(offsetGeoPoint.getLatitudeE6() / 1e6, offsetGeoPoint.getLongitudeE6() / 1e6, currentGeoPoint.getLatitudeE6() / 1e6, currentGeoPoint.getLongitudeE6() / 1e6);
            }
            mapController.setCenter(offsetGeoPoint);
            mapController.setZoom(zoomLevel);
        }
        if (poiOverlay != null)
        {
            overlays.add(poiOverlay);
        }
        // Redraws so the overlay changes above become visible.
        mapView.invalidate();
    }

    /**
     * 控件监听初始化
     */
    private void initListeners()
    {

        // onTouch returns true for every event, so the MapView never pans or zooms by touch here.
        // A press released within 200 ms opens AMapVerifyLocationActivity under request 11: a 150
        // ms tap opens it, a 300 ms press does nothing.
        mapView.setOnTouchListener(new View.OnTouchListener()
        {
            private long last;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                int action = motionEvent.getAction();
                Logger.e("action is " + action);
                if (action == MotionEvent.ACTION_DOWN)
                {
                    last = System.currentTimeMillis();
                    Logger.e("action_down");
                }
                if (action == MotionEvent.ACTION_UP)
                {
                    Logger.e("action_up "
                        + (System.currentTimeMillis() - last));
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - last) < 200)
                    {
                        Intent intent;
                        // The verify screen starts at the current point, else at the POI, else
                        // with no position; the POI extra is passed in every case and may be null.
                        if (currentGeoPoint == null)
                        {
                            if (poi != null)
                            {
                                intent = AMapLocationUtility.createIntent(poiMapPoint);
                            }
                            else
                            {
                                intent = new Intent();
                            }
                        }
                        else
                        {
                            intent = AMapLocationUtility
                                .createIntent(currentGeoPoint);
                        }
                        intent.putExtra("poi", poi);
                        intent.setClass(getApplicationContext(),
                            AMapVerifyLocationActivity.class);
                        startActivityForResult(intent, 11);
                    }
                }
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Leaves without saving; nothing picked on this screen is stored.
                mapActivity.finish();
                TCAgent.onEvent(mapActivity,
                    getString(R.string.message_click_event),
                    getString(R.string.message_click_item_back));
            }
        });
        tipLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                tipLayout.setVisibility(View.GONE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Taps are ignored while a photo is being read. Mode 0 needs a non-blank name; the
                // other modes need a non-blank note or a photo.
                if (canSubmit)
                {
                    if (mode == 0)
                    {
                        if (nameEdit.getText().toString().trim().isEmpty())
                        {
                            Utility.showToast(getApplicationContext(),
                                R.string.need_vaild_item_name);
                            return;
                        }
                    }
                    else
                    {
                        if (titleText.getText().toString().trim().isEmpty()
                            && photoPath.isEmpty())
                        {
                            Utility.showToast(getApplicationContext(),
                                R.string.need_vaild_item_name_or_photo);
                            return;
                        }
                    }
                    Utility.hideInput(mapActivity);
                    // Disabled before any dialog or task so a second tap cannot save twice; the
                    // cancel button, case 50 and the failure messages enable it again.
                    submitButton.setEnabled(false);
                    // Without a point the user must confirm saving without location, unless
                    // editing a track, using a gallery photo or having already chosen no location.
                    if (currentGeoPoint == null
                        && mode != 2
                        && !fromGallery
                        && !noLocationChosen)
                    {
                        AlertDialog dlg = new OblaRelAlertDialog(mapActivity);
                        dlg.setTitle(R.string.alert_title_notice);
                        dlg.setIcon(0);
                        dlg.setMessage(getString(R.string.whether_save_trip_without_location));
                        dlg.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getString(R.string.cancel_save),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                    int i)
                                {
                                    dialogInterface.cancel();
                                    submitButton.setEnabled(true);
                                }
                            });
                        // Not cancelable, so the button is re-enabled only through the cancel
                        // button or the save path.
                        dlg.setCancelable(false);
                        dlg.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.save),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                    int i)
                                {
                                    // Confirming re-reads the trip: with one the save task runs,
                                    // without one TripSettingDialogActivity creates it under
                                    // request 50 and case 50 then starts the save. Unlike submit,
                                    // this path also opens trip setup while editing.
                                    if (editing)
                                    {
                                        currentTrip = currentTripCenter.getEditTrip();
                                    }
                                    else
                                    {
                                        currentTrip = currentTripCenter.getCurrentTrip();
                                    }
                                    if (currentTrip != null)
                                    {
                                        new SumbitDataAsyncTask(
                                            AMapTripAddWayPointActivity.this)
                                            .execute();
                                    }
                                    else
                                    {
                                        Trip trip = new Trip();
                                        trip.name = tripName;
                                        if (currentGeoPoint != null)
                                        {
                                            double editLatitude = currentGeoPoint.getLatitudeE6() / 1e6;
                                            double editLongitude = currentGeoPoint.getLongitudeE6() / 1e6;
                                            trip.startLatitude = editLatitude;
                                            trip.startLongitude = editLongitude;
                                            if (offsetGeoPoint != null)
                                            {
                                                trip.startMarsLatitude = offsetGeoPoint.getLatitudeE6() / 1e6;
                                                trip.startMarsLongitude = offsetGeoPoint.getLongitudeE6() / 1e6;
                                            }
                                            else
                                            {
                                                trip.startMarsLatitude = editLatitude;
                                                trip.startMarsLongitude = editLongitude;
                                            }
                                        }
                                        else
                                        {
                                            trip.startLatitude = 2000.0;
                                            trip.startLongitude = 2000.0;
                                            trip.startMarsLatitude = 2000.0;
                                            trip.startMarsLongitude = 2000.0;
                                        }
                                        Intent intent = new Intent(
                                            mapActivity,
                                            TripSettingDialogActivity.class);
                                        intent.putExtra("current_trip", trip);
                                        mapActivity
                                            .startActivityForResult(intent, 50);
                                    }
                                }
                            });
                        if (dlg.isShowing() != true)
                        {
                            dlg.show();
                        }
                    }
                    else
                    {
                        submit();
                    }
                }
            }
        });

        photoView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                fromIntent = false;
                if (photoPopDialog == null)
                {
                    // The labels are also the keys: each row's text tag is compared with these
                    // resource strings to pick the action.
                    String[] labels = {getString(R.string.select_picture_take_photo),
                        getString(R.string.select_picture_from_gallery)};
                    photoPopDialog = new PopDialog(mapActivity, null, labels);
                    photoPopDialog
                        .setOnItemClick(new AdapterView.OnItemClickListener()
                        {

                            @Override
                            public void onItemClick(
                                AdapterView<?> adapterView, View view,
                                int i, long l)
                            {
                                String tag = (String)view.getTag();
                                Logger.d("debug", "ivPhotot tag = " + tag);
                                String takePhoto = getString(R.string.select_picture_take_photo);
                                String fromGallary = getString(R.string.select_picture_from_gallery);
                                String removePhoto = getString(R.string.remove_photo);
                                // Camera and gallery both record photoFlag 1 for the analytics
                                // event the save sends.
                                if (takePhoto.equals(tag))
                                {
                                    openCamera();
                                    photoFlag = 1;
                                }
                                else if (fromGallary.equals(tag))
                                {
                                    openGallery();
                                    photoFlag = 1;
                                }
                                else if (removePhoto.equals(tag))
                                {
                                    // Removing asks first. Confirming resets photoPath and
                                    // photoType to -2, shows the default image and calls
                                    // resetLocation to restore the point the photo had replaced.
                                    photoFlag = 0;
                                    if (photoAlertDialog == null)
                                    {
                                        photoAlertDialog = new OblaRelAlertDialog(
                                            mapActivity);
                                        photoAlertDialog
                                            .setMessage(getString(R.string.whether_remove_photo));
                                        photoAlertDialog
                                            .setTitle(getString(R.string.alert_title_notice));
                                        photoAlertDialog.setIcon(0);
                                        photoAlertDialog
                                            .setButton(
                                                AlertDialog.BUTTON2,
                                                getString(R.string.cancel),
                                                new DialogInterface.OnClickListener()
                                                {

                                                    @Override
                                                    public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                    {
                                                        photoAlertDialog
                                                            .dismiss();
                                                    }
                                                });
                                        photoAlertDialog.setButton(
                                            AlertDialog.BUTTON1,
                                            getString(R.string.ok),
                                            new DialogInterface.OnClickListener()
                                            {

                                                @Override
                                                public void onClick(
                                                    DialogInterface dialog,
                                                    int which)
                                                {
                                                    photoPath = "";
                                                    photoType = -2;
                                                    FrescoManager.loadResource(R.drawable.icon_defualt_photo)
                                                        .resize(imageSize, imageSize)
                                                        .into(photoView);
                                                    resetLocation();
                                                    fromGallery = false;
                                                    updateMapCenter();
                                                }
                                            });
                                    }
                                    if (photoAlertDialog.isShowing() != true)
                                    {
                                        photoAlertDialog.show();
                                    }
                                }
                                photoPopDialog.dismiss();
                            }
                        });
                }
                // The remove row is offered only when there is a photo: dropped when photoPath is
                // empty, added back when it is missing.
                String remove = getString(R.string.remove_photo);

                if (photoPath == null || photoPath.equals(""))
                {
                    photoPopDialog.removeItem(remove);
                }
                else
                {
                    if (photoPopDialog.indexOf(remove) == -1)
                    {
                        photoPopDialog
                            .addItem(getString(R.string.remove_photo));
                    }
                }
                photoPopDialog.show();
            }
        });

        // Deleting asks first and runs on a worker thread; the outcome reaches resultHandler as
        // message 21 for a local-only delete or through netListener's task 20.
        deleteButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                Logger.e("click del track!!");
                if (deleteAlertDialog == null)
                {
                    deleteAlertDialog = new OblaRelAlertDialog(mapActivity);
                    deleteAlertDialog
                        .setMessage(getString(R.string.whether_remove_way_point));
                    deleteAlertDialog
                        .setTitle(getString(R.string.alert_title_notice));
                    deleteAlertDialog.setIcon(0);
                    deleteAlertDialog.setButton(AlertDialog.BUTTON2,
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(
                                DialogInterface dialog, int which)
                            {
                                deleteAlertDialog.dismiss();
                            }
                        });
                    deleteAlertDialog.setButton(AlertDialog.BUTTON1,
                        getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(
                                DialogInterface dialog, int which)
                            {
                                // The progress dialog doubles as a guard: while it shows, another
                                // confirm starts no second thread.
                                if (!progressDialog.isShowing())
                                {
                                    progressDialog.show();
                                    new Thread(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {
                                            // A non-zero track.netTrackId is used as the net id directly.
                                            // Outside trip editing a zero id is looked up in
                                            // netIdDbManager, and -1 means the track has no server
                                            // copy, so only the local row is removed.
                                            long id = track.netTrackId;
                                            if (!editing && id == 0)
                                            { // get net id
                                                id = netIdDbManager.getNetId(
                                                    track.id, 1);
                                            }
                                            Logger.e("get net id = " + id);
                                            if (id == -1)
                                            {// error
                                                Message msg = new Message();
                                                msg.arg1 = 21;
                                                // The local row is removed directly and arg2 reports
                                                // whether that succeeded.
                                                if (currentTripCenter
                                                    .deleteTrack(track))
                                                {
                                                    msg.arg2 = 1;
                                                }
                                                else
                                                {
                                                    msg.arg2 = 0;
                                                }
                                                resultHandler
                                                    .sendMessage(msg);
                                            }
                                            else
                                            {// delete track
                                                Logger.e("delete track netId"
                                                    + id);
                                                NetTrackManager manager = new NetTrackManager(
                                                    getApplicationContext());
                                                // In trip editing the trip's net id comes from
                                                // currentTrip.netId. Otherwise it is looked up from the
                                                // track's trip id (track.tripId).
                                                long tripNetId = 0;
                                                if (editing)
                                                {
                                                    tripNetId = currentTrip.netId;
                                                }
                                                else
                                                {
                                                    tripNetId = netIdDbManager.getNetId(track.tripId, 0);
                                                }
                                                // The resolved ids are written onto the track before
                                                // NetTrackManager sends it, and netListener removes
                                                // the local row only after a 200.
                                                track.netTrackId = id;
                                                track.tripNetId = tripNetId;
                                                manager.deleteTrack(track, 20,
                                                    netListener);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                }
                if (deleteAlertDialog.isShowing() != true)
                {
                    deleteAlertDialog.show();
                    Logger.e("show dialog");
                }
            }
        });
        dateText.setOnClickListener(new View.OnClickListener()
        {
            DatePickerDialog datePicker;

            @Override
            public void onClick(View view)
            {
                // The date text is split at the dots; for example month 03 is passed as 2 because
                // the picker counts months from 0.
                view.setEnabled(false);
                String dateStr = dateText.getText().toString();
                String[] dateArray = dateStr.split("\\.");
                // Built on the first click only, so later clicks reopen the same dialog at the
                // date last picked in it rather than re-reading dateText.
                if (datePicker == null)
                {
                    datePicker = new DatePickerDialog(
                        AMapTripAddWayPointActivity.this,
                        R.style.dialog,
                        new DatePickerDialog.OnDateSetListener()
                        {
                            @Override
                            public void onDateSet(DatePicker datePicker,
                                int year, int month, int day)
                            {
                                // Back to 1-based and zero-padded, e.g. month 2 and day 7 give
                                // .03.07, matching the yyyy.MM.dd text the save parses.
                                int date = month + 1;
                                String monthStr = date < 10 ? "0"
                                    + date : date + "";
                                String dayStr = day < 10 ? ("0" + day)
                                    : ("" + day);
                                dateText.setText(year + "." + monthStr + "."
                                    + dayStr);
                            }
                        }, Integer.parseInt(dateArray[0]),
                        Integer.parseInt(dateArray[1]) - 1,
                        Integer.parseInt(dateArray[2]));
                }
                if (datePicker.isShowing() != true)
                {
                    datePicker.show();
                }
                view.setEnabled(true);
            }
        });

        timeText.setOnClickListener(new View.OnClickListener()
        {
            TimePickerDialog timePicker;

            @Override
            public void onClick(View view)
            {
                String timeStr = timeText.getText().toString();
                // Same pattern for the time: a 24-hour picker built once from timeText that writes
                // HH:mm back, so 9 and 5 become 09:05.
                String[] timeArray = timeStr.split(":");
                if (timePicker == null)
                {
                    timePicker = new TimePickerDialog(
                        AMapTripAddWayPointActivity.this,
                        R.style.dialog,
                        new TimePickerDialog.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(
                                TimePicker timePicker, int hour,
                                int minute)
                            {
                                String hourStr = hour < 10 ? ("0" + hour)
                                    : ("" + hour);
                                String minuteStr = minute < 10 ? ("0" + minute)
                                    : ("" + minute);
                                timeText.setText(hourStr + ":" + minuteStr);
                            }
                        }, Integer.parseInt(timeArray[0]),
                        Integer.parseInt(timeArray[1]), true);
                }
                if (timePicker.isShowing() != true)
                {
                    timePicker.show();
                }
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The note is edited on TextEnterActivity under request 100 with the current note
                // as the starting value; case 100 writes the answer back.
                Intent intent = new Intent(mapActivity, TextEnterActivity.class);
                intent.putExtra("title", getString(R.string.way_point_description));
                intent.putExtra("initialValue", titleText.getText().toString());
                intent.putExtra("wayPoint", 1);
                startActivityForResult(intent, 100);
            }
        });
        // Tapping cycles the privacy. privacyValue is the value later written into track.privacySettings, and
        // privacyState only decides the next step. For a trip that is not shared the cycle is
        // private (state 1, value 0), then share (2, 1), then only-me (0, 2), then back to
        // private. For a shared trip (sharedPrivacy) only-me sets state 1, so the next tap goes
        // back to share and private is skipped. When the trip privacy is 2, the button is disabled
        // with the lock icon and the value stays 2.
        privacyButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                if (privacyState == 0 && privacyValue == 0)
                {
                    ((ImageView)view).setImageResource(R.drawable.icon_add_share);
                    privacyState = 2;
                    privacyValue = 1;
                    snsBind.setPrivacy(true);
                }
                else
                {
                    if (privacyState == 0)
                    {
                        ((ImageView)view).setImageResource(R.drawable.icon_add_private);
                        privacyState = 1;
                        privacyValue = 0;
                    }
                    else if (privacyState == 1)
                    {
                        ((ImageView)view).setImageResource(R.drawable.icon_add_share);
                        privacyState = 2;
                        privacyValue = 1;
                    }
                    else if (privacyState == 2)
                    {
                        ((ImageView)view).setImageResource(R.drawable.icon_add_only_me);
                        if (sharedPrivacy)
                        {
                            privacyState = 1;
                        }
                        else
                        {
                            privacyState = 0;
                        }
                        privacyValue = 2;
                        snsBind.setSinaBind(false);
                    }
                    snsBind.setPrivacy(privacyValue == 2);
                }
            }
        });
        clearPoiButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showClearPoiDialog();
            }
        });
        poiLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Opens ChoosePoiActivity; its answer arrives as request 40.
                choosePoi();

            }
        });
        locationLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the verify screen in mode 12 under request 11. With a trip it starts at
                // the stored track nearest to the shown date and time, otherwise with no position.
                Intent intent = new Intent();
                if (currentTrip != null)
                {
                    long time = Utility.parseTime(dateText.getText().toString() + " " + timeText.getText().toString(), timeZoneId, "yyyy.MM.dd HH:mm");
                    Track dayTrack = currentTripCenter.getNearestTrack(time);
                    if (dayTrack != null)
                    {
                        intent = AMapLocationUtility.createIntent(AMapLocationUtility.getGeoPoint(dayTrack, 0));
                    }
                }
                intent.putExtra("mode", 12);
                intent.setClass(mapActivity, AMapVerifyLocationActivity.class);
                startActivityForResult(intent, 11);
            }
        });
    }

    /**
     * Asks before dropping the POI. The dialog is built once, and its message is rebuilt with the
     * POI's category name on every call.
     */
    final void showClearPoiDialog()
    {
        if (poiDialog == null)
        {
            poiDialog = new OblaRelAlertDialog(mapActivity);
            poiDialog.setTitle(R.string.alert_title_notice);
            poiDialog.setIcon(0);
            poiDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        poiDialog.dismiss();
                    }
                });
            poiDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // After clearing, the centre pin returns when a point exists, otherwise
                        // the empty view shows. In mode 2 track.poi_id is zeroed so the save
                        // stores the track without a POI.
                        if (currentGeoPoint != null)
                        {
                            centerPin.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            centerPin.setVisibility(View.GONE);
                            emptyLocationLayout.setVisibility(View.VISIBLE);
                        }
                        poi = null;
                        findViewById(R.id.iv_choose_poi).setVisibility(View.VISIBLE);
                        if (mode == 2)
                        {
                            track.poi_id = 0;
                        }
                        if (poiOverlay != null)
                        {
                            overlays.remove(poiOverlay);
                            mapView.invalidate();
                            poiOverlay = null;
                        }
                    }
                });
        }
        String poiCategoryName = getPoiCategoryName(poi);
        poiDialog.setMessage(getString(R.string.ok_to_clear_poi, poiCategoryName));
        // Nothing is shown when the category name is missing or is the text null.
        if (!poiDialog.isShowing() && !TextUtils.isEmpty(poiCategoryName) && !"null".equals(poiCategoryName))
        {
            poiDialog.show();
        }
    }

    /**
     * Returns null for no POI or a category missing from Category.getNameMap().
     */
    private String getPoiCategoryName(NetPoi poi)
    {
        return poi != null && Category.getNameMap().containsKey(poi.category)
            ? Category.getNameMap().get(poi.category)
            : null;
    }

    /**
     * 获取启动方式
     */
    private int getMode()
    {
        // 0 when the mode extra is missing, so a plain launch is treated as adding trip data.
        return this.getIntent().getIntExtra("mode", 0);
    }

    /**
     * 更新地图中心点 基准点为标记点
     */
    final void updateMapCenter()
    {
        // Needs both points. The satellite view centres on the earth point and the normal map on
        // the corrected one, since each view draws in its own coordinates.
        if (currentGeoPoint != null && offsetGeoPoint != null)
        {
            if (mapView.isSatellite())
            {
                mapController.setCenter(currentGeoPoint);
            }
            else
            {
                mapController.setCenter(offsetGeoPoint);
            }
            mapController.setZoom(zoomLevel);
        }
    }

    /**
     * 拼装数据
     */
    public void submit()
    {
        // The trip is re-read because trip setup or the delete path may have changed it since
        // onCreate.
        if (editing)
        {
            currentTrip = currentTripCenter.getEditTrip();
        }
        else
        {
            currentTrip = currentTripCenter.getCurrentTrip();
        }
        // Without a trip outside editing, the trip is created first through
        // TripSettingDialogActivity under request 50. Its start is the current point, with the
        // mars pair from offsetGeoPoint or the earth pair when that is null, or 2000.0 in all four
        // fields without a point.
        if (currentTrip == null && !editing)
        {
            Trip trip = new Trip();
            trip.name = tripName;
            if (currentGeoPoint != null)
            {
                double editLatitude = currentGeoPoint.getLatitudeE6() / 1e6;
                double editLongitude = currentGeoPoint.getLongitudeE6() / 1e6;
                trip.startLatitude = editLatitude;
                trip.startLongitude = editLongitude;
                if (offsetGeoPoint != null)
                {
                    trip.startMarsLatitude = offsetGeoPoint.getLatitudeE6() / 1e6;
                    trip.startMarsLongitude = offsetGeoPoint.getLongitudeE6() / 1e6;
                }
                else
                {
                    trip.startMarsLatitude = editLatitude;
                    trip.startMarsLongitude = editLongitude;
                }
            }
            else
            {
                trip.startLatitude = 2000.0;
                trip.startLongitude = 2000.0;
                trip.startMarsLatitude = 2000.0;
                trip.startMarsLongitude = 2000.0;
            }
            Intent intent = new Intent(mapActivity,
                TripSettingDialogActivity.class);
            intent.putExtra("current_trip", trip);
            mapActivity.startActivityForResult(intent, 50);
            overridePendingTransition(R.anim.dialog_enter,
                R.anim.dialog_exit);
        }
        else
        {
            // With a trip, or while editing, the save task runs directly and the save click is
            // recorded.
            new SumbitDataAsyncTask(AMapTripAddWayPointActivity.this)
                .execute();
            TCAgent.onEvent(mapActivity,
                getString(R.string.message_click_event),
                getString(R.string.message_click_item_save));

        }
    }

    /**
     * 选择地点
     */
    public void choosePoi()
    {
        // ChoosePoiActivity is seeded with the current point and told whether a trip is being
        // edited; the result comes back as request 40 with a net_poi extra.
        Intent intent = AMapLocationUtility.createIntent(currentGeoPoint);
        intent.setClass(getApplicationContext(), ChoosePoiActivity.class);
        intent.putExtra("serch_hint", "\u5730\u70b9");
        intent.putExtra("serch_type", 0);
        intent.putExtra("isEditTrip", editing);
        startActivityForResult(intent, 40);
        TCAgent.onEvent(mapActivity,
            getString(R.string.message_click_event),
            getString(R.string.message_click_item_poi));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so the two calls must stay
        // paired. locationCenter.startLocating() here pairs with locationCenter.stopLocating() in onPause.
        if (locationReceiver == null)
        {
            locationReceiver = new LocationReceivcer(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        this.registerReceiver(locationReceiver, filter);
        locationCenter.startLocating();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        locationCenter.stopLocating();
        if (locationReceiver != null)
        {
            this.unregisterReceiver(locationReceiver);
        }
        mapView.destroyDrawingCache();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // snsBind sees every result before the switch, so its own requests are handled whatever
        // happens below.
        snsBind.onActivityResult(requestCode, resultCode, data);
        // In mode 1 the screen exists only for the photo, so cancelling the first camera or
        // gallery result closes it; after any result firstResult is false.
        if (resultCode == RESULT_CANCELED
            && (requestCode == 10 || requestCode == 12)
            && mode == 1
            && firstResult)
        {
            finish();
            return;
        }
        firstResult = false;
        switch (requestCode)
        {
            // 拍照
            case 10:
                if (RESULT_OK == resultCode)
                {
                    // The camera wrote to the file named by cameraPhotoName; an empty name means
                    // there is no file to read, so only a toast is shown.
                    if (cameraPhotoName == null || cameraPhotoName.isEmpty())
                    {
                        Utility.showToast(mapActivity,
                            R.string.picture_load_failed);
                        return;
                    }
                    loadPhoto(getPhotoUri(cameraPhotoName));
                }
                break;
            // 相册
            case 12:
                if (RESULT_OK == resultCode)
                {
                    // The picked content uri is resolved to a file path inside loadPhoto.
                    Uri uri = data.getData();
                    loadPhoto(uri);
                }
                break;
            case 40:
                if (RESULT_OK == resultCode)
                {
                    // The POI is shown on the map, its name replaces the choose prompt, and the
                    // save later links or inserts it.
                    poi = data.getParcelableExtra("net_poi");
                    currentPoiCategory(poi);
                    Logger.e("writeToParcel NetPoi: " + poi.toString());
                    findViewById(R.id.iv_choose_poi).setVisibility(View.GONE);
                    poiNameText.setText(poi.name);
                }
                break;
            case 11:
                // Result 1 places the point by hand and stops auto-locating; 3 drops the location;
                // 4 drops the location and the POI. Results 3 and 4 show the empty view at zoom 3
                // at a fixed point.
                if (resultCode == 1)
                {
                    autoLocate = false;
                    locationSet = true;
                    // The verify screen answers with its map centre in map (GCJ) degrees.
                    com.amap.api.maps2d.model.LatLng earth = GCJ2WGS.gcjToWgs(data.getDoubleExtra("Latitude", 0), data.getDoubleExtra("Longitude", 0));
                    currentGeoPoint = AMapLocationUtility.toGeoPoint(earth.latitude, earth.longitude);
                    // correctCoordinates takes longitude then latitude and answers in that order,
                    // so index 1 becomes the latitude of offsetGeoPoint.
                    offsetCoords = AMapLocationUtility.correctCoordinates(
                        currentGeoPoint.getLongitudeE6() / 1e6, currentGeoPoint.getLatitudeE6() / 1e6, this);
                    offsetGeoPoint = new GeoPoint((int) (offsetCoords[1] * 1e6),
                        (int) (offsetCoords[0] * 1e6));
                    updateMapCenter();
                    updateMapView(false);
                }
                else if (resultCode == 3)
                { // set no location
                    currentGeoPoint = null;
                    emptyLocationLayout.setVisibility(View.VISIBLE);
                    noLocationChosen = true;
                    autoLocate = false;
                    centerPin.setVisibility(View.GONE);
                    noLocationLayout.setVisibility(View.GONE);
                    mapController.setZoom(3);
                    mapController.animateTo(AMapLocationUtility.toGeoPoint(36.031332,
                        103.798828));
                }
                else if (resultCode == 4)
                { // clear poi
                    currentGeoPoint = null;
                    emptyLocationLayout.setVisibility(View.VISIBLE);
                    noLocationChosen = true;
                    autoLocate = false;
                    centerPin.setVisibility(View.GONE);
                    noLocationLayout.setVisibility(View.GONE);
                    mapController.setZoom(3);
                    mapController.animateTo(AMapLocationUtility.toGeoPoint(36.031332,
                        103.798828));
                    poi = null;
                    findViewById(R.id.iv_choose_poi).setVisibility(View.VISIBLE);
                    if (mode == 2)
                    {
                        track.poi_id = 0;
                    }
                    if (poiOverlay != null)
                    {
                        overlays.remove(poiOverlay);
                        poiOverlay = null;
                    }
                }
                break;
            case 50: // setting
                // Returning from trip setup re-enables the button whatever the result; the save
                // runs only when the trip_state extra is true.
                Utility.hideInput(mapActivity);
                submitButton.setEnabled(true);
                if (RESULT_OK == resultCode)
                {
                    boolean samePrivacy = data.getBooleanExtra("trip_state",
                        false);
                    if (samePrivacy)
                    {
                        new SumbitDataAsyncTask(
                            AMapTripAddWayPointActivity.this).execute();
                    }
                }
                break;
            case 99:
                Logger.d("debug",
                    "codeAviary resultCode = " + resultCode);
                if (resultCode == RESULT_OK)
                {
                    // On success the camera name becomes pendingPhotoPath and is cleared so the
                    // next capture gets a fresh name; FilePhotoAsyncTask then runs with no
                    // argument and reads pendingPhotoPath.
                    if (cameraPhotoName != null && !cameraPhotoName.isEmpty())
                    {
                        pendingPhotoPath = cameraPhotoName;
                        cameraPhotoName = null;
                    }
                    new FilePhotoAsyncTask(this).execute();
                }
                else
                {
                    // A cancel closes the screen when the photo came from the launch intent;
                    // otherwise only the camera name is dropped.
                    if (fromIntent)
                    {
                        finish();
                    }
                    else
                    {
                        cameraPhotoName = null;
                    }
                }
                break;
            case 100:
                if (resultCode == RESULT_OK)
                {
                    // An empty note brings the edit icon back, a non-empty one hides it.
                    String titleName = data.getStringExtra("message");
                    titleText.setText(titleName);
                    if (titleName.isEmpty())
                    {
                        titleIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        titleIcon.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the point after the photo is removed: a new point relocates from the last fix, and
     * an edited track returns to its stored coordinates, or to the no-location view when both are
     * 2000.0.
     */
    final void resetLocation()
    {
        if (mode != 2)
        {
            locateCurrent();
        }
        else
        {
            if (track.earthLatitude == 2000.0
                && track.earthLongitude == 2000.0)
            {
                updateMapView(true);
            }
            else
            {
                currentGeoPoint = new GeoPoint((int) (track.earthLatitude * 1E6),
                    (int) (track.earthLongitude * 1E6));
                offsetGeoPoint = new GeoPoint((int) (track.marsLatitude * 1e6),
                    (int) (track.marsLongitude * 1e6));
                updateMapView(false);
            }
        }
    }

    /**
     * An existing path is used as is. Otherwise the name is taken as a file inside
     * PathUtility.getCameraDir(), which is where openCamera's timestamp names end up.
     */
    private Uri getPhotoUri(String photoName)
    {
        File photoFile = new File(photoName);
        if (!photoFile.exists())
        {
            File dir = PathUtility.getCameraDir();
            photoFile = new File(dir, photoName);
        }
        return Uri.fromFile(photoFile);
    }

    /**
     * 启动相机
     */
    final void openCamera()
    {
        // A name left from an earlier capture is reused; otherwise the current millisecond count
        // becomes the name, later resolved under the camera directory by getPhotoUri.
        if (cameraPhotoName == null || cameraPhotoName.isEmpty())
        {
            cameraPhotoName = System.currentTimeMillis() + "";
        }
        fromGallery = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image into that file, which case 10 then
        // reads back by the same name.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(cameraPhotoName));
        startActivityForResult(intent, 10);
    }

    /**
     * 启动相册
     */
    final void openGallery()
    {
        // fromGallery is set before the pick so the location receiver stops moving the point while
        // the picker is open.
        fromGallery = true;
        Intent intent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 12);
    }

    /**
     * 更新地图视图样式
     */
    private void updateMapView(boolean changMapViewToNotLocation)
    {
        // true shows a no-location state: in mode 2 without a point the empty view at zoom 3 with
        // the location marker removed, otherwise the no-location bar without the centre pin. false
        // shows a located state: the POI marker moves to the point if there is one, otherwise the
        // centre pin shows.
        Logger.e("changMapViewToNotLocation is "
            + changMapViewToNotLocation);
        if (changMapViewToNotLocation)
        {
            if (mode == 2)
            { // 编辑
                if (currentGeoPoint == null)
                { // 无定位
                    emptyLocationLayout.setVisibility(View.VISIBLE);
                    centerPin.setVisibility(View.GONE);
                    noLocationLayout.setVisibility(View.GONE);
                    mapController.setZoom(3);
                    mapController.animateTo(AMapLocationUtility
                        .toGeoPoint(36.031332, 103.798828));
                    if (locationOverlay != null)
                    {
                        overlays.remove(locationOverlay);
                    }
                }
                else
                {
                    centerPin.setVisibility(View.GONE);
                    noLocationLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                centerPin.setVisibility(View.GONE);
                noLocationLayout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (poiOverlay != null)
            {
                // Needs both points set; callers pass false only after assigning currentGeoPoint
                // and offsetGeoPoint.
                poiOverlay.setCoordinates(offsetGeoPoint.getLatitudeE6() / 1e6, offsetGeoPoint.getLongitudeE6() / 1e6, currentGeoPoint.getLatitudeE6() / 1e6, currentGeoPoint.getLongitudeE6() / 1e6);
            }
            else
            {
                centerPin.setVisibility(View.VISIBLE);
            }
            noLocationLayout.setVisibility(View.GONE);
            emptyLocationLayout.setVisibility(View.GONE);
        }
    }

    private void locateCurrent()
    {
        // The last fix from locationCenter, null before the first one.
        Location location = locationCenter.getLocation();
        if (location != null)
        {
            currentGeoPoint = new GeoPoint(
                (int) (location.getLatitude() * 1E6),
                (int) (location.getLongitude() * 1E6));
        }
        Logger.e("location is " + currentGeoPoint);
        if (currentGeoPoint != null)
        {
            // The corrected pair is computed from the earth point; index 1 is latitude and index 0
            // longitude.
            offsetCoords = AMapLocationUtility.correctCoordinates(
                currentGeoPoint.getLongitudeE6() / 1e6, currentGeoPoint.getLatitudeE6() / 1e6, this);
            offsetGeoPoint = new GeoPoint((int) (offsetCoords[1] * 1e6),
                (int) (offsetCoords[0] * 1e6));
            locationOverlay.setCoordinates(offsetGeoPoint.getLatitudeE6() / 1e6, offsetGeoPoint.getLongitudeE6() / 1e6, currentGeoPoint.getLatitudeE6() / 1e6, currentGeoPoint.getLongitudeE6() / 1e6);
            // the point may remain from an earlier photo while no fix is available
            if (location != null)
            {
                locationOverlay.setAccuracy(location.getAccuracy());
            }
            Logger.e("currentLocationOverlay is update location!!!");
            updateMapView(false);
        }
        else
        {
            // No point at all: a new point shows the no-location bar.
            updateMapView(true);
        }
    }

    /**
     * Receives action_location_change broadcasts while the screen is resumed and holds the
     * activity explicitly to read and write its fields.
     */
    final class LocationReceivcer extends BroadcastReceiver
    {

        final AMapTripAddWayPointActivity activity;

        LocationReceivcer(AMapTripAddWayPointActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action != null
                && "action_location_change".equals(action))
            {
                Location location = activity.locationCenter.getLocation();
                if (location != null)
                {
                    // toMars answers longitude then latitude, so coords[1] is the corrected
                    // latitude.
                    double[] coords = LocationUtility
                        .toMars(location, activity.getApplicationContext());
                    // A point that is fixed (editing, gallery photo, no location chosen, or placed
                    // by hand) is left alone and only the location marker follows the fix;
                    // otherwise the point itself follows it.
                    if (activity.mode == 2 || activity.fromGallery
                        || activity.noLocationChosen
                        || activity.locationSet)
                    {
                        activity.locationOverlay.setCoordinates(coords[1], coords[0], location.getLatitude(), location
                                .getLongitude());
                    }
                    else
                    {
                        activity.currentGeoPoint = AMapLocationUtility
                            .toGeoPoint(location.getLatitude(),
                                location.getLongitude());
                        activity.offsetGeoPoint = new GeoPoint(
                            (int)(coords[1] * 1e6),
                            (int)(coords[0] * 1e6));
                        activity.locationOverlay.setCoordinates(activity.offsetGeoPoint.getLatitudeE6() / 1e6, activity.offsetGeoPoint.getLongitudeE6() / 1e6, activity.currentGeoPoint.getLatitudeE6() / 1e6, activity.currentGeoPoint.getLongitudeE6() / 1e6);
                    }
                    activity.locationOverlay.setAccuracy(
                        location.getAccuracy());
                    Logger.e("receive location and not null");
                    activity.mapView.invalidate();
                    // Recentres only while autoLocate is still true, so a point placed on the
                    // verify screen is not pulled back to the device position.
                    if (activity.mode != 2
                        && !activity.fromGallery
                        && !activity.noLocationChosen)
                    {
                        activity.updateMapView(false);
                        if (activity.autoLocate)
                        {
                            activity.updateMapCenter();
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the way point off the main thread: onPreExecute shows progress and disables the
     * button, doInBackground builds and stores the track and, while a trip is edited, uploads it,
     * and onPostExecute remembers the POI and, outside trip editing, closes with the new id.
     */
    class SumbitDataAsyncTask extends
        AsyncTask<Void, Void, Long>
    {

        final AMapTripAddWayPointActivity activity;

        SumbitDataAsyncTask(AMapTripAddWayPointActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Long doInBackground(
            Void... params)
        {
            if (activity.editing)
            {
                // Read again because trip setup under request 50 may have just created the current
                // trip.
                activity.currentTrip = activity.currentTripCenter.getEditTrip();
            }
            else
            {
                activity.currentTrip = activity.currentTripCenter.getCurrentTrip();
            }
            String originalPhotoPath = null;
            // Mode 2 updates the loaded track and remembers its old photo for the cover check; the
            // other modes start a new Track of type 1 for the current trip.
            if (mode == 2)
            {// 作为更新操作处理
                originalPhotoPath = activity.track.photo;
            }
            else
            {// 作为新增操作处理
                activity.track = new Track();
                activity.track.tripId = activity.currentTrip.id;
                activity.track.type = 1;
            }
            // Mode 0 takes the typed name, every other mode the note text.
            if (mode == 0)
            { // 添加环迹属性
                activity.track.notes = nameEdit
                    .getText().toString();
            }
            else
            {// 添加航迹点
                activity.track.notes = titleText
                    .getText().toString();
            }
            Logger.e("photoPath is " + photoPath);
            activity.track.dataReady = true;
            // An empty photoPath means no photo. photoType -1 is the photo already stored on the
            // edited track, which needs no processing, so track.dataReady stays true. Only a newly picked
            // photo clears p and records its source in q and r for MakePhotoService.
            if (!"".equals(photoPath)
                && photoType != -1)
            {
                activity.track.dataReady = false;
                if (photoType == 0)
                {
                    activity.track.photoSource = getPhotoUri(
                        pendingPhotoPath).getPath(); // 源图路径
                    activity.track.sourceType = 0; // 来源普通照片
                }
                if (photoType == 1)
                {
                    activity.track.photoSource = imageUri.toString();
                    activity.track.sourceType = 1; // 来源系统相册
                }
            }
            // photoPath is stored even when empty, which is how a removed photo is saved.
            activity.track.photo = photoPath;
            // The share flags and the derived sync value come from snsBind as the user left it.
            activity.track.shareFlags = activity.snsBind.shareFlags;
            activity.track.sync = Track.getSync(activity.snsBind.shareFlags, false);
            // A POI with id above 0 is linked directly; otherwise it is inserted for this trip and
            // linked only when addPoi returns a positive id.
            if (activity.poi != null)
            {
                if (activity.poi.id > 0)
                {
                    activity.track.poi_id = activity.poi.id;
                }
                else
                {
                    activity.poi.tripId = activity.currentTrip.id;
                    long poiId = activity.currentTripCenter.addPoi(activity.poi); // 新增Poi
                    if (poiId > 0)
                    {
                        activity.track.poi_id = poiId;
                    }
                }
            }
            // The mars pair is recomputed from the earth point rather than taken from
            // offsetGeoPoint, and the zone is derived from the same point.
            if (activity.currentGeoPoint != null)
            {
                Logger.e("currentGeo is "
                    + activity.currentGeoPoint);
                double editLatitude = activity.currentGeoPoint.getLatitudeE6() / 1e6;
                double editLongitude = activity.currentGeoPoint.getLongitudeE6() / 1e6;

                activity.track.earthLatitude = editLatitude;
                activity.track.earthLongitude = editLongitude;

                double[] offsetCoords = AMapLocationUtility.correctCoordinates(editLongitude, editLatitude, activity.getApplicationContext());
                activity.track.marsLatitude = offsetCoords[1];
                activity.track.marsLongitude = offsetCoords[0];

                activity.track.timeZone = AMapLocationUtility.getTimeZoneId(editLongitude, editLatitude, activity.getApplicationContext());
            }
            else
            {
                // No point: all four coordinates become 2000.0, and the zone then comes from the
                // POI when one is linked and has real coordinates.
                Logger.e("No location");
                activity.track.earthLatitude = 2000.0;
                activity.track.earthLongitude = 2000.0;
                activity.track.marsLatitude = 2000.0;
                activity.track.marsLongitude = 2000.0;

                if (activity.track.poi_id > 0
                    && activity.poi != null
                    && activity.poi.lat != 2000.0
                    && activity.poi.lng != 2000.0)
                { // 有Poi但没有在地图上定点，则用Poi经纬度取时区
                    double[] poiWgs84 = AMapLocationUtility
                        .reverseCorrectCoordinates(activity.poi.lng,
                            activity.poi.lat, activity.getApplicationContext());

                    activity.track.timeZone = AMapLocationUtility.getTimeZoneId(
                        poiWgs84[0], poiWgs84[1],
                        activity.getApplicationContext());
                }
            }
            if (activity.track.timeZone == null
                || activity.track.timeZone.isEmpty())
            {
                // Still no zone: the device default, so parsing below always has one.
                activity.track.timeZone = TimeZone.getDefault()
                    .getID();
            }
            // The shown texts are read in track.timeZone, which can differ from the timeZoneId
            // they were formatted with, so moving the point into another zone keeps the wall-clock
            // text and changes the stored instant.
            String stringTime = activity.dateText.getText()
                .toString()
                + " "
                + activity.timeText.getText()
                .toString();
            activity.track.time = Utility.parseTime(stringTime, activity.track.timeZone, "yyyy.MM.dd HH:mm");
            // privacyValue 0, 1 or 2 is copied into track.privacySettings, and privacyState is set to match. Any
            // other value leaves track.privacySettings as it was.
            if (privacyValue == 0)
            {
                activity.track.privacySettings = privacyValue;
                privacyState = 0;
            }
            else if (privacyValue == 1)
            {
                activity.track.privacySettings = privacyValue;
                privacyState = 1;
            }

            else if (privacyValue == 2)
            {
                activity.track.privacySettings = privacyValue;
                privacyState = 2;
            }
            // needUpload stays true until netListener sees a 200 for the add or update.
            activity.track.needUpload = true;
            activity.track.shown = 1; // 普通航迹点
            activity.track.exif = exifJson;
            // lastInsetId stays -1 when nothing was saved. A new track gets the insert id; a mode
            // 2 update outside editing gets the track id; a mode 2 update while editing keeps -1.
            int isSaved = 0;
            long lastInsetId = -1;
            if (mode != 2)
            {
                if (activity.editing)
                {
                    // While editing the insert id is also written onto the track, because the wait
                    // loop below reads the stored track by that id.
                    long id = activity.currentTripCenter.insertTrack(activity.track);
                    activity.track.id = (int)id;
                    lastInsetId = id;
                }
                else
                {
                    lastInsetId = activity.currentTripCenter.saveTrack(activity.track);
                }
                if (lastInsetId > 0)
                {
                    isSaved = 1;
                }
            }
            else
            {
                if (activity.editing)
                {
                    activity.currentTripCenter.updateTrack(activity.track);
                    isSaved = 1;
                }
                else
                {
                    if (activity.currentTripCenter.updateTrack(activity.track))
                    {
                        // When the updated track's previous photo equals currentTrip.cover,
                        // currentTrip.cover is blanked and the trip saved again. This keeps the trip
                        // from pointing at a replaced photo.
                        if (originalPhotoPath != null
                            && activity.currentTrip.cover
                            .equals(originalPhotoPath))
                        {
                            activity.currentTrip.cover = "";
                            activity.currentTripCenter.updateTrip(activity.currentTrip);
                        }
                        lastInsetId = activity.track.id;
                        Logger.e("updata track is succed");
                        isSaved = 1;
                    }
                }
            }
            Logger.e("add track photo = "
                + activity.track.photo);
            Logger.e("track.sync = " + activity.track.sync);
            // MakePhotoService is started only when the save above set isSaved and a new photo is
            // pending. It turns the source in track.photoSource into the file at track.photo.
            if (isSaved == 1 && !activity.track.dataReady)
            {
                Logger.e("make photo");
                Intent intent = new Intent();
                intent.setClass(mapActivity,
                    MakePhotoService.class);
                intent.setAction("task");
                intent.putExtra("sourcePath",
                    activity.track.photoSource);
                intent.putExtra("sourceType",
                    activity.track.sourceType);
                intent.putExtra("targetPath",
                    activity.track.photo);
                startService(intent);
            }
            // In editing mode the track is only synced after MakePhotoService has finished, so the
            // loop polls the stored track every 2000 ms. On the 5th poll (about 10 s) it starts
            // the service again with the same extras. Once read_time passes 15 (about 32 s), sync
            // is forced false and message 26 is sent. When no photo was processed, track.dataReady is
            // already true and the loop body never runs.
            if (activity.editing)
            { // 等待照片处理完成后再同步
                boolean sync = activity.track.dataReady;
                int read_time = 0;
                while (!sync)
                {
                    try
                    {
                        Thread.sleep(2000);
                        read_time++;
                        Logger.e("read_time:" + read_time);
                        if (read_time == 5)
                        {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(), MakePhotoService.class);
                            intent.setAction("task");
                            intent.putExtra("sourcePath", activity.track.photoSource);
                            intent.putExtra("sourceType", activity.track.sourceType);
                            intent.putExtra("targetPath", activity.track.photo);
                            startService(intent);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    Track track = activity.currentTripCenter
                        .getTrack(activity.track.id);
                    if (track == null)
                    {
                        continue;
                    }
                    sync = track.dataReady;
                    Logger.e("sync track  = "
                        + activity.track.toString());
                    if (read_time > 15)
                    {
                        sync = false;
                        break;
                    }
                }
                // Still no point but a POI with coordinates: its coordinates become the mars pair
                // and reverseCorrectCoordinates gives the earth pair, before the place lookup.
                if (activity.track.earthLatitude == 2000.0
                    && activity.track.earthLongitude == 2000.0
                    && activity.poi != null
                    && activity.poi.lat != 2000.0
                    && activity.poi.lng != 2000.0)
                { // 如果用户没有手动改点或者定点,使用poi的坐标经纬度
                    activity.track.marsLongitude = activity.poi.lng;
                    activity.track.marsLatitude = activity.poi.lat;

                    double[] poiOffset = AMapLocationUtility.reverseCorrectCoordinates(activity.track.marsLongitude, activity.track.marsLatitude, mapActivity);

                    activity.track.earthLatitude = poiOffset[1];
                    activity.track.earthLongitude = poiOffset[0];
                }

                // City, country code and province are looked up from the mars pair, which is
                // 2000.0 when nothing set it.
                com.oblarel.bean.Location location = AMapLocationUtility.getLocation(activity.track.marsLongitude, activity.track.marsLatitude, mapActivity);
                activity.track.city = location.city;
                activity.track.countryCode = location.country;
                activity.track.province = location.province;
                activity.track.tripNetId = activity.currentTrip.netId;
                activity.track.netPoi = activity.poi;
                // Uploads as a new track (task 24) or as an update (task 25); netListener receives
                // the answer.
                if (sync)
                {
                    NetTrackManager manager = new NetTrackManager(
                        getApplicationContext());
                    if (mode != 2)
                    {
                        manager.addTrack(activity.track, 24,
                            netListener,
                            "sync_service");
                    }
                    else
                    {
                        manager.updateTrack(activity.track, 25,
                            netListener,
                            "sync_service");
                    }
                    // The share is recorded with the code for whichever binding isBindSina or
                    // isBindTencent reports, checked in that order.
                    if (UserCenter.getInstance(activity).getUser().isBindSina)
                    {
                        ShareStatisitc.recordShare("2", "2002",
                            String.valueOf(activity.track.id), "101");
                    }
                    else
                    {
                        if (UserCenter.getInstance(activity).getUser().isBindTencent)
                        {
                            ShareStatisitc.recordShare("2", "2002",
                                String.valueOf(activity.track.id), "403");
                        }
                    }
                }
                else
                {
                    // The photo never became ready: message 26 re-enables the button and reports
                    // the failed sync.
                    Message msg = new Message();
                    msg.arg1 = 26;
                    resultHandler.sendMessage(msg);
                }
            }
            return lastInsetId;
        }

        @Override
        protected void onPreExecute()
        {
            // Progress shows before the background work starts and is dismissed by onPostExecute
            // or by resultHandler.
            progressDialog.show();
            submitButton.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Long lastInsertId)
        {
            // isEdited is true when any compared field changed; for example the same notes with
            // the time moved by a minute count as edited.
            boolean isEdited = false;
            if (originalTrack != null && editing)
            {
                isEdited = !originalTrack.notes.equals(track.notes) || originalTrack.time != track.time || track.earthLongitude != originalTrack.earthLongitude || track.earthLatitude != originalTrack.earthLatitude;
            }
            // The last POI is remembered per trip id, only when it changed or the track was
            // edited. With track.tripId = 12 the keys are "poi_id12" and "poi_name12".
            if (poi != null
                && (poi.netId != lastPoiNetId || isEdited))
            { // save poi id and poi name
                SharedPreferences sp = getSharedPreferences("application", MODE_PRIVATE);
                sp.edit()
                    .putLong("poi_id" + track.tripId, poi.netId)
                    .commit();
                sp.edit()
                    .putString("poi_name" + track.tripId, poi.name)
                    .commit();
            }
            // Outside trip editing the screen closes now with track_id; while editing,
            // resultHandler closes it after the upload answer.
            if (!editing)
            {
                submitButton.setEnabled(true);
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("track_id", lastInsertId);
                setResult(RESULT_OK, intent);
                finish();
                // The analytics event depends on how the photo was chosen; photoFlag 0 sends none.
                if (photoFlag == 1)
                {
                    TCAgent.onEvent(mapActivity,
                        getString(R.string.message_edit_event),
                        getString(R.string.message_edit_item_add_photo_take_photo));
                }
                else if (photoFlag == 2)
                {
                    TCAgent.onEvent(mapActivity,
                        getString(R.string.message_edit_event),
                        getString(R.string.message_edit_item_add_photo_take_gallery));
                }
            }
            super.onPostExecute(lastInsertId);
        }
    }

    /**
     * Turns answers for tasks 20 (delete), 24 (add) and 25 (update) into Messages for
     * resultHandler, which runs on the main thread; arg1 carries the task and arg2 1 marks
     * success.
     */
    HttpTask.EventListener netListener = new HttpTask.EventListener()
    {

        @Override
        public void onStart(int taskId)
        {

        }

        @Override
        public void onReturnValues(String response, int taskId, int code)
        {
            Logger.e("deleted onreturnValues :" + response);
            Message msg = new Message();
            // Code 0 is reported as a network problem whatever the task, and nothing local
            // changes.
            if (code == 0)
            {
                msg.arg1 = -1;
            }
            else if (taskId == 20)
            {
                msg.arg1 = 20;
                if (code == 200)
                {
                    // A 200 removes the local row; while editing the trip is also flagged as
                    // changed.
                    currentTripCenter.deleteTrack(track);
                    msg.arg2 = 1;
                    if (editing)
                    {
                        Utility.setTripChanged(mapActivity, true);
                    }
                }
                else
                {
                    msg.arg2 = 0;
                }
            }
            else if (taskId == 24)
            {
                msg.arg1 = taskId;
                if (code == 200)
                {
                    msg.arg2 = 1;
                    try
                    {
                        // On 200 the server id and mileage_added from the JSON are stored and the
                        // track marked uploaded; a body that cannot be read deletes the local row
                        // while arg2 stays 1.
                        JSONObject json = new JSONObject(response);
                        long trackNetId = json.getLong("id");
                        track.needUpload = false;
                        track.netTrackId = trackNetId;
                        track.mileage_added = json.optDouble("mileage_added");
                        currentTripCenter.updateTrack(track);
                        Utility.setTripChanged(mapActivity, true);
                    }
                    catch (JSONException e)
                    {
                        currentTripCenter.deleteTrack(track);
                    }
                }
                else
                {
                    // Any other code deletes the new local row too and passes the parsed prompt
                    // for the toast.
                    currentTripCenter.deleteTrack(track);
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(response);
                }
            }
            else if (taskId == 25)
            {
                msg.arg1 = taskId;
                if (code == 200)
                {
                    msg.arg2 = 1;
                    // A successful update only clears needUpload and flags the trip as changed;
                    // other codes keep the local row and pass the prompt.
                    track.needUpload = false;
                    currentTripCenter.updateTrack(track);
                    Utility.setTripChanged(mapActivity, true);
                }
                else
                {
                    msg.arg2 = 0;
                    msg.obj = Utility.parsePrompt(response);
                }
            }
            resultHandler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] response, int taskId, int code)
        {

        }
    };

    /**
     * Reads one photo off the main thread: it writes a small rotated JPEG thumbnail, collects EXIF
     * and sets photoPath; onPostExecute shows the photo, fills the date and time and picks the
     * point.
     */
    class FilePhotoAsyncTask extends
        AsyncTask<String, Void, Bitmap>
    {
        private String fileDateTime;
        /**
         * EXIF position of the photo; both stay 0 when the photo has none or the read fails.
         */
        private double exifLatitude;
        private double exifLongitude;
        private String exifDateTime;
        final AMapTripAddWayPointActivity activity;

        FilePhotoAsyncTask(AMapTripAddWayPointActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Bitmap doInBackground(
            String... strings)
        {
            String originalImagePath;
            // No argument, as from case 99, means the source is pendingPhotoPath.
            if (strings == null || strings.length <= 0
                || TextUtils.isEmpty(strings[0]))
            {
                originalImagePath = activity.getPhotoUri(pendingPhotoPath)
                    .getPath();
            }
            else
            {
                originalImagePath = strings[0];
            }

            // One millisecond count names both the thumbnail and the photo target so the two files
            // match.
            long fileName = System.currentTimeMillis();
            BitmapFactory.Options options = new BitmapFactory.Options();
            int[] wh = ImageUtility.getImageSize(originalImagePath);
            // inSampleSize from ImageUtility.computeSampleSize for a 250 by 250 target, so only a
            // reduced preview is decoded; a value of 4 decodes a quarter of the width and height.
            options.inSampleSize = ImageUtility.computeSampleSize(wh[1], wh[0],
                250, 250);
            long tq = System.currentTimeMillis();
            Bitmap preview = BitmapFactory.decodeFile(originalImagePath, options);
            Logger.d("debug", "aviary bitmap = " + preview);
            // A null decode skips EXIF and both files and leaves photoPath unchanged;
            // onPostExecute then shows a failure toast.
            if (preview != null)
            {
                int orientation = ExifInterface.ORIENTATION_NORMAL;
                try
                {
                    // Every EXIF attribute goes into a JSON object of VERSION ANDROID plus the
                    // tags under {TIFF}, which replaces exifJson.
                    ExifInterfaceImpl eif = new ExifInterfaceImpl(
                        originalImagePath);
                    Iterator<String> keys = java.util.Arrays.asList(eif.getAttributeNames()).iterator();
                    JSONObject innerJSON = new JSONObject();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        innerJSON.put(key, eif.getAttribute(key));
                    }
                    JSONObject outerJSON = new JSONObject();
                    outerJSON.put("VERSION", "ANDROID");
                    outerJSON.put("{TIFF}", innerJSON);
                    exifJson = outerJSON.toString();
                    exifDateTime = eif
                        .getAttribute("DateTime");
                    // Without an EXIF DateTime the file date is used instead.
                    if (TextUtils.isEmpty(exifDateTime))
                    {
                        fileDateTime = FileUtil.getFileDate(originalImagePath);
                    }
                    // The array starts at 0, 0; onPostExecute treats a zero latitude or longitude
                    // as no EXIF position.
                    float[] latLong = new float[2];
                    eif.getLatLong(latLong);
                    exifLatitude = latLong[0];
                    exifLongitude = latLong[1];
                    // Orientation defaults to 1. ImageUtility.getRotateDegree maps it to the rotation angle
                    // applied to the preview.
                    orientation = eif
                        .getAttributeInt(
                            "Orientation",
                            ExifInterface.ORIENTATION_NORMAL);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Rotating through createBitmap returns a turned copy of the preview; a 90 degree
                // turn swaps its width and height.
                Matrix matrix = new Matrix();
                float angle = ImageUtility.getRotateDegree(orientation);
                matrix.postRotate(angle);
                preview = Bitmap.createBitmap(preview, 0, 0, preview.getWidth(),
                    preview.getHeight(), matrix, true);
                // The preview is written as JPEG at quality 90 under PathUtility.getThumbnailDir(tripId) with a
                // timestamp name, for example 1425712930000.jpg. createNewFile returns false if
                // that file already exists, and then nothing is written.
                File file = new File(PathUtility.getThumbnailDir(tripId),
                    fileName + photoExtension);
                try
                {
                    boolean isCreated = file.createNewFile();
                    if (isCreated)
                    {
                        FileOutputStream fos = new FileOutputStream(file);
                        preview.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                Logger.e("th done is coast = "
                    + (System.currentTimeMillis() - tq));
                // photoPath uses the same file name under PathUtility.getPhotoDir(tripId). This path is
                // stored on the track and used as MakePhotoService's target.
                File h5JSFile = new File(PathUtility.getPhotoDir(tripId),
                    fileName + photoExtension);
                photoPath = h5JSFile.getPath();
                // 0 marks a new photo, so the save clears dataReady and starts MakePhotoService
                // for it.
                photoType = 0;
            }
            return preview;
        }

        @Override
        protected void onPostExecute(Bitmap preview)
        {
            // A finishing screen gets no updates.
            if (activity.isFinishing())
            {
                return;
            }
            if (preview != null)
            {
                // The preview is loaded from pendingPhotoPath, and the progress bar is hidden once
                // the final image is set, posted to the main thread through resultHandler.
                FrescoManager.loadFile(activity.pendingPhotoPath)
                    .setControllerListener(new BaseControllerListener()
                    {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable)
                        {
                            super.onFinalImageSet(id, imageInfo, animatable);
                            activity.resultHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    activity.progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    })
                    .resize(imageSize, imageSize)
                    .autoRotate(true)
                    .into(activity.photoView);
                // Mode 2 keeps the texts already shown; otherwise the EXIF DateTime or file date
                // is used, and without either the current time plus the tip. EXIF YYYY:MM:DD
                // hh:mm:ss becomes YYYY.MM.DD and hh:mm, the seconds cut at the last colon.
                if (activity.photoFlag != 2)
                {
                    String dT;
                    if (mode == 2)
                    {
                        dT = dateText.getText()
                            .toString()
                            + " "
                            + timeText.getText()
                            .toString();
                    }
                    else if ((exifDateTime != null && !exifDateTime.isEmpty())
                        || !TextUtils.isEmpty(fileDateTime))
                    {
                        String[] dateArray = (TextUtils.isEmpty(exifDateTime) ? fileDateTime : exifDateTime)
                            .split(" ");
                        dT = dateArray[0].replaceAll(":", ".")
                            + " "
                            + (dateArray.length >= 2 ? (dateArray[1].substring(0, dateArray[1].lastIndexOf(":"))) : "");
                    }
                    else
                    { // 本地时分为当前的时间
                        tipLayout.setVisibility(View.VISIBLE);
                        dT = Utility.formatDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
                    }
                    String[] dateTimeStr = dT.split(" ");
                    dateText.setText(dateTimeStr[0]);
                    timeText.setText(dateTimeStr[1]);
                    // The summary texts mirror the main date and time.
                    dateSummaryText.setText(dateTimeStr[0]);
                    timeSummaryText.setText(dateTimeStr[1]);
                }
                if (activity.mode != 2)
                {
                    // A camera photo (not from the gallery) takes the location marker's last
                    // position unless location.isInvalid() is true. That keeps the point where the picture
                    // was taken.
                    if (locationOverlay != null
                        && !activity.fromGallery)
                    {
                        com.oblarel.bean.Location location = locationOverlay.getLocation();
                        if (!location.isInvalid())
                        {
                            currentGeoPoint = new GeoPoint(
                                (int) (location.latitude * 1e6),
                                (int) (location.longitude * 1e6));
                            offsetGeoPoint = new GeoPoint(
                                (int) (location.marsLatitude * 1e6),
                                (int) (location.marsLongitude * 1e6));
                        }
                    }
                    else
                    { // 相册导入的照片
                        // A gallery photo uses its EXIF position when both parts are non-zero.
                        // Otherwise, without a POI that has coordinates, it uses the stored track
                        // nearest to the photo time, and failing that clears the point, removes
                        // every overlay and shows the empty view. With such a POI the point stays
                        // as it was.
                        if (exifLatitude != 0
                            && exifLongitude != 0)
                        {
                            currentGeoPoint = AMapLocationUtility.toGeoPoint(exifLatitude,
                                exifLongitude);
                            offsetGeoPoint = AMapLocationUtility.toMars(
                                currentGeoPoint, activity.mapActivity);
                            centerPin.setVisibility(View.VISIBLE);
                            emptyLocationLayout.setVisibility(View.GONE);
                            noLocationLayout.setVisibility(View.GONE);
                        }
                        else if (poi == null
                            || (poi.lat == 0 && poi.lng == 0))
                        { // 时间附近的点
                            Track track = null;
                            if (currentTrip != null)
                            {
                                String dateStr = dateText.getText()
                                    .toString()
                                    + " "
                                    + timeText.getText()
                                    .toString();
                                long time = Utility
                                    .parseTime(dateStr, timeZoneId,
                                        "yyyy.MM.dd HH:mm");
                                track = currentTripCenter.getTrackByTime(time);
                            }
                            if (track != null)
                            {
                                currentGeoPoint = AMapLocationUtility.toGeoPoint(track.earthLatitude,
                                    track.earthLongitude);
                                offsetGeoPoint = AMapLocationUtility.toMars(
                                    currentGeoPoint, activity.mapActivity);
                                centerPin.setVisibility(View.VISIBLE);
                                emptyLocationLayout
                                    .setVisibility(View.GONE);
                                noLocationLayout
                                    .setVisibility(View.GONE);
                            }
                            else
                            {
                                currentGeoPoint = null;
                                offsetGeoPoint = null;
                                emptyLocationLayout
                                    .setVisibility(View.VISIBLE);
                                centerPin.setVisibility(View.GONE);
                                noLocationLayout
                                    .setVisibility(View.GONE);
                                mapController.setZoom(3);
                                mapController
                                    .animateTo(AMapLocationUtility
                                        .toGeoPoint(36.031332, 103.798828));
                                overlays.clear();
                            }
                        }
                    }
                }
                // Recentres on the new point and allows saving again.
                updateMapCenter();
                canSubmit = true;
            }
            else
            {
                Utility.showToast(activity.mapActivity,
                    R.string.picture_load_failed);
            }
            super.onPostExecute(preview);
        }

        @Override
        protected void onPreExecute()
        {
            canSubmit = false;
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * FileUtil.getPath turns the uri into a file path, which is both the source the task reads and
     * the file the preview shows.
     */
    private void loadPhoto(Uri originalUri)
    {
        pendingPhotoPath = FileUtil.getPath(this, originalUri);
        new FilePhotoAsyncTask(this).execute(pendingPhotoPath);
    }

    /**
     * Created with the activity on the main thread, so messages from the delete thread and
     * netListener are handled there; arg1 picks the case and arg2 1 means success.
     */
    final Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Logger.e("handMessage arg1=" + msg.arg1 + ", arg2="
                    + msg.arg2);
            if (msg.arg1 == -1)
            {
                // Network failure: the button is enabled again so the user can retry.
                dismissProgress();
                submitButton.setEnabled(true);
                Utility.showToast(mapActivity,
                    R.string.network_not_good);
            }
            else if (msg.arg1 == 20 || msg.arg1 == 21)
            {
                // Delete success closes with result code 20; failure re-enables deleteButton.
                dismissProgress();
                if (msg.arg2 == 1)
                {
                    Utility.showToast(
                        getApplicationContext(),
                        R.string.delete_way_point_succeed);
                    Intent intent = new Intent();
                    setResult(20, intent);
                    finish();
                }
                else
                {
                    Utility.showToast(
                        getApplicationContext(),
                        R.string.delete_way_point_failed);
                    deleteButton.setEnabled(true);
                }
            }
            else if (msg.arg1 == 24)
            {
                // A successful add closes with RESULT_OK and track_id; failure re-enables the
                // button and shows the server prompt from obj.
                dismissProgress();
                if (msg.arg2 == 1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("track_id", (long) track.id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    submitButton.setEnabled(true);
                    Utility.showToastMessage(getApplicationContext(),
                        (String)msg.obj);
                }
            }
            else if (msg.arg1 == 25)
            {
                // Same handling for an update answer.
                dismissProgress();
                if (msg.arg2 == 1)
                {
                    Intent intent = new Intent();
                    intent.putExtra("track_id", (long) track.id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else
                {
                    submitButton.setEnabled(true);
                    Utility.showToastMessage(getApplicationContext(),
                        (String)msg.obj);
                }
            }
            else if (msg.arg1 == 26)
            {
                // Sync failure after the photo wait: the track stays stored locally and the button
                // comes back.
                dismissProgress();
                submitButton.setEnabled(true);
                Utility.showToast(mapActivity,
                    R.string.sync_failed);
            }
        }
    };

    final void dismissProgress()
    {
        // Safe to call whether or not the dialog was shown, as several cases call it
        // unconditionally.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets privacy from the trip for modes 0 and 1, using 0 when there is no trip: 0 gives private
     * (state 1, value 0), 1 gives share and marks the trip shared, 2 locks the button at value 2.
     * The private case leaves the icon that initViews set.
     */
    private void initPrivacy()
    {
        if (editing)
        {
            Trip trip = currentTripCenter.getEditTrip();
            if (trip != null)
            {
                tripPrivacy = trip.privacy;
            }
            else
            {
                tripPrivacy = 0;
            }
        }
        else
        {
            Trip trip = currentTripCenter.getCurrentTrip();
            if (trip != null)
            {
                tripPrivacy = trip.privacy;
            }
            else
            {
                tripPrivacy = 0;
            }
        }
        if (tripPrivacy == 0)
        {
            privacyState = 1;
            privacyValue = 0;
        }
        else if (tripPrivacy == 1)
        {
            privacyButton.setImageResource(R.drawable.icon_add_share);
            // share to others
            sharedPrivacy = true;
            privacyState = 2;
            privacyValue = 1;
        }
        else if (tripPrivacy == 2)
        {
            privacyState = 0;
            privacyValue = 2;
            privacyButton.setEnabled(false);
            privacyButton.setImageResource(R.drawable.icon_add_lock);
        }
    }

}
