/*
 * Shows hunter products as avatar views pinned to their meet points on a Google map, while a
 * HunterProductMapModeFragment in contentFrame shows the product list and bottom bar and drives
 * the map through the OperatingMapCallBack methods. Each onProductsLoaded call tears down and
 * rebuilds every avatar view. Avatar taps, changeCurrentProduct and map taps share selectedAvatar
 * to track which avatar is enlarged. One popup view is inflated up front, attached to the map on
 * first use and moved on later uses. markCurrentLocation supplies userPoint, which feeds the popup
 * distance and showCurrentLocation, and suppressMapChange lets a programmatic map fit skip the
 * next change callback.
 */
package com.oblarel.view;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.map.GoogleMapView;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.net.bean.NetCityHunterProduct;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.LocationUtility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

public class HunterProductMapModeGoogleMapActivity extends GoogleMapBaseActivity implements HunterProductMapModeFragment.OperatingMapCallBack
{

    private static final String KEY_CITY_NAME = "KEY_CITY_NAME";

    private static final String KEY_BTS = "KEY_BTS";
    @Bind(R.id.mapView)
    protected GoogleMapView mMapView;
    private MapController mapController;
    private List<Overlay> mapOverlays;
    private OverlayMarkLocation locationOverlay;
    private List<NetCityHunterProduct> products;
    /**
     * Set by onProductsLoaded; while true, the next onChange neither shows the reload button nor
     * resizes avatars, and that callback always resets it to false.
     */
    private boolean suppressMapChange;
    /**
     * Root view of the avatar currently scaled up by the fragment, or null when nothing is
     * selected; its tagSecondKey index is compared on taps.
     */
    private View selectedAvatar;
    private HunterProductMapModeFragment productFragment;
    /**
     * View tag keys: tagFirstKey holds the avatar's NetCityHunterProduct and tagSecondKey its
     * index in products.
     */
    private final int tagFirstKey = R.id.tag_first;
    private final int tagSecondKey = R.id.tag_second;
    /**
     * onProductsLoaded fills this in reverse product order, so avatarViews.get(k) belongs to product
     * size - 1 - k.
     */
    private List<View> avatarViews = new ArrayList<View>();
    /**
     * User position in the coordinates produced by toMarsCoordinates, as microdegrees; null until
     * the first markCurrentLocation call, so distance and centering are skipped until then.
     */
    private GeoPoint userPoint;

    private RelativeLayout popupView;
    private TextView userNameView;
    private TextView distanceView;
    private View popupLineView;
    /**
     * onProductsLoaded resets this because removeAllViews also detaches the popup.
     */
    private boolean popupAdded = false;

    private String cityName;
    private String bts;

