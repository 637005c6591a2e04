/*
 * Shows one place on an AMap 2D map with a category icon marker, and lets the user start
 * navigation to it in an external map app or in a web map. onCreate reads the intent extras,
 * builds the views and listeners, and then takes one of two paths. In mode 1 it places the marker
 * at the coordinates from the intent. Otherwise it asks NetDestinationManager for the location,
 * and eventListener forwards the reply as a Message to handler, which draws the marker.
 * placeLocation is the shared state that the marker, the navigation intents and the web fallback
 * read, so navigation does nothing until it is set. Map rendering and location tracking follow the
 * activity lifecycle through onResume, onPause and onDestroy.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetPlaceLocation;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.net.URISyntaxException;

/**
 * Also acts as the map's InfoWindowAdapter: getInfoWindow builds the whole popup for the place
 * marker, and getInfoContents returns null.
 */
public class AMapSpotMapActivity extends BaseActivity implements AMap.InfoWindowAdapter{
    private ImageButton backButton;
    private ImageButton homeButton;
    private ImageButton locationButton;
    private TextView titleView;
    private TextView navigationView;
    private MapView mapView;
    private AMap aMap;
    private LoadAnimationView loadAnimationView;
    //place specific information
    private String placeId;
    private String placeType;
    private String placeName;
    private String description;
    /**
     * Category code from the intent; getCategoryBitmap maps it to a marker icon, and the default
     * of 1000 falls through to the generic icon.
     */
    private int category;
    private double rating;
    private int tipsCount;
    private String coverUrl;
    private boolean recommended;
    /**
     * When false, the navigation text, tap toggling of the info window and the touch handling are
     * all disabled, and the home button shows instead.
     */
    private boolean showNavigation;
    private String countryCode;
    /**
     * Most recent fix from LocationCenter, refreshed on each call to navigateTo and
     * moveToCurrentLocation.
     */
    private Location lastLocation;
    private Bitmap categoryBitmap;

    private int screenWidth;
    private int screenHeight;

    private Marker marker;
    /**
     * Zoom used for every camera move; it defaults to 16 when the intent has no zoom_level.
     */
    private int zoomLevel;
    //1: location passed in the intent, otherwise the location is requested from the server
    private int mode;
    /**
     * Coordinates from the intent, used only in mode 1; both default to -1.
     */
    private double lat;
    private double lng;

    private RelativeLayout popupLayout;
    private RelativeLayout contentLayout;
    private SimpleDraweeView coverView;
    private TipsStarLinearLayout ratingStars;
    private TextView poiNameView;
    private TextView descriptionView;
    private TextView tipsCountView;
    private ImageView recommendedView;

    //response data
    private NetPlaceLocation placeLocation;
    private NetDestinationManager destinationManager;
    private PopDialog popDialog;
    private LocationCenter locationCenter;
    private Bitmap locationMarkerBitmap;
    private Bitmap placeholderBitmap;
    /**
     * Converted device position set by moveToCurrentLocation; it stays null until a location fix
     * exists.
     */
    private LatLng currentLatLng;
    private Context context;
    /**
     * Set in onDestroy so the handler ignores any message that arrives after the activity is gone.
     */
    private boolean destroyed;

    //HttpTask state code
    private final int errorCode = -1;
    /**
     * successCode and defaultCode are both 1, and defaultCode is compared against msg.arg1, which
     * carries the task id; task 1 is the place-location request.
     */
    private final int successCode = 1;
    private final int idleCode = 0;
    //default http handler return code
    private final int defaultCode = 1;

