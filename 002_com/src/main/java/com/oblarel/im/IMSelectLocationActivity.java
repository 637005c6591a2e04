/*
 * Shows a map on which the user picks a place to send in chat; what gets sent is the camera's
 * centre, not a tapped point. onCreate binds the views, creates the MapView with the saved state
 * and sets up the map. It then moves the camera to the last location known to LocationCenter and
 * draws a marker there. A typed search is geocoded by an AsyncTask, and the camera is animated to
 * the result. sendLocation saves a cropped snapshot of the map to the path given in the intent and
 * returns the camera target as the activity result, while the lifecycle overrides pass each event
 * on to the MapView.
 */
package com.oblarel.im;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.oblarel.R;
import com.oblarel.location.LocationCenter;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.PrefUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMSelectLocationActivity extends BaseActivity {
    /**
     * The zoom used for every camera move, both to the current location and to a search result.
     */
    private int zoomLevel = 16;

    protected MapView mapView;
    @Bind(R.id.iv_back)
    protected ImageView iv_back;
    @Bind(R.id.et_location)
    protected EditText et_location;
    @Bind(R.id.rl_map)
    protected RelativeLayout rl_map;
    @Bind(R.id.toolbar)
    protected View toolbar;

    private AMap aMap;
    /**
     * Decoded once in onCreate and reused for every marker.
     */
    private Bitmap markerBitmap;
    /**
     * Kept so the previous marker can be removed before a new one is added, which leaves at most
     * one marker on the map.
     */
    private Marker locationMarker;
    Location location;
    LocationCenter locationCenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationCenter = LocationCenter.getInstance(getApplicationContext());
        setContentView(R.layout.im_select_location_activity);
        // Binds against the content view, so the bound views must come from the layout set just
        // above.
        ButterKnife.bind(this,getWindow().getDecorView().findViewById(android.R.id.content));

        // initMap must run before setUpMap, which reads the map from mapView. Both must finish
        // before locateOnStart moves the camera.
        initMap(savedInstanceState);
        setUpMap();
        // mode 2 is the hunter mode
        if (PrefUtils.getUserMode(this) == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.im_location_select_hunter_bg));
        }
        // Has to be decoded before locateOnStart, because adding the marker uses this bitmap.
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_blue_cycle);
        locateOnStart();
    }

    private void initMap(Bundle savedInstanceState){
        mapView= (MapView) findViewById(R.id.mv_map);
        mapView.onCreate(savedInstanceState);
    }
    private void setUpMap() {
        // The null check means repeated calls keep the first map and its settings.
        if (aMap == null) {
            aMap = mapView.getMap();
            MapsInitializer.loadWorldGridMap(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view stores its own state in the bundle, and mapView.onCreate reads it back when
        // the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Forwards the lifecycle event to the map view.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Forwards the lifecycle event to the map view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Forwards the lifecycle event to the map view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @OnClick(R.id.iv_back)
    public void goBack(View view) {
        InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_location.getWindowToken(),0);
        onBackPressed();
    }

    @OnClick(R.id.tv_send_location)
    public void sendLocation(View view) {
        // The target is the centre of the current camera, read before the snapshot is taken.
        // AMapLocationUtility.latLngToIntent builds the result intent from it.
        LatLng target = aMap.getCameraPosition().target;
        // The file is written synchronously before finish, so it already exists when the caller
        // receives the result.
        saveMapSnapshot();
        setResult(RESULT_OK,AMapLocationUtility.latLngToIntent(target));
        finish();
    }

    @OnClick(R.id.iv_currentlocation)
    public void showCurrentLocation(View view) {
        // Clears the search text before moving the camera back to the user's location.
        et_location.setText("");
        moveToCurrentLocation();
    }

    @OnEditorAction(R.id.et_location)
    public boolean searchLocation(TextView textView, int actionId, KeyEvent keyEvent) {
        // Either the keyboard's search action or an Enter key-down starts a search. Any other
        // action returns false so the system handles it.
        boolean searchActionTriggered = actionId == EditorInfo.IME_ACTION_SEARCH;
        boolean enterDown = keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN;

        if (searchActionTriggered || enterDown) {
            CharSequence searchTerm = et_location.getText();

            // Empty text returns false, so the editor keeps its default behaviour.
            if (TextUtils.isEmpty(searchTerm)) {
                // early exit
                return false;
            } else {
                // disable the keyboard
                Utility.hideInput(this);
                et_location.clearFocus();
                // Example: "  West Lake Park " becomes "West+Lake+Park". Only inner spaces are
                // replaced, and each one becomes its own plus sign.
                String query = searchTerm.toString().trim().replace(" ", "+");
                new GeocoderTask().execute(query);

                return true;
            }
        }
        return false;
    }

    /**
     * Geocodes the search term on a background thread and moves the map to the result.
     */
    private class GeocoderTask extends AsyncTask<String, Integer, Address> {
        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Address doInBackground(String... locationNames) {
            // Runs off the main thread, so the lookup does not block the UI.
            return geocodeAddress(locationNames);
        }

        @Override
        protected void onPostExecute(Address address) {
            // Runs on the main thread, where the map camera can be animated.
            moveToAddress(address);
        }

        protected void handleProgressUpdate(Integer... values) {
        }

        /**
         * Only the first name passed to execute is used, and searchLocation passes exactly one.
         */
        protected Address geocodeAddress(String... locationNames) {
            Address address = LocationUtility.findAddress(locationNames[0]);
            return address;
        }

        protected void moveToAddress(Address address) {
            // A null result shows a toast and leaves the camera where it is.
            if (address != null) {
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
            else {
                Utility.showToastMessage(getApplicationContext(), "未找到相关地点");
            }
        }
    }

    private void locateOnStart() {
        moveToCurrentLocation();
    }

    private void moveToCurrentLocation() {
        // Without a known location the camera is not moved. addLocationMarker still runs and
        // returns on its own when the location is null.
        if (getIntent() != null) {
            Location location = null;
            LatLng latLng = null;
            LocationCenter activityCenter = LocationCenter.getInstance(getApplicationContext());
            location = activityCenter.getLocation();
            if (location != null) {
                latLng = AMapLocationUtility.convertToGps(location.getLatitude(), location.getLongitude());
            }

            if (aMap != null && latLng != null) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
        }
        addLocationMarker();
    }
    public void saveMapSnapshot() {
        // No snapshot is saved when the caller gives no localPath.
        String localPath = getIntent().getStringExtra("localPath");
        if (!TextUtils.isEmpty(localPath)){
            // 获取当前地图Bitmap
            rl_map.setDrawingCacheEnabled(true);
            rl_map.buildDrawingCache();
            Bitmap bitmap = rl_map.getDrawingCache();
            // Crops a centred region no larger than the configured size. Example: a 1080×1600
            // cache with a 600×400 limit gives x = 240, y = 600 and a 600×400 crop.
            int width = Math.min(bitmap.getWidth(), (int) getResources().getDimension(R.dimen.im_location_origin_width));
            int height = Math.min(bitmap.getHeight(), (int) getResources().getDimension(R.dimen.im_location_origin_height));
            int x = (bitmap.getWidth() - width) / 2;
            int y = (bitmap.getHeight() - height) / 2;

            bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            // Bitmap保存到本地
            rl_map.destroyDrawingCache();
            File file = new File(localPath);
            // Any file already at the path is deleted first, so the new PNG replaces it.
            if (file.exists()) {
                file.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 90 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    private void addLocationMarker() {
        // show location on the map
        location = locationCenter.getLocation();
        if (location == null) {
            return;
        }
        LatLng latLng = AMapLocationUtility.convertToGps(location.getLatitude(),location.getLongitude());
        if (locationMarker != null) {
            locationMarker.remove();
        }
        // The 0.5, 0.5 anchor centres the circle icon on the point instead of placing its bottom
        // edge there.
        locationMarker = aMap.addMarker(new MarkerOptions().position(latLng)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
    }
}