    /**
     * Extras are read back by loadIntentExtras and handed to the fragment when it is first
     * created.
     */
    public static void start(Context context, String cityName, String bts)
    {
        Intent intent = new Intent(context, HunterProductMapModeGoogleMapActivity.class);
        intent.putExtra(KEY_CITY_NAME, cityName);
        intent.putExtra(KEY_BTS, bts);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunterproduct_mapmode_googlemap);
        // Binding must come before initViews, which dereferences mMapView; extras must be loaded
        // before initViews because the new fragment is built from cityName and bts.
        ButterKnife.bind(this);
        loadIntentExtras();
        initViews();
        initListeners();
    }

    private void loadIntentExtras()
    {
        Intent intent = getIntent();
        // Without an intent both fields stay null and the fragment is created with nulls.
        if (intent != null)
        {
            cityName = intent.getStringExtra(KEY_CITY_NAME);
            bts = intent.getStringExtra(KEY_BTS);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        mapController = mMapView.getController();
        mMapView.displayZoomControls(false);
        mapOverlays = mMapView.getOverlays();
        // Starting view at zoom 6 on a fixed point, kept until products are fitted or the user
        // location is centered.
        mapController.setZoom(6);
        mapController.setCenter(LocationUtility.toGeoPoint(36.031332, 103.798828));

        // Inflated without a parent so it can later be added to the map with MapView.LayoutParams
        // anchored to a geo point.
        popupView = (RelativeLayout) getLayoutInflater().inflate(R.layout.hunterproduct_mapmode_popup, null);
        userNameView = (TextView) popupView.findViewById(R.id.text_user_name);
        distanceView = (TextView) popupView.findViewById(R.id.text_distance);
        popupLineView = popupView.findViewById(R.id.v_line);

        // Reuses a fragment already in contentFrame, as after the activity is recreated, so a
        // second copy is not added on top.
        productFragment = (HunterProductMapModeFragment) getFragmentManager().findFragmentById(R.id.contentFrame);
        if (productFragment == null)
        {
            productFragment = HunterProductMapModeFragment.newInstance(cityName, bts);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.contentFrame, productFragment);
            transaction.commit();
        }
    }

    private void initListeners()
    {
        mMapView.setOnChangeListener(new GoogleMapView.OnChangeListener()
        {
            @Override
            public void onChange(int oldZoom, int newZoom)
            {
                if (!suppressMapChange)
                {
                    // A map change made by the user offers a reload for the new visible area.
                    productFragment.showReloadButton();
                    // When the zoom level changed, every avatar is resized to the fragment's
                    // marker size for the new level.
                    if (oldZoom != newZoom)
                    {
                        if (newZoom < 18 || oldZoom < 18 || newZoom > 12 || oldZoom > 12)
                        {
                            refreshAvatarSizes();
                        }
                    }
                }
                // Reset on every change so a suppression covers exactly one callback.
                suppressMapChange = false;
            }
        });

        mMapView.setOnTouchListener(new View.OnTouchListener()
        {
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The press time is kept so ACTION_UP can tell a tap from a drag.
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // a short tap on the map hides the popup and the selection
                        if (System.currentTimeMillis() - downTime < 200)
                        {
                            popupView.setVisibility(View.GONE);
                            if (selectedAvatar != null)
                            {
                                productFragment.avatarScaleDownAnimation(selectedAvatar);
                            }
                            productFragment.hideBottomBar();
                            selectedAvatar = null;
                        }
                        break;
                }
                // The event is never consumed, so the map still pans and zooms under these taps.
                return false;
            }
        });
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // MapActivity requires this; no route is drawn on this map.
        return false;
    }

    public void showHunterProductPopUp(NetCityHunterProduct product)
    {
        popupView.setVisibility(View.VISIBLE);
        // Degrees become integer microdegrees, e.g. latitude 39.9 becomes 39900000.
        GeoPoint point = new GeoPoint((int) (product.getMeetPoint().getLatitude() * 1e6),
                (int) (product.getMeetPoint().getLongitude() * 1e6));
        userNameView.setText(product.getUser().name);

        // The distance line is shown only once a user location is known; otherwise the divider is
        // hidden.
        if (userPoint != null)
        {
            popupLineView.setVisibility(View.VISIBLE);
            // Both points are turned back into degrees before the distance is computed and
            // formatted.
            double distance = AMapLocationUtility.getDistance(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6,
                    userPoint.getLatitudeE6() / 1e6, userPoint.getLongitudeE6() / 1e6);
            distanceView.setText(AMapLocationUtility.formatDistance(distance));
        } else
        {
            popupLineView.setVisibility(View.GONE);
        }


        // The first call after a rebuild adds the popup to the map; later calls only move it,
        // because onProductsLoaded's removeAllViews is the only thing that detaches it.
        if (!popupAdded)
        {
            MapView.LayoutParams params = new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT,
                    null,
                    MapView.LayoutParams.BOTTOM_CENTER);
            params.point = point;
            // A negative y lifts the popup 56 dp above the anchor point, bottom-centered on it.
            params.y = -DisplayUtils.dpToPx(getApplicationContext(), 56.0f);
            mMapView.addView(popupView, params);
            popupAdded = true;
        } else
        {
            MapView.LayoutParams layoutParams = (MapView.LayoutParams) popupView.getLayoutParams();
            layoutParams.alignment = MapView.LayoutParams.BOTTOM_CENTER;
            layoutParams.point = point;
            layoutParams.y = -DisplayUtils.dpToPx(getApplicationContext(), 56.0f);
            mMapView.updateViewLayout(popupView, layoutParams);
        }
    }

    @Override
    public void onProductsLoaded(List<NetCityHunterProduct> products, boolean suppressMapChange)
    {
        // The old avatar views are about to be removed, so no selection can survive the rebuild.
        selectedAvatar = null;
        mMapView.removeAllViews();
        avatarViews.clear();
        this.products = products;
        this.suppressMapChange = suppressMapChange;
        // Fitting moves the map, and the saved suppressMapChange flag keeps that change from
        // showing the reload button.
        if (suppressMapChange)
        {
            fitMapToProducts(products);
        }
        // Reverse order makes product 0 the last child added, so it is drawn on top; with 3
        // products avatarViews holds products 2, 1, 0.
        for (int i = products.size() - 1; i >= 0; i--)
        {
            NetCityHunterProduct product = products.get(i);
            RelativeLayout root = (RelativeLayout) getLayoutInflater().inflate(R.layout.hunterproduct_mapmode_avatar, null);
            CircleGifDraweeView mAvatar = (CircleGifDraweeView) root.findViewById(R.id.my_image_view);
            mAvatar.setImageURI(Uri.parse(product.getUser().avatar_l));
            ViewGroup.LayoutParams layoutParams = mAvatar.getLayoutParams();
            if (layoutParams != null)
            {
                // Avatars start at the size the fragment gives for the current zoom, the same rule
                // refreshAvatarSizes applies later.
                layoutParams.width = layoutParams.height = productFragment.getMarkerSizeForZoom(mMapView.getZoomLevel());
                mAvatar.setLayoutParams(layoutParams);
            }
            MapView.LayoutParams params = new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT,
                    null,
                    MapView.LayoutParams.BOTTOM_CENTER);
            params.point = new GeoPoint((int) (product.getMeetPoint().getLatitude() * 1e6),
                    (int) (product.getMeetPoint().getLongitude() * 1e6));
            mMapView.addView(root, params);
            root.setTag(tagFirstKey, product);
            root.setTag(tagSecondKey, i);
            // All avatars share one listener, which reads these two tags to know which product was
            // tapped.
            root.setOnClickListener(avatarClickListener);
            avatarViews.add(root);
        }

        popupAdded = false;
    }

    /**
     * Centers and zooms the map on the bounding box of all meet points; an empty list leaves every
     * extreme null and the center computation throws NullPointerException.
     */
    private void fitMapToProducts(List<NetCityHunterProduct> products)
    {
        GeoPoint minLatPoint = null;
        GeoPoint minLonPoint = null;
        GeoPoint maxLatPoint = null;
        GeoPoint maxLonPoint = null;
        for (NetCityHunterProduct product : products)
        {
            GeoPoint point = new GeoPoint((int) (product.getMeetPoint().getLatitude() * 1e6),
                    (int) (product.getMeetPoint().getLongitude() * 1e6));
            // The first point seeds all four extremes; each later point can replace any of them.
            if (maxLatPoint == null)
            {
                minLatPoint = point;
                maxLatPoint = point;
                maxLonPoint = point;
                minLonPoint = point;
            } else
            {
                maxLonPoint = point.getLongitudeE6() > maxLonPoint.getLongitudeE6() ? point : maxLonPoint;
                minLonPoint = point.getLongitudeE6() < minLonPoint.getLongitudeE6() ? point : minLonPoint;
                maxLatPoint = point.getLatitudeE6() > maxLatPoint.getLatitudeE6() ? point : maxLatPoint;
                minLatPoint = point.getLatitudeE6() < minLatPoint.getLatitudeE6() ? point : minLatPoint;
            }
        }
        GeoPoint center = LocationUtility.getCenterPoint((double) maxLatPoint.getLatitudeE6() / 1e6,
                (double) minLatPoint.getLatitudeE6() / 1e6,
                (double) minLonPoint.getLongitudeE6() / 1e6,
                (double) maxLonPoint.getLongitudeE6() / 1e6);
        mapController.animateTo(center);
        // Each array is {longitude, latitude}, the order getFitZoomLevel receives here and in
        // PreviewMapActivity.
        double[] maxLatlng = new double[]{(double) maxLatPoint.getLongitudeE6() / 1e6, (double) maxLatPoint.getLatitudeE6() / 1e6};
        double[] minLatlng = new double[]{(double) minLatPoint.getLongitudeE6() / 1e6, (double) minLatPoint.getLatitudeE6() / 1e6};
        double[] minLonlng = new double[]{(double) minLonPoint.getLongitudeE6() / 1e6, (double) minLonPoint.getLatitudeE6() / 1e6};
        double[] maxLonlng = new double[]{(double) maxLonPoint.getLongitudeE6() / 1e6, (double) maxLonPoint.getLatitudeE6() / 1e6};
        // Uses the map view's measured size, so the fit is only meaningful after the view has been
        // laid out.
        int zoom = LocationUtility.getFitZoomLevel(maxLatlng, minLatlng, maxLonlng, minLonlng, mMapView.getHeight(), mMapView.getWidth());
        mapController.setZoom(zoom);
    }

    @Override
    public void markCurrentLocation(Location location)
    {
        // Index 0 of the result is used as longitude and index 1 as latitude below.
        double[] marsLoc = LocationUtility.toMarsCoordinates(location, getApplicationContext());
        boolean first = false;
        // First fix: creates the location overlay once and flags that the map should be centered
        // on it.
        if (locationOverlay == null)
        {
            Bitmap locationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_blue_cycle);
            locationOverlay = new OverlayMarkLocation(locationBitmap);
            locationOverlay.setOffset(0.5f, -0.5f);
            mapOverlays.add(locationOverlay);
            first = true;
        }

        // The overlay gets both the raw and converted coordinates plus accuracy; later fixes only
        // update it.
        locationOverlay.setCoordinates(location.getLatitude(), location.getLongitude(), marsLoc[1], marsLoc[0]);
        userPoint = new GeoPoint((int) (marsLoc[1] * 1E6), (int) (marsLoc[0] * 1E6));
        locationOverlay.setAccuracy(location.getAccuracy());
        if (userPoint.getLatitudeE6() != 2000.0
                || userPoint.getLongitudeE6() != 2000.0)
        {
            // Only the first fix centers the map; later fixes move the marker and leave the view
            // where the user put it.
            if (first)
            {
                mapController.setCenter(userPoint);
            }
        }
        // Redraws so the overlay shows the new position at once.
        mMapView.invalidate();
    }

    @Override
    public void showCurrentLocation()
    {
        if (userPoint != null)
        {
            // Jumps to the user at zoom 18; if the map center then differs from the user point,
            // the fragment offers a reload.
            mapController.animateTo(userPoint);
            mapController.setZoom(18);
            GeoPoint center = mMapView.getMapCenter();
            if (center.getLongitudeE6() != userPoint.getLongitudeE6()
                    || center.getLatitudeE6() != userPoint.getLatitudeE6())
            {
                productFragment.showReloadButton();
            }
        }
    }

    /**
     * Returns the map center as a Location whose accuracy is the distance from the center to the
     * top-middle screen pixel, e.g. a search radius of about half the visible map height.
     */
    @Override
    public Location getCurrentLocation()
    {
        GeoPoint center = mMapView.getMapCenter();
        int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());
        GeoPoint rg = mMapView.getProjection().fromPixels(screenWidth / 2, 0);
        float radius = (float) LocationUtility.getDistance((double) center.getLatitudeE6() / 1e6,
                (double) center.getLongitudeE6() / 1e6,
                (double) rg.getLatitudeE6() / 1e6,
                (double) rg.getLongitudeE6() / 1e6);
        Location centerLocation = new Location("googlemap");
        centerLocation.setLatitude((double) center.getLatitudeE6() / 1e6);
        centerLocation.setLongitude((double) center.getLongitudeE6() / 1e6);
        centerLocation.setAccuracy(radius);
        return centerLocation;
    }

    /**
     * position indexes products; the avatar is found by reversing it, e.g. position 0 of 3
     * products maps to avatarViews index 2.
     */
    @Override
    public void changeCurrentProduct(int position)
    {
        NetCityHunterProduct product = products.get(position);
        GeoPoint point = new GeoPoint((int) (product.getMeetPoint().getLatitude() * 1e6),
                (int) (product.getMeetPoint().getLongitude() * 1e6));
        mapController.animateTo(point);
        mapController.setZoom(18);
        selectedAvatar = avatarViews.get(products.size() - position - 1);
        productFragment.avatarScaleAnimation(selectedAvatar);
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener()
    {
        @Override
        @Instrumented
        public void onClick(View v)
        {
            VdsAgent.onClick(this, v);
            // The index was stored by onProductsLoaded. Tapping the avatar that is already selected
            // does nothing.
            int index = (int) v.getTag(tagSecondKey);
            // The index in tagSecondKey was set by onProductsLoaded; selecting a different avatar
            // scrolls the fragment list to it, zooms to 18 on its point and enlarges it.
            if (selectedAvatar == null || ((int) (selectedAvatar.getTag(tagSecondKey))) != index)
            {
                productFragment.showHunterProductsRecyclerView(index);
                NetCityHunterProduct product = (NetCityHunterProduct) v.getTag(tagFirstKey);
                GeoPoint point = new GeoPoint((int) (product.getMeetPoint().getLatitude() * 1e6),
                        (int) (product.getMeetPoint().getLongitude() * 1e6));
                mapController.setZoom(18);
                mapController.animateTo(point);
                productFragment.avatarScaleAnimation(v);
                selectedAvatar = v;
            }
        }
    };

    /**
     * Applies the marker size for the current zoom to every avatar; avatars without layout params
     * are left as they are.
     */
    private void refreshAvatarSizes()
    {
        for (View root : avatarViews)
        {
            CircleGifDraweeView mAvatar = (CircleGifDraweeView) root.findViewById(R.id.my_image_view);
            ViewGroup.LayoutParams layoutParams = mAvatar.getLayoutParams();
            if (layoutParams != null)
            {
                layoutParams.width = layoutParams.height = productFragment.getMarkerSizeForZoom(mMapView.getZoomLevel());
                mAvatar.setLayoutParams(layoutParams);
            }
        }
    }
}