    /**
     * Runs the result messages from eventListener. arg1 equal to errorCode only shows a network
     * toast. arg1 equal to 1 hides the loader, and when arg2 is successCode it also stores the
     * parsed location, clears the map and drops a single category marker there before animating
     * the camera.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (destroyed)
                return;
            if (msg.arg1 == errorCode)
                Utility.showToast(AMapSpotMapActivity.this, R.string.toast_error_network);
            if (msg.arg1 == defaultCode) {
                loadAnimationView.stopAnimation();
                loadAnimationView.setVisibility(View.GONE);
                if (msg.arg2 == successCode) {
                    mapView.setVisibility(View.VISIBLE);
                    placeLocation = (NetPlaceLocation) msg.obj;
                    // Clearing first keeps repeated responses from stacking markers; it also
                    // removes any current-location marker added earlier.
                    aMap.clear();
                    LatLng latlng = new LatLng(placeLocation.latitude, placeLocation.longitude);
                    marker = aMap.addMarker(new MarkerOptions().icon(
                            BitmapDescriptorFactory.fromBitmap(categoryBitmap)).position(latlng).title("title").anchor(0.4f, -0.1f));
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoomLevel));
                }
            }
        }
    };
    /**
     * Turns raw HTTP results into Messages for handler, so all map work goes through the handler
     * rather than the callback.
     */
    private HttpTask.EventListener eventListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int taskId) {
        }

        @Override
        public void onReturnValues(String result, int taskId , int statusCode) {
            Logger.debug("debug", "requestCode = " + taskId);
            Logger.debug("debug", "values = " + result);
            Message msg = new Message();
            // Status 0 counts as a network failure: an extra errorCode message triggers the toast,
            // and a fresh Message is then created because a Message already sent cannot be sent
            // again.
            if (statusCode == 0) {
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
                msg = new Message();
            }
            // Example: taskId 1 with status 200 gives arg1 1, arg2 successCode and a parsed
            // NetPlaceLocation. Status 0 first sends the toast message, then arg1 1 with arg2
            // idleCode, which only hides the loader.
            msg.arg1 = taskId;
            if (taskId == 1) {
                if (statusCode == 200) {
                    msg.arg2 = successCode;
                    msg.obj = BeanFactory.parsePlaceLocation(result);
                } else {
                    msg.arg2 = idleCode;
                }
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int taskId, int statusCode) {
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_spot_map_activity);
        mapView = (MapView) findViewById(R.id.mapView);
        // MapView must receive onCreate with the saved state before getMap is called.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        MapsInitializer.loadWorldGridMap(true);
        aMap.setInfoWindowAdapter(this);
        // Extras must be read first: initViews uses category, placeName and showNavigation, and
        // the branch below uses mode, lat and lng.
        initIntentExtras();
        // initListeners depends on the views and on locationCenter, which initViews creates.
        initViews();
        initListeners();
        // get Context screen pixel
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //mode != 1  request data from server
        if (mode != 1) {
            // Uses task id 1, which eventListener and handler rely on to recognise this response.
            destinationManager.getPlaceLocation(placeType, placeId, 1, eventListener);
        } else { //location given in the intent, no need to request data from server
            // Builds placeLocation locally, so navigation and the web fallback work the same way
            // as after a server response.
            placeLocation = new NetPlaceLocation();
            placeLocation.latitude = lat;
            placeLocation.longitude = lng;
            loadAnimationView.stopAnimation();
            loadAnimationView.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point.
            marker = aMap.addMarker(new MarkerOptions().icon(
                            BitmapDescriptorFactory.fromBitmap(categoryBitmap)).position(new LatLng(placeLocation.latitude, placeLocation.longitude))
                            .anchor(0.5f, 1.0f)
            );
            if (!isFinishing()) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(placeLocation.latitude, placeLocation.longitude), zoomLevel));
            }
        }
        Utility.setStatusBarColor(this);
    }

    private void initIntentExtras() {
        Intent intent = getIntent();
        placeId = intent.getStringExtra("id");
        placeType = intent.getStringExtra("type");
        placeName = intent.getStringExtra("name");
        description = intent.getStringExtra("description");
        category = intent.getIntExtra("category", 1000);
        rating = intent.getDoubleExtra("rating", 0);
        tipsCount = intent.getIntExtra("tips_count", 0);
        coverUrl = intent.getStringExtra("cover_url");
        recommended = intent.getBooleanExtra("recommended", false);
        showNavigation = intent.getBooleanExtra("show_navigation", false);
        countryCode = intent.getStringExtra("country_type");
        // Any value other than 1, including the default -1, takes the server-request path.
        mode = intent.getIntExtra("mode",-1);
        zoomLevel = intent.getIntExtra("zoom_level", 16);
        lat = intent.getDoubleExtra("lat", -1);
        lng = intent.getDoubleExtra("lng", -1);

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        homeButton = (ImageButton) findViewById(R.id.btnHome);
        locationButton = (ImageButton) findViewById(R.id.ibLocation);
        titleView = (TextView) findViewById(R.id.tvTitle);
        navigationView = (TextView) findViewById(R.id.tvNavigation);
        mapView = (MapView) findViewById(R.id.mapView);
        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);

        // Needs category, so initIntentExtras must already have run.
        categoryBitmap = getCategoryBitmap(category);
        popupLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.destination_place_popup,null);
        contentLayout = (RelativeLayout) popupLayout.findViewById(R.id.rlContent);
        coverView = (SimpleDraweeView) popupLayout.findViewById(R.id.ivCover);
        ratingStars = (TipsStarLinearLayout) popupLayout.findViewById(R.id.rbPoi);
        poiNameView = (TextView) popupLayout.findViewById(R.id.tvPoiName);
        descriptionView = (TextView) popupLayout.findViewById(R.id.tvDescription);
        tipsCountView = (TextView) popupLayout.findViewById(R.id.tvTipsCount);
        recommendedView = (ImageView) popupLayout.findViewById(R.id.ivRecommended);

        destinationManager = new NetDestinationManager(this);
        locationCenter = LocationCenter.getInstance(getApplicationContext());
        locationMarkerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_blue_cycle);
        if (placeholderBitmap == null)
            placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_placeholder);
        titleView.setText(placeName);
        // The navigation text and the home button are never shown together.
        if (showNavigation) {
            navigationView.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.GONE);
        } else {
            navigationView.setVisibility(View.GONE);
            homeButton.setVisibility(View.VISIBLE);
        }
        // Kept for the anonymous listeners, where this would refer to the listener instead of the
        // activity.
        context = this;
    }

    private void initListeners() {
        // A map tap toggles the marker's info window only when navigation is shown and the
        // location came from the server. Utility.checkIntervalElapsed(200) gates repeated taps,
        // and opening the window also re-centres the camera on the marker.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (!showNavigation || mode == 1)
                    return;
                if (Utility.checkIntervalElapsed(200)) {
                    if (marker.isInfoWindowShown()) {   //显示InfoWindow时返回true，否则返回false
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                        aMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Utility.toHomePage(context);
            }
        });
        // moveToCurrentLocation already animates when a fix exists; the second animation targets
        // the same point and zoom.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                moveToCurrentLocation();
                if (currentLatLng != null)
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
            }
        });
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Inside these four region codes the user is routed to an installed map app or a
                // web route; a null or any other code opens the place in the web map instead.
                if (countryCode != null && (countryCode.equalsIgnoreCase("CN") ||
                        countryCode.equalsIgnoreCase("HK") || countryCode.equalsIgnoreCase("TW") ||
                        countryCode.equalsIgnoreCase("MO"))) {
                    // Item order matters: position 0 maps to navigateTo(2) and position 1 to
                    // navigateTo(1).
                    final String items[] = {getString(R.string.btn_baidu_map_navigation), getString(R.string.btn_amap_map_navigation)};
                    popDialog = new PopDialog(context, getString(R.string.btn_choose_map), items);
                    popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            VdsAgent.onItemClick(this, adapterView, view, position, id);
                            switch (position) {
                                case 0:
                                    popDialog.dismiss();
                                    navigateTo(2);
                                    break;
                                case 1:
                                    popDialog.dismiss();
                                    navigateTo(1);
                                    break;
                                default:
                                    popDialog.dismiss();
                                    break;
                            }
                        }
                    });
                    // When this Utility check is true, the package checks are skipped and the web
                    // route (type 3) is used.
                    if (Utility.isHuawei()) //跳转浏览器
                        navigateTo(3);
                    else {
                        // With both packages installed the chooser is shown; with exactly one
                        // installed its route is used directly (type 2 for the second package,
                        // type 1 for the first); with none installed the web route is used. The
                        // four branches cover every combination.
                        if (isPackageInstalled("com.autonavi.minimap") && isPackageInstalled("com.baidu.BaiduMap")) {
                            popDialog.show();
                        } else if (!isPackageInstalled("com.autonavi.minimap") && isPackageInstalled("com.baidu.BaiduMap")) {
                            navigateTo(2);
                        } else if (!isPackageInstalled("com.baidu.BaiduMap") && isPackageInstalled("com.autonavi.minimap")) {
                            navigateTo(1);
                        } else if (!isPackageInstalled("com.autonavi.minimap") && !isPackageInstalled("com.baidu.BaiduMap"))
                            navigateTo(3);
                    }
                } else {
                    //other regions: open the place in the Google web map
                    openGoogleMapsWeb();
                }

            }
        });
        // Times each touch from DOWN to UP; a release within 200 ms counts as a tap and toggles
        // contentLayout, but only in server mode and only when navigation is shown. Returning
        // false leaves the gesture to the map.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            private long touchStartTime; //设置touch事件开始时的系统时间
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!showNavigation)
                    return false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartTime = System.currentTimeMillis();
                        break;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mode != 1) {
                        if ((System.currentTimeMillis() - touchStartTime < 200)) {
                            if (contentLayout.getVisibility() == View.VISIBLE) {
                                contentLayout.setVisibility(View.GONE);
                            } else {
                                contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Opens the place through an ACTION_VIEW intent on a web map URL; it does nothing until
     * placeLocation exists.
     */
    private void openGoogleMapsWeb() {
        if (placeLocation == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + placeLocation.latitude + "," + placeLocation.longitude));
        startActivity(intent);
    }

    // 0: Google Maps app, 1: AMap app, 2: Baidu Map app, 3: Baidu web map
    private void navigateTo(int type) {
        // Nothing happens without a device fix, even for types that only need the destination,
        // because every case sits inside this check.
        lastLocation = locationCenter.getLocation();
        if (lastLocation != null) {
            // The device position goes into convertCoordinates as (longitude, latitude); the
            // result is read back as [1], [0] to form the latlng origin in types 2 and 3.
            double[] wgs84 = AMapLocationUtility.convertCoordinates(lastLocation.getLongitude(), lastLocation.getLatitude(),
                    this);
            switch (type) {
                case 0:
                    // Types 0 to 2 skip the launch when either destination coordinate is exactly
                    // 0.
                    if (placeLocation != null && placeLocation.latitude != 0.00 && placeLocation.longitude != 0.00) {
                        Uri uri = Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=" + placeLocation.latitude + "," + placeLocation.longitude);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(0);
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                    break;
                case 1:
                    if (placeLocation != null && placeLocation.latitude != 0.00 && placeLocation.longitude != 0.00) {
                        // poiname is URI-encoded because the place name is free text.
                        Uri uri = Uri.parse("androidamap://viewMap?sourceApplication=appname" +
                                "&poiname=" + Uri.encode(placeName) + "&lat=" + placeLocation.latitude +
                                "&lon=" + placeLocation.longitude + "&dev=0");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(0);
                        // setPackage limits resolution of the intent to that one app.
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    }
                    break;
                case 2:
                    if (placeLocation != null && placeLocation.latitude != 0.00 && placeLocation.longitude != 0.00) {
                        Intent intent = null;
                        try {
                            // Intent.getIntent parses the intent: URI form, whose trailing section
                            // names the scheme and the target package.
                            intent = Intent.getIntent("intent://map/direction?origin=latlng:" + wgs84[1] + "," + wgs84[0] +
                                    "|name:当前位置&destination=" + placeLocation.latitude +
                                    "," + placeLocation.longitude + "&mode=driving&coord_type=" +
                                    "gcj02&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                    break;
                case 3:
                    // Unlike the app routes, the web route needs only a non-null placeLocation,
                    // not non-zero coordinates.
                    if (placeLocation == null)
                        break;
                    Intent i = null;
                    try {
                        i = Intent.getIntent("http://api.map.baidu.com/direction?origin=latlng:" + wgs84[1] + "," + wgs84[0] +
                                "|name:当前位置&destination=" + placeLocation.latitude +
                                "," + placeLocation.longitude + "&mode=driving&region=" +
                                "北京&output=html&src=yourCompanyName|yourAppName");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    startActivity(i);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断当前设备是否安装地图软件
     */
    private boolean isPackageInstalled(String packageName) {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // that becomes false.
        try {
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Each known category code gets its own icon, and any other code, including the intent default
     * of 1000, gets the generic one. Example: 5 gives the restaurant icon and 2 gives the generic
     * icon.
     */
    private Bitmap getCategoryBitmap(int category) {
        Bitmap bitmap;
        switch (category) {
            case 1:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_car);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_restaurant);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_shoping);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_life);
                break;
            case 9:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_hospital);
                break;
            case 10:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_hotel);
                break;
            case 11:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_attraction);
                break;
            case 14:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_education);
                break;
            case 15:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_traffic);
                break;
            case 19:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_street);
                break;
            case 21:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_relaxation);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_na);
                break;
        }
        return bitmap;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs each lifecycle callback forwarded to it to keep its state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Location updates run only while the activity is in the foreground; onResume starts them
        // again.
        locationCenter.stopLocating();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        locationCenter.startLocating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting destroyed and removing queued messages stops a late HTTP result from touching
        // the destroyed map.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        locationCenter = null;
    }

    private void moveToCurrentLocation() {
        // Each call with a fix adds a new marker at the position converted by convertLatLng and
        // animates the camera there.
        lastLocation = locationCenter.getLocation();
        if (lastLocation != null) {
            Logger.e("mLocation = " + lastLocation);
            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            currentLatLng = AMapLocationUtility.convertLatLng(currentLatLng);
            aMap.addMarker(new MarkerOptions().anchor( 0.5f, 1.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(locationMarkerBitmap))
                    .title("title").position(currentLatLng));
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
        }
    }

    /**
     * Builds a fresh popup on every request instead of using the views inflated in initViews,
     * sized to 86% of the screen width. Example: a 1080 px screen gives (int) 928.8 = 928 px.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.destination_place_popup,null);
        int width = (int)(DisplayUtils.getScreenWidth(this) * 0.86);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        SimpleDraweeView draweeView = (SimpleDraweeView) layout.findViewById(R.id.ivCover);
        TipsStarLinearLayout ratingLinearLayout = (TipsStarLinearLayout) layout.findViewById(R.id.rbPoi);
        TextView poiNameView = (TextView) layout.findViewById(R.id.tvPoiName);
        TextView descriptionView = (TextView) layout.findViewById(R.id.tvDescription);
        TextView tipsCountView = (TextView) layout.findViewById(R.id.tvTipsCount);
        ImageView icRecommended = (ImageView) layout.findViewById(R.id.ivRecommended);
        Log.d("mmm","ivCover width = " + draweeView.getLayoutParams().width);
        // The description gets the width left beside the cover after 45 dp of margins; with a 928
        // px popup, a 240 px cover and 45 dp at 135 px, that is 553 px.
        int desWidth = width - draweeView.getLayoutParams().width - DisplayUtils.dpToPx(this, 45.0f);
        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams(desWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rules must be added again because the new LayoutParams replace the ones from the
        // layout file.
        desParams.addRule(RelativeLayout.BELOW, R.id.tvTipsCount);
        desParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.rlContent);
        descriptionView.setLayoutParams(desParams);
        descriptionView.setLines(4);
        // Without a cover URL the view keeps its layout default.
        if (coverUrl != null && !coverUrl.isEmpty())
            FrescoManager.load(coverUrl).placeholder(R.drawable.photo_placeholder).into(draweeView);
        ratingLinearLayout.setRating(rating,
                R.drawable.rb_destination_poi_item_press, R.drawable.rb_destination_poi_item_half,R.drawable.rb_destination_poi_item_normal);
        poiNameView.setText(placeName);
        descriptionView.setText(description);
        // Zero tips shows the no-tip string; otherwise the count is formatted into the tips-count
        // string.
        if (tipsCount == 0)
            tipsCountView.setText(getString(R.string.tv_no_tip));
        else
            tipsCountView.setText(getString(R.string.tv_tips_count,tipsCount));
        // A recommended place only sets VISIBLE; otherwise the layout's own visibility stands.
        if (recommended)
            icRecommended.setVisibility(View.VISIBLE);
        return layout;
    }

    /**
     * Returning null here relies on getInfoWindow supplying the full window.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
