/*
 * Shows city hunter products as avatar markers on a 2D AMap map, while a list fragment in the
 * content frame drives it through the OperatingMapCallBack methods. When the fragment delivers
 * products, old markers are removed, each product's large avatar is downloaded on an IO thread,
 * and a marker is added on the main thread as each download finishes. The downloaded bitmaps stay
 * in tempProducts, so markers can be redrawn at a new size when a finished camera move changes the
 * zoom. Tapping a marker opens its info window, which centres the map and scrolls the fragment's
 * list to that product; list selections move the map back to the matching marker. The map view
 * gets the activity's lifecycle calls through the overrides.
 */
package com.oblarel.view;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.VisibleRegion;
import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.CircleImageView;
import com.oblarel.view.support.AMapBitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HunterProductMapModeAMapActivity extends BaseActivity implements AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener,
        AMap.OnMapClickListener,AMap.OnMarkerClickListener,
        HunterProductMapModeFragment.OperatingMapCallBack {

    private View popupView;
    protected MapView mapView;

    /**
     * Markers on the map, one per product whose avatar stream has emitted so far, in the same
     * order as tempProducts.
     */
    private List<Marker> productMarkers;

    private List<View> infoViews = new ArrayList<>();

    /**
     * Latest product list from the fragment; the indexes passed to changeCurrentProduct and
     * returned by indexOfProduct refer to it.
     */
    private List<NetCityHunterProduct> products;
    private AMap aMap;

    private LatLng currentLatLng;
    private HunterProductMapModeFragment productFragment;


    /**
     * While true, the next finished camera move is skipped apart from resetting this flag; that
     * applies to the initial move in onCreate and to the fit-to-products move after each first
     * page.
     */
    private boolean firstLoad = true;
    private String cityName;
    private String bts;
    /**
     * Last cameraPosition.zoom seen; markers are rebuilt only when a finished move changes it.
     */
    private float zoom = 0;
    /**
     * Only the first non-null fix gets a location marker and a camera move.
     */
    private boolean firstLocation = true;

    private Marker currentLocationMarker;

    /**
     * Products paired with their downloaded avatar, null when the download failed, in arrival
     * order; refreshMarkers redraws from this list.
     */
    private ArrayList<TempProduct> tempProducts;

    /**
     * Unsubscribed before each new load and in onDestroy, so results from an earlier list or a
     * closed screen never add markers.
     */
    private Subscription avatarSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunterproduct_mapmode_amap);
        ButterKnife.bind(this);
        productMarkers = new ArrayList<>();
        tempProducts = new ArrayList<>();
        readIntentExtras();
        initMapView(savedInstanceState);
        initMap();
        // Starts on a wide view at zoom 4 until a location fix or a first page moves the camera.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.031332, 103.798828), 4));
        // Reuses a fragment the framework restored after recreation instead of adding a second
        // one.
        productFragment = (HunterProductMapModeFragment) getFragmentManager().findFragmentById(R.id.contentFrame);
        if (productFragment == null) {
            productFragment = HunterProductMapModeFragment.newInstance(cityName,bts);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.contentFrame, productFragment);
            ft.commit();
        }

        // The camera listener calls productFragment, so it is attached only after the fragment has
        // been found or created.
        setCameraListener();
        initPopupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (avatarSubscription != null) {
            avatarSubscription.unsubscribe();
        }
        // The download stream is cancelled before the map is destroyed, so no pending onNext adds
        // a marker to a destroyed map.
        mapView.onDestroy();
    }

    public static void start(android.content.Context context, String cityName, String bts) {
        Intent intent = new Intent(context, HunterProductMapModeAMapActivity.class);
        intent.putExtra("KEY_CITY_NAME", cityName);
        intent.putExtra("KEY_BTS", bts);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            cityName = intent.getStringExtra("KEY_CITY_NAME");
            bts = intent.getStringExtra("KEY_BTS");
        }
    }


    /**
     * MapView must receive onCreate with the saved state before initMap calls getMap.
     */
    private void initMapView(Bundle saveBundle) {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(saveBundle);
    }

    /**
     * The null check keeps the listeners from being attached again if this runs twice; the
     * built-in zoom buttons are hidden.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            MapsInitializer.loadWorldGridMap(true);
            aMap.setOnMapClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(this);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMarkerClickListener(this);
        }
    }

    private void setCameraListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Each finished move that is not skipped shows the reload button; a pan at
                // unchanged zoom does only that, while e.g. zooming from 12 to 14 also stores 14
                // and redraws every marker at the size for that zoom.
                if (!firstLoad) {
                    // marker avatars are resized when the zoom level changes
                    if (zoom != cameraPosition.zoom) {
                        zoom = cameraPosition.zoom;
                        logDebug("onCameraChangeFinish updateUserAvatarSizeToMap");
                        refreshMarkers();
                    }
                    productFragment.showReloadButton();
                } else {
                    firstLoad = false;
                }


            }
        });
    }

    @Override
    public void markCurrentLocation(Location location) {
        if (location != null) {
            // The fix is converted from GPS coordinates into the map's coordinate system, so the
            // dot lines up with the map.
            currentLatLng = new CoordinateConverter().coord(new LatLng(location.getLatitude(),
                    location.getLongitude())).from(CoordinateConverter.CoordType.GPS).convert();
            MarkerOptions options = new MarkerOptions();
            options.anchor(0.5f, 0.5f).position(currentLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_blue_cycle));
            // currentLatLng is updated on every fix, so showCurrentLocation centres on the latest
            // one even though the dot stays at the first.
            if (firstLocation) {
                if (currentLocationMarker != null) {
                    currentLocationMarker.remove();
                }
                currentLocationMarker = aMap.addMarker(options);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 4));
                firstLocation = false;
            }
        }
    }

    @Override
    public void onProductsLoaded(List<NetCityHunterProduct> data, boolean isFirstLoad) {

        infoViews.clear();
        products = data;
        // Precondition: data is non-null, since its size is read directly.
        int count = data.size();
        firstLoad = isFirstLoad;
        logDebug("showHunterProductsToMapView mIsFirstLoad = " + firstLoad + " , product count = " + count);
        // Only a first page moves the camera to fit every product, with 200 pixels of padding;
        // later pages keep the user's view.
        if (isFirstLoad) {
            fitProductsInView(data);
        }

        List<TempProduct> tempProductList = new ArrayList<>();
        for (NetCityHunterProduct product : data) {
            tempProductList.add(new TempProduct(product, null));
        }

        for (Marker marker : productMarkers) {
            marker.remove();
        }
        productMarkers.clear();

        // Emptied here and refilled as avatars arrive, so a zoom change during the downloads
        // redraws only the markers received so far.
        tempProducts.clear();
        logDebug("tempProducts size = " + tempProductList.size());

        // avatars are downloaded off the main thread, markers are added on the main thread
        if (avatarSubscription != null) {
            avatarSubscription.unsubscribe();
        }
        // Products are fetched one by one on the IO scheduler. An IOException yields a null
        // bitmap, so that product still gets a marker with a blank avatar; any other exception
        // ends the stream in onError, and later products get no marker.
        avatarSubscription = Observable.from(products)
                .subscribeOn(Schedulers.io())
                .map(new Func1<NetCityHunterProduct, TempProduct>() {
                    @Override
                    public TempProduct call(NetCityHunterProduct product) {
                        Bitmap bitmap = null;
                        try {
                            URL url = new URL(product.getUser().avatar_l);
                            InputStream in = url.openStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                // The stream is closed even when decoding throws.
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            logDebug("io exception");
                        }
                        return new TempProduct(product, bitmap);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TempProduct>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        logDebug("on error " + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TempProduct tempProduct) {
                        // Runs on the main thread, where the map may be changed; the marker and
                        // its product are appended together so both lists stay in step.
                        Marker marker = createMarker(tempProduct);
                        tempProducts.add(tempProduct);
                        productMarkers.add(marker);
                    }
                });


    }

    /**
     * Pairs a product with its decoded avatar; bitmap is null when the download failed.
     */
    class TempProduct {
        public NetCityHunterProduct product;
        public Bitmap bitmap;

        public TempProduct(NetCityHunterProduct product, Bitmap bitmap) {
            this.product = product;
            this.bitmap = bitmap;
        }
    }

    /**
     * Crops the avatar to a circle and scales it to 120 by 120 before drawing it into the marker
     * layout; a null avatar leaves the image view empty. The anchor puts the icon's bottom centre
     * on the meet point, and the product is stored as the marker object for lookups by product_id.
     */
    private Marker createMarker(TempProduct product) {
        Bitmap bitmap = null;
        if (product.bitmap != null) {
            Bitmap circleBitmap = BitmapUtil.toCircle(product.bitmap);
            bitmap = Bitmap.createScaledBitmap(circleBitmap, 120, 120, true);
        }
        Bitmap markerBitmap = createAvatarBitmap(bitmap);
        MarkerOptions options = new MarkerOptions();
        LatLng latLng = productLatLng(product.product);
        options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                .position(new LatLng(latLng.latitude, latLng.longitude))
                .title(product.product.getUser().name)
                .anchor(0.5F, 1F);

        Marker marker = aMap.addMarker(options);
        marker.setObject(product.product);

        return marker;
    }

    private Bitmap createAvatarBitmap(Bitmap bitmap) {
        // Inflating with the content frame as parent but without attaching gives the root its
        // layout params while keeping it off the screen.
        FrameLayout container = (FrameLayout) findViewById(R.id.contentFrame);
        View popupView = getLayoutInflater().inflate(R.layout.hunterproduct_mapmode_avatar, container, false);
        CircleImageView imageView = (CircleImageView) popupView.findViewById(R.id.my_image_view);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            // The side is 1.2 times the fragment's marker size for the zoom truncated to an int;
            // e.g. a size of 100 returned for zoom 14.6, looked up as 14, gives 120. Without
            // layout params the view is drawn unstyled and without the avatar.
            params.width = params.height = (int) (productFragment.getMarkerSizeForZoom((int) aMap.getCameraPosition().zoom) * 1.2f);
            imageView.setLayoutParams(params);
            imageView.setBorderColor(getResources().getColor(R.color.white));
            imageView.setBorderWidth(DisplayUtils.dpToPx(this, 2));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        return AMapBitmapUtil.convertViewToBitmap(popupView);

    }

    private void fitProductsInView(List<NetCityHunterProduct> products) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (NetCityHunterProduct item : products) {
            builder.include(productLatLng(item));
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
    }

    @Override
    public void showCurrentLocation() {
        if (currentLatLng != null) {
            // Zoom 18 is the same close-up used when a product is chosen. Markers are redrawn
            // right away at the current zoom, and the finished move redraws them again if the zoom
            // changed.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));
            productFragment.showReloadButton();
            refreshMarkers();
        }
    }

    @Override
    public Location getCurrentLocation() {
        // Returns the map centre, not the device fix, as a Location named "amap".
        LatLng latLng = aMap.getCameraPosition().target;
        LatLng targetLatLng = new LatLng(latLng.latitude, latLng.longitude);
        Location location = new Location("amap");
        location.setLatitude(targetLatLng.latitude);
        location.setLongitude(targetLatLng.longitude);

        // farLeft and farRight are the ends of the top edge; e.g. corners 4000 m apart give an
        // accuracy of 2000.
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();

        // half the distance between two corners of the visible region
        float accuracy = AMapUtils.calculateLineDistance(visibleRegion.farLeft, visibleRegion.farRight) / 2;
        location.setAccuracy(accuracy);
        Logger.debug("amap", "location acurity = " + accuracy);
        return location;
    }

    @Override
    public void changeCurrentProduct(int index) {
        // index must be valid in products, and selectedMarker must already be set, since it is
        // hidden before the loop. Markers are matched to the product by product_id with ==, and
        // the last match becomes the selected marker with its info window shown.
        NetCityHunterProduct product = products.get(index);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(productLatLng(product), 18));
        selectedMarker.hideInfoWindow();
        for (Marker marker : productMarkers) {
            NetCityHunterProduct markerProduct = (NetCityHunterProduct) marker.getObject();
            if (markerProduct.product_id == product.product_id) {
                selectedMarker = marker;
                selectedMarker.showInfoWindow();
            }
        }
    }

    private LatLng productLatLng(NetCityHunterProduct product) {
        return new LatLng(product.getMeetPoint().getLatitude(), product.getMeetPoint().getLongitude());
    }

    /**
     * Does nothing until at least one avatar has arrived; otherwise removes every marker and
     * recreates one per entry in tempProducts, so the icons pick up the size for the current zoom.
     */
    private void refreshMarkers() {
        if (!tempProducts.isEmpty()) {
            for (Marker marker : productMarkers) {
                marker.remove();
            }
            productMarkers.clear();
            for (TempProduct product : tempProducts) {
                Marker m = createMarker(product);
                productMarkers.add(m);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (Utility.checkIntervalElapsed(200L)) {
            if (selectedMarker != null) {
                deselectMarker();
            }
            productFragment.hideBottomBar();
        }

    }

    private void initPopupView() {
        // The popup is inflated once and reused for every info window, so only its two text views
        // change per marker.
        popupView = getLayoutInflater().inflate(R.layout.hunterproduct_mapmode_popup, null);
        userNameView = (TextView) popupView.findViewById(R.id.text_user_name);
        distanceView = (TextView) popupView.findViewById(R.id.text_distance);
    }

    private TextView distanceView;
    private TextView userNameView;

    /**
     * Set by a marker tap and by changeCurrentProduct; deselectMarker and changeCurrentProduct
     * read it without a null check.
     */
    Marker selectedMarker;

    @Override
    public View getInfoWindow(Marker marker) {
        logDebug("get info window");
        NetCityHunterProduct product = (NetCityHunterProduct) marker.getObject();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(productLatLng(product), 18));
        productFragment.showHunterProductsRecyclerView(indexOfProduct(product));
        userNameView.setText(product.getUser().name);
        distanceView.setText(product.getDistance());

        return popupView;
    }

    /**
     * Linear search by product_id; a product not in the list falls back to index 0.
     */
    private int indexOfProduct(NetCityHunterProduct product) {
        for (int i = 0; i < products.size(); i++) {
            if (product.product_id == products.get(i).product_id) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns a view, so this content-only hook does not build the
        // window.
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        deselectMarker();
        productFragment.hideBottomBar();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true for a marker whose window is already open consumes the tap, so the window
        // is not rebuilt; false leaves the tap to the map's default handling, which opens the info
        // window.
        if (marker.isInfoWindowShown()) {
            return true;
        }

        selectedMarker = marker;

        return false;
    }

    private void deselectMarker() {
        selectedMarker.hideInfoWindow();
    }

    private void logDebug(String log) {
        Logger.debug("amap", "------------- " + log);
    }
}
