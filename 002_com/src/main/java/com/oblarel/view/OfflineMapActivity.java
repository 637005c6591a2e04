/*
 * Shows a stored route on an offline MBTiles tile map, with the route drawn as a line, its points
 * of interest as tappable markers, the device location as a circle, and a control for pausing or
 * resuming the map's download. onCreate reads the route record from OffLineDBManager, and
 * initViews opens the tile file as the base layer; if that fails, the activity finishes. A
 * background task then builds the marker layer, and the UI thread draws the route line and
 * attaches the markers. onStart and onStop add and remove the location layer and its broadcast
 * receiver as a pair. A second receiver, registered in onCreate and removed in onDestroy, reacts
 * to DownService's down_end broadcast for this route.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.database.OffLineDBManager;
import com.oblarel.location.LocationCenter;
import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.bean.NetOfflineMapPoi;
import com.oblarel.net.bean.NetRouteMap;
import com.oblarel.net.bean.NetRouteMapPoi;
import com.oblarel.offlinemap.MBTilesMapLayer;
import com.oblarel.offlinemap.OfflineLocationCircle;
import com.oblarel.offlinemap.OfflineMapMarker;
import com.oblarel.service.DownService;
import com.oblarel.utility.Logger;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.renvinor.MapView;
import com.renvinor.components.Bounds;
import com.renvinor.components.Components;
import com.renvinor.components.MapPos;
import com.renvinor.components.Range;
import com.renvinor.geometry.Line;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.layers.Layers;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.MapListener;
import com.renvinor.utils.UnscaledBitmapLoader;
import com.renvinor.vectorlayers.GeometryLayer;
import com.renvinor.vectorlayers.MarkerLayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfflineMapActivity extends BaseActivity {

    MapView mapView;
    /**
     * Projected rectangle of the tile file's "bounds" metadata, set in initViews. The recenter
     * button and getBoundsAround both read it, and it stays null when the metadata has no bounds.
     */
    Bounds mapBounds;

    private TextView titleText;
    private ImageButton backButton;
    private ImageButton locateButton;
    private RelativeLayout locateLayout;
    private TextView recenterButton;
    ImageView loadingIcon;
    ProgressBar locatingProgress;

    /**
     * circleScale comes from computeMapScale and sizes both the location circle and each marker.
     * markerScale is 1.3 times that value and is used as the marker picking size, so on a
     * high-density screen 0.3 gives a tap area of 0.39.
     */
    private float circleScale;
    private float markerScale;

    ProgressDialog loadingDialog;
    private GeometryLayer locationLayer;
    RelativeLayout offlineLayout;
    ImageView downloadIcon;

    /**
     * Tile bounds in degrees, parsed from the metadata in initViews. If the metadata has no
     * bounds, they keep the default 0.0.
     */
    private double boundsNorth;
    private double boundsSouth;
    private double boundsEast;
    private double boundsWest;
    long offlineMapId;
    private String title;
    private OffLineDBManager dbManager;
    MarkerLayer poiLayer;
    NetRouteMap routeMap;
    OfflineLocationCircle locationCircle;

    Layer baseLayer;
    private Layers mapLayers;

    private DisplayMetrics displayMetrics;
    private NinePatch markerBackground;

    private Bitmap spotBitmap;
    private Bitmap hotelBitmap;
    private Bitmap restaurantBitmap;
    private Bitmap defaultBitmap;
    private Bitmap startBitmap;
    private Bitmap endBitmap;

    LocationCenter locationCenter;

    Animation downloadAnimation;
    /**
     * Download state as this class uses it: 1 after down_end arrives, 2 while DownService is
     * downloading, and 4 after the user pauses. A value of 3 or 4 lets a tap start the download
     * again; the initial value is routeMap.status.
     */
    int downloadState;

    /**
     * Reacts only when the broadcast's "id" extra equals this route's netId; a missing extra reads
     * as -1. It switches the icon to the downloaded image, hides the offline bar 500 ms later
     * through a Handler on the UI thread, and records state 1 in both the route object and
     * downloadState.
     */
    private BroadcastReceiver downEndReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null
                        && "com.oblarel.service.down_end".equals(action)
                        && routeMap != null
                        && intent.getLongExtra("id", -1) == routeMap.netId) {
                    // 停止下载动画
                    if (routeMap != null) {
                        downloadIcon.clearAnimation();
                        downloadIcon
                                .setImageResource(R.drawable.mapdownloadedstatus);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // 隐藏Layout
                                offlineLayout
                                        .setVisibility(RelativeLayout.GONE);
                            }
                        }, 500);
                    }
                    // 更新下载状态
                    routeMap.status = 1;
                    downloadState = 1;
                    Utility.showToast(OfflineMapActivity.this,
                            R.string.destination_downloaded_text);

                }
            }
        }
    };

    /**
     * Moves the location circle on each "action_location_change" broadcast while the circle
     * exists. Registration also covers "track_updata", but that action fails the check and is
     * ignored. On the first fix the progress spinner is swapped for the location icon.
     */
    BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Projection projection = mapView.getLayers().getBaseLayer()
                    .getProjection();
            if (action != null
                    && "action_location_change".equals(action)
                    && locationCircle != null) {
                Location location = locationCenter.getLocation();
                // The result is read as [longitude, latitude] and written back into the Location
                // object that LocationCenter returned, so that object now holds the converted
                // coordinates.
                double[] position = LocationUtility.convertCoordinates(location,
                        getApplicationContext());
                location.setLatitude(position[1]);
                location.setLongitude(position[0]);
                locationCircle.update(projection, location);
                locationCircle.setVisible(true);
                locatingProgress.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * The steps run in this order: read the route id and title from the intent, load the route
     * record, then build the views and map. If no base layer could be created, the activity
     * finishes early and nothing is registered. Otherwise it loads the markers asynchronously,
     * binds the listeners and registers the down_end receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_map);

        Intent intent = getIntent();
        offlineMapId = intent.getLongExtra("offlineMapId", -1);
        title = intent.getStringExtra("title");

        dbManager = new OffLineDBManager(this);
        Logger.debug("debug", "offlineMapId = " + offlineMapId);
        routeMap = dbManager.getMap(offlineMapId);

        // initViews is the only place baseLayer is set, and it stays null when opening the MBTiles
        // file throws IOException.
        initViews();
        if (baseLayer == null) {
            finish();
            return;
        }

        // 线路上的兴趣点载入到地图之上
        loadingDialog.show();
        // Parsing the route JSON and building the markers happens off the UI thread. The layer is
        // only added to mapView in onPostExecute, so the map never shows a half-filled marker
        // layer.
        new AsyncTask() {

            @Override
            protected double[][] doInBackground(Object... params) {
                return buildRouteMarkers((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onRouteLoaded((double[][]) result);
            }

            // Returns the route points as [longitude, latitude] pairs, in the order of
            // routeMapPoi.line, for drawRoute. The isolated points get markers but are not part of
            // the returned line.
            protected double[][] buildRouteMarkers(Void... params) {
                poiLayer = new MarkerLayer(baseLayer.getProjection());

                // 绘制路线
                NetRouteMapPoi routeMapPoi = BeanFactory.parseRouteMapPoi(routeMap.route_map_poi);
                int routePoiCount = routeMapPoi.line.size();
                double[][] latlngs = new double[routePoiCount][2];
                for (int i = 0; i < routePoiCount; i++) {
                    NetOfflineMapPoi poi = routeMapPoi.line.get(i);
                    // The first point gets type -2 (start icon) and the last gets -1 (end icon);
                    // the points between use their own category. A route with a single point takes
                    // the i == 0 branch and shows the start icon.
                    if (i == 0) {
                        // 起始点
                        addPoiMarker(poi.longitude, poi.latitude, poi.name, poi.description,
                                getOfflineFilePath(offlineMapId, poi.imagePath),
                                -2, poi);
                    } else if (i == routePoiCount - 1) {
                        // 终点
                        addPoiMarker(poi.longitude, poi.latitude, poi.name, poi.description,
                                getOfflineFilePath(offlineMapId, poi.imagePath),
                                -1, poi);
                    } else {
                        // 路线中间点
                        addPoiMarker(poi.longitude, poi.latitude, poi.name, poi.description,
                                getOfflineFilePath(offlineMapId, poi.imagePath),
                                poi.category, poi);
                    }
                    latlngs[i][0] = poi.longitude;
                    latlngs[i][1] = poi.latitude;
                }
                // 绘制其他点
                int recommendPoiCount = routeMapPoi.isolated.size();
                // Recommended points lying off the route always use their category, so they never
                // get the start or end icon.
                for (int i = 0; i < recommendPoiCount; i++) {
                    NetOfflineMapPoi poi = routeMapPoi.isolated.get(i);
                    addPoiMarker(poi.longitude, poi.latitude, poi.name, poi.description,
                            getOfflineFilePath(offlineMapId, poi.imagePath), poi.category, poi);
                }
                return latlngs;
            }

            // Runs on the UI thread. The route line is added before poiLayer, and the loading
            // dialog shown in onCreate is dismissed here.
            protected void onRouteLoaded(double[][] latlngs) {
                drawRoute(latlngs);
                mapView.getLayers().addLayer(poiLayer);
                loadingDialog.dismiss();
                super.onPostExecute(latlngs);
            }
        }.execute(new Void[0]);

        // The down_end receiver is registered only on this path, where baseLayer is non-null;
        // onDestroy uses the same condition to decide whether to unregister.
        bindListeners();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblarel.service.down_end");
        registerReceiver(downEndReceiver, filter);
    }

    /**
     * Creates a new location layer and circle on every start, using circleScale from initViews.
     * Locating and the location receiver begin here and are undone in onStop.
     */
    @Override
    protected void onStart() {
        mapView.startMapping();
        // 加载并显示我的位置
        locationLayer = new GeometryLayer(mapView.getLayers().getProjection());
        mapView.getComponents().layers.addLayer(locationLayer);
        locationCircle = new OfflineLocationCircle(locationLayer, this,
                circleScale);
        locationCenter.startLocating();
        registerLocationReceiver();
        super.onStart();
    }

    /**
     * Reverses onStart: stops rendering and locating, unregisters locationReceiver and removes the
     * location layer. The next onStart then builds fresh ones rather than stacking layers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mapView.stopMapping();
        locationCenter.stopLocating();
        unregisterReceiver(locationReceiver);
        mapView.getComponents().layers.removeLayer(locationLayer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the early return in onCreate, which skips registering downEndReceiver when
        // baseLayer is null.
        if (baseLayer != null) {
            unregisterReceiver(downEndReceiver);
        }
    }

    /**
     * Binds the views, computes the screen-dependent scales, and opens the route's MBTiles file as
     * the base layer. It then limits the camera to the file's bounds and zoom range and sets the
     * initial download state and animation.
     */
    private void initViews() {
        mapView = (MapView) findViewById(R.id.map_view);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (ImageButton) findViewById(R.id.back_button);
        locateButton = (ImageButton) findViewById(R.id.locate_button);
        locateLayout = (RelativeLayout) findViewById(R.id.locate_layout);
        recenterButton = (TextView) findViewById(R.id.my_route);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);
        locatingProgress = (ProgressBar) findViewById(R.id.locating_progress);

        locateButton.setVisibility(RelativeLayout.VISIBLE);

        titleText.setText(title);

        loadingDialog = new ProgressDialog(this);
        offlineLayout = (RelativeLayout) findViewById(R.id.offline_layout);
        downloadIcon = (ImageView) findViewById(R.id.downloading_progress);
        // A stored status of 3 is the only case in which the pause/resume bar starts out visible.
        if (routeMap.status == 3) {
            offlineLayout.setVisibility(RelativeLayout.VISIBLE);
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        locationCenter = LocationCenter.getInstance(this);

        // markerScale must be derived after circleScale, because addPoiMarker uses both.
        circleScale = computeMapScale();
        markerScale = circleScale * 1.3f;

        // The nine-patch chunk is taken from the decoded bitmap itself, and the result is used as
        // the popup background for every marker.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bubble_green1);
        markerBackground = new NinePatch(bitmap, bitmap.getNinePatchChunk(),
                null);

        // 建立地图组件，加载离线地图界面
        Components components = new Components();
        components.options.setZoomScale(1.0f);
        components.options.setClearColor(0x000000);
        mapView.setComponents(components);

        // The tile file is found by the route's netId and the md5 of its map_url, so the same URL
        // always maps to the same file name.
        File file = PathUtility.getOfflineFile(routeMap.netId, Utility.md5(routeMap.map_url));
        Logger.debug("debug", "path = " + file.getPath() + "file isExsis "
                + file.exists());
        try {
            // The layer uses the EPSG3857 projection with zoom levels 0 to 20, and the hash of the
            // file path serves as its layer id. Everything up to the end of the try block is
            // skipped if this throws.
            MBTilesMapLayer layer = new MBTilesMapLayer(new EPSG3857(), 0, 20,
                    file.getPath().hashCode(), file.getPath(), this);
            mapLayers = mapView.getLayers();
            mapLayers.setBaseLayer(layer);
            baseLayer = mapLayers.getBaseLayer();
            Logger.debug("debug", "baseLayer = " + baseLayer);

            HashMap<String, String> dbMetaData = layer.getDbHelper().getMetadata();
            int maxZoom = layer.getMaxZoom();
            String center = dbMetaData.get("center");
            String bounds = dbMetaData.get("bounds");
            Logger.debug("debug", "dbMetaData = " + dbMetaData.toString());
            Logger.debug("debug", "center = " + center + "; bounds = "
                    + bounds);
            // The metadata string is split in the order west, south, east, north;
            // "116.0,39.8,116.5,40.1", for example, gives west 116.0 and north 40.1. The projected
            // corners then limit the camera.
            if (bounds != null) {
                String[] boundsP = bounds.split(",");
                Logger.debug("debug", "boundsP = " + bounds);
                boundsWest = Double.parseDouble(boundsP[0]);
                boundsSouth = Double.parseDouble(boundsP[1]);
                boundsEast = Double.parseDouble(boundsP[2]);
                boundsNorth = Double.parseDouble(boundsP[3]);
                Logger.debug("debug", "bounds[0] = " + boundsP[0] + "; 1 = "
                        + boundsP[1] + "; 2 = " + boundsP[2] + "; 3 = "
                        + boundsP[3]);
                MapPos min = mapLayers.getProjection().project(
                        Double.parseDouble(boundsP[0]),
                        Double.parseDouble(boundsP[1]));
                MapPos max = mapLayers.getProjection().project(
                        Double.parseDouble(boundsP[2]),
                        Double.parseDouble(boundsP[3]));
                // The bounds are built from the south-west corner min and north-east corner max,
                // with max.y in the second argument and min.y in the fourth.
                mapBounds = new Bounds(min.x, max.y, max.x, min.y);

                mapView.setBoundingBox(mapBounds, true);
            }
            // Tilt is fixed at 90 and rotation is off, so the map stays flat and north-up. Zoom is
            // limited to the range from 3 to the highest zoom the tile file reports.
            mapView.getConstraints().setTiltRange(new Range(90, 90));
            mapView.getConstraints().setRotatable(false);
            mapView.getConstraints().setZoomRange(
                    new Range(3.0f, maxZoom)
            );
            mapView.getOptions().setPreloading(true);
            mapView.getOptions().setSeamlessHorizontalPan(true);
            mapView.getOptions().setDoubleClickZoomIn(true);
            mapView.getOptions().setTileFading(true);
            mapView.getOptions().setKineticPanning(true);
            mapView.getOptions().setDualClickZoomOut(false);
            mapView.getOptions().setRasterTaskPoolSize(2);
            mapView.getOptions().setWatermark(
                    UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.mapattribution));
            // Caps of 30 MB for textures and 16 MB for compressed tiles.
            mapView.getOptions().setTextureMemoryCacheSize(30 * 1024 * 1024);
            mapView.getOptions().setCompressedMemoryCacheSize(16 * 1024 * 1024);
        } catch (IOException e) {
            Logger.debug("debug", "crash!!!");
            e.printStackTrace();
        }

        // calculate zoom level bias for different screen resolutions
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Tile zoom bias is -log2(densityDpi / 240). A 480 dpi screen gives log2(2) = 1 and a bias
        // of -1, a 120 dpi screen gives +1, and 240 dpi gives 0.
        float log2 = (float) (Math.log(metrics.densityDpi / 240.0f) / Math
                .log(2.0));
        float zoomOffset = -log2;
        mapView.getOptions().setTileZoomLevelBias(zoomOffset);
        downloadAnimation = AnimationUtils.loadAnimation(OfflineMapActivity.this,
                R.anim.rotate);
        downloadAnimation.setInterpolator(new LinearInterpolator());

        // A live download in DownService overrides the stored status with 2 and starts the
        // spinning icon, so a tap on the bar will pause it.
        downloadState = routeMap.status;

        // 如果正在下载
        if (DownService.isDownloading(routeMap.netId)) {
            downloadIcon.clearAnimation();
            downloadIcon.startAnimation(downloadAnimation);
            downloadState = 2;
        }
    }

    /**
     * Paired with the unregisterReceiver call in onStop; registering twice without onStop in
     * between would add the receiver again.
     */
    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        filter.addAction("track_updata");
        registerReceiver(locationReceiver, filter);
    }

    /**
     * Projects each [longitude, latitude] pair, cast to float, into map coordinates and draws one
     * orange line with zero picking width. If the route has no points, no layer is added.
     */
    private void drawRoute(double[][] latlngs) {
        // 画路线
        StyleSet lineStyleSet = new StyleSet();
        LineStyle lineStyle = LineStyle.builder().setWidth(0.1f).setPickingWidth(0.0f)
                .setColor(getResources().getColor(R.color.orange_dark)).build();
        lineStyleSet.setZoomStyle(0, lineStyle);

        GeometryLayer lineLayer = new GeometryLayer(mapView.getLayers()
                .getProjection());
        List<MapPos> vertexList = new ArrayList<MapPos>();
        for (double[] latlng : latlngs) {
            vertexList.add(mapLayers.getProjection().project(
                    (float) latlng[0], (float) latlng[1]));
        }

        if (vertexList.size() > 0) {
            Line routeLine = new Line(vertexList, null, lineStyleSet, null);
            lineLayer.add(routeLine);
            mapView.getLayers().addLayer(lineLayer);
        }
    }

    /**
     * Builds a marker with the bitmap chosen by poiTypeId and a popup showing title, description
     * and image. It adds the marker to poiLayer, so poiLayer must already exist; buildRouteMarkers
     * creates it before its first call. userObject is the NetOfflineMapPoi that onLabelClicked
     * later reads back.
     */
    final void addPoiMarker(double longitude, double latitude, String title,
                            String description, String imagePath, int poiTypeId,
                            Object userObject) {
        Projection projection = baseLayer.getProjection();
        Bitmap bitmap = getMarkerBitmap(poiTypeId);
        MarkerStyle markerStyle = MarkerStyle.builder()
                .setSize(circleScale).setBitmap(bitmap).setPickingSize(markerScale).setAnchorY(-0.02f).setAnchorX(-0.02f)
                .build();
        OfflineMapMarker marker = new OfflineMapMarker(title, description,
                displayMetrics, getResources());
        marker.setBackground(markerBackground);
        marker.setUrl(imagePath);
        MapPos pos = projection.project(longitude, latitude);
        poiLayer.add(new Marker(pos, marker, markerStyle, userObject));
    }

    /**
     * Maps the screen density bucket to a scale: 0.2 for medium, 0.3 for high, 0.4 for low and
     * extra-high, and 0.55 for extra-extra-high. Any other density keeps the default of 0.4.
     */
    private float computeMapScale() {
        // get picture scale difference between current device screen density and
        // MDPI.
        float mapScale = 0.4f;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            mapScale = 0.2f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
            mapScale = 0.3f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
            mapScale = 0.4f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            mapScale = 0.4f;
        } else if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
            mapScale = 0.55f;
        }
        Logger.debug("debug", "metrics.density = " + metrics.densityDpi);
        return mapScale;
    }

    /**
     * Resolves fileName with PathUtility.getOfflineFile under the activity's offlineMapId field,
     * which is the value read from the intent in onCreate.
     */
    final String getOfflineFilePath(long offlineMapId, String fileName) {
        File file = PathUtility.getOfflineFile(this.offlineMapId, fileName);
        return file.getPath();
    }

    /**
     * Decodes each icon on first use and caches it in a field, so every marker of the same type
     * shares one Bitmap. Type 5 gives the spot icon, 6 the landscape icon, 10 the restaurant icon,
     * -2 and -1 the start and end icons, and any other value the default landscape icon.
     */
    private Bitmap getMarkerBitmap(int typeId) {
        Bitmap bitmap;
        switch (typeId) {
            case -2:
                if (startBitmap == null) {
                    startBitmap = UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.start_on_route);
                }
                bitmap = startBitmap;
                break;
            case -1:
                if (endBitmap == null) {
                    endBitmap = UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.end_on_route);
                }
                bitmap = endBitmap;
                break;
            case 5:
                if (spotBitmap == null) {
                    spotBitmap = UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.spotsqure);
                }
                bitmap = spotBitmap;
                break;
            case 6:
                if (hotelBitmap == null) {
                    hotelBitmap = UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.destinationlandscape);
                }
                bitmap = hotelBitmap;
                break;
            case 10:
                if (restaurantBitmap == null) {
                    restaurantBitmap = UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.restaurantsqure);
                }
                bitmap = restaurantBitmap;
                break;
            default:
                if (defaultBitmap == null) {
                    defaultBitmap = UnscaledBitmapLoader.decodeResource(getResources(),
                            R.drawable.defaultlandscape);
                }
                bitmap = defaultBitmap;
        }
        return bitmap;
    }

    /**
     * Sets the map label listener and the click handlers for back, home, my-location, recenter and
     * the download bar. It is called after initViews, which finds these views.
     */
    private void bindListeners() {
        mapView.getOptions().setMapListener(mapClickListener);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Despite its name, this button opens the home page through Utility.toHomePage rather than
        // locating.
        locateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.toHomePage(OfflineMapActivity.this);
            }
        });

        locateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 移动到my location
                Location location = locationCenter.getLocation();
                // Does nothing until LocationCenter has a fix; stopping the running animations
                // first lets the move start at once.
                if (locationCenter.getLocation() != null) {
                    mapView.stopAnimations();
                    moveToLocation(location);
                }
            }
        });

        recenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapView.stopAnimations();
                // Animates back to the tile file's full bounds over 400.
                mapView.setBoundingBox(mapBounds, true, 400);
            }
        });
        // 离线状态，暂停/开始
        offlineLayout.setOnClickListener(new View.OnClickListener() {

            // Only states 2, 3 and 4 react. State 2 sends down_pause and moves to 4; states 3 and
            // 4 send down_start and move to 2. A downloaded route (state 1) ignores the tap,
            // though the bar is hidden by then in any case.
            @Override
            public void onClick(View v) {
                // 如果是下载中，执行暂停
                if (downloadState == 2) {
                    // 发送暂停命令
                    Intent intent = new Intent();
                    intent.setClass(OfflineMapActivity.this, DownService.class);
                    intent.setAction("com.oblarel.service.down_pause");
                    intent.putExtra("id", routeMap.netId);
                    startService(intent);
                    // 停止下载动画
                    downloadIcon.clearAnimation();

                    // Only the local state changes here; the stored routeMap.status is left as it
                    // was.
                    downloadState = 4;
                    Utility.showToast(OfflineMapActivity.this,
                            R.string.download_pause_button);

                    // 如果是暂停， 激活下载服务
                } else if (downloadState == 3
                        || downloadState == 4) {
                    // 发送下载命令
                    Intent intent = new Intent();
                    intent.setClass(OfflineMapActivity.this, DownService.class);
                    intent.setAction("com.oblarel.service.down_start");
                    intent.putExtra("id", routeMap.netId);
                    startService(intent);
                    if (downloadIcon != null) {
                        // 安排下载动画
                        downloadIcon.clearAnimation();
                        downloadIcon.startAnimation(downloadAnimation);
                    }
                    downloadState = 2;
                }
            }
        });
    }

    /**
     * A location inside the tile bounds only moves the focus point and keeps the zoom. Otherwise
     * the camera fits a box that holds both the tiles and the location, animated over 400.
     */
    private void moveToLocation(Location location) {
        if (isLocationInBounds(location)) {
            Projection projection = mapView.getLayers().getProjection();
            mapView.setFocusPoint(projection.project(location.getLongitude(),
                    location.getLatitude()));
        } else {
            mapView.setBoundingBox(getBoundsAround(location), true, 400);
        }
    }

    /**
     * The comparisons are strict, so a location exactly on an edge counts as outside. When the
     * bounds stayed at 0.0, no location passes.
     */
    private boolean isLocationInBounds(Location location) {
        if (location.getLatitude() > boundsSouth
                && location.getLatitude() < boundsNorth
                && location.getLongitude() > boundsWest
                && location.getLongitude() < boundsEast) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Widens the tile bounds just enough to include the location. With bounds W 116.0, S 39.8, E
     * 116.5, N 40.1 and a location at latitude 40.3, longitude 116.2, the result is south 39.8,
     * north 40.3, west 116.0, east 116.5, projected the same way as mapBounds.
     */
    private Bounds getBoundsAround(Location location) {
        double south = Math.min(location.getLatitude(), boundsSouth);
        double north = Math.max(location.getLatitude(), boundsNorth);
        double west = Math.min(location.getLongitude(), boundsWest);
        double east = Math.max(location.getLongitude(), boundsEast);
        Logger.debug("debug", "bounds = " + mapBounds.toString()
                + "; location = " + location.toString());

        MapPos min = mapLayers.getProjection().project(west, south);
        MapPos max = mapLayers.getProjection().project(east, north);
        return new Bounds(min.x, max.y, max.x, min.y);
    }

    /**
     * Only label taps are handled; moves and clicks on the map or on vector elements do nothing.
     */
    private MapListener mapClickListener = new MapListener() {

        @Override
        public void onMapMoved() {}

        @Override
        public void onVectorElementClicked(VectorElement vectorElement, double x, double y,
                      boolean longClick) {}

        @Override
        public void onMapClicked(double x, double y, boolean longClick) {}

        @Override
        public void onLabelClicked(VectorElement vectorElement, boolean longClick) {
            // userData holds the NetOfflineMapPoi that addPoiMarker passed as userObject. A type
            // of "5" opens the destination detail screen with id, type and name. Any other type
            // opens SpotActivity with the counts, description, image path and this route's offline
            // id, and flags offline mode.
            NetOfflineMapPoi poi = (NetOfflineMapPoi) vectorElement.userData;
            if (poi != null) {
                if ("5".equals(poi.type)) {
                    //目的地的兴趣点
                    Intent intent = new Intent();
                    intent.setClass(OfflineMapActivity.this, DestinationPoiDetailActivity.class);
                    intent.putExtra("id", poi.id);
                    intent.putExtra("type", poi.type);
                    intent.putExtra("name", poi.name);
                    startActivity(intent);
                } else {
                    // 其他兴趣点
                    Intent intent = new Intent(OfflineMapActivity.this, SpotActivity.class);
                    intent.putExtra("id", poi.id);
                    intent.putExtra("type", poi.type);
                    intent.putExtra("name", poi.name);
                    intent.putExtra("beenCount", poi.beenCount);
                    intent.putExtra("wishToGoCount", poi.wishToGoCount);
                    intent.putExtra("description", poi.description);
                    intent.putExtra("bitmapPath", poi.imagePath);
                    intent.putExtra("offlineId", offlineMapId);
                    intent.putExtra("offlineMode", true);
                    startActivity(intent);
                }
            }
        }
    };
}
