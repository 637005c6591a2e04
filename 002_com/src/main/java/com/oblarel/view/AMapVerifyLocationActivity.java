/*
 * Shows a 2D AMap screen where the user confirms or moves a location and returns it to the caller
 * as an activity result. onCreate builds the views, reads the mode, coordinates, poi and search
 * name from the intent, wires the listeners and registers a receiver whose broadcasts feed
 * updateLocation, which drops one marker at the device fix from the shared location center. Typed
 * searches run through GeocoderTask on a background thread, and showAddress then moves the camera.
 * OK returns the camera centre with code 1, the delete dialog returns 3 or 4, and back returns
 * latLng as cancelled. Locating runs only between onResume and onPause.
 */
package com.oblarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.oblarel.location.ILocationCenter;
import com.oblarel.location.LocationCenter;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.ProgressDialog;

public class AMapVerifyLocationActivity extends BaseActivity {

    private AMap aMap;
    private MapView mapView;
    private ImageButton backButton;
    private TextView titleView;
    private ImageView deleteButton;
    private ImageButton okButton;

    /**
     * True when the intent carried a non-zero coordinate pair; updateLocation then leaves the
     * camera where the intent put it.
     */
    private boolean hasInitialLocation;
    /**
     * Read and set by search() so the search name from the intent is not geocoded on its first
     * pass.
     */
    private boolean hasSearched;

    private RelativeLayout locationLayout;
    private ImageView locationIcon;
    private ProgressBar locationProgress;

    private Button streetButton;
    private Button satelliteButton;

    /**
     * Raw coordinates from the intent, or from the first device fix when the intent had none; the
     * location button and the cancel result use this, not the camera target.
     */
    private LatLng latLng;
    private String searchName;
    /**
     * Created once; while it is non-null, later location broadcasts change nothing.
     */
    private Marker locationMarker;

    private EditText searchEdit;
    private ImageView clearButton;

    private Bitmap markerBitmap;
    private AlertDialog dialog;
    private ProgressDialog progressDialog;

    /**
     * From the "mode" extra, -1 when absent; 12 keeps the delete button hidden, and 4 picks the
     * delete message and result code 3.
     */
    private int mode;
    private int zoomLevel = 16;
    /**
     * Intent coordinates after AMapLocationUtility.convertLatLng, used only for the delayed first
     * camera move.
     */
    private LatLng convertedLatLng;
    private Handler handler;

    /**
     * Optional extra; together with mode it chooses the delete message and result code.
     */
    private NetPoi poi = null;
    private ILocationCenter locationCenter;
    /**
     * Registered in onCreate and removed in onDestroy, so it can also fire while the activity is
     * paused.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if ("action_location_change".equals(action)) {
                    Logger.e("Trip activity refresh location");
                    updateLocation();
                }
            }
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: mapView.onCreate must run before getMap, and initViews must run
        // before loadIntentData, which touches deleteButton and searchEdit and may call search().
        setContentView(R.layout.amap_trip_verify_location_activity);

        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        MapsInitializer.loadWorldGridMap(true);
        handler = new Handler();

        initViews();
        loadIntentData();
        setListeners();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_location_change");
        registerReceiver(locationReceiver, filter);

    }

    /**
     * Both coordinates must be non-zero to count as given, so (0, 116.4) is treated as no
     * location. The first camera move is posted 100 ms later on the main handler rather than run
     * inside onCreate.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode", -1);
            double latitude = AMapLocationUtility.degrees(intent, "Latitude");
            double longitude = AMapLocationUtility.degrees(intent, "Longitude");
            latLng = new LatLng(latitude, longitude);
            convertedLatLng = AMapLocationUtility.convertLatLng(latLng);

            if (latLng.latitude != 0 && latLng.longitude != 0) {
                hasInitialLocation = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertedLatLng, zoomLevel));
                    }
                }, 100);
            }

            // Every mode except 12 shows the delete button, including -1 when the extra is
            // missing.
            if (mode != 12) {
                deleteButton.setVisibility(View.VISIBLE);
            }

            poi = intent.getParcelableExtra("poi");
            searchName = intent.getStringExtra("search_name");
            // A non-empty name fills the search box, so the caller's earlier text reappears
            // without a geocoding request.
            if (searchName != null && !searchName.isEmpty()) {
                searchEdit.setText(searchName);
                search();
            }
        }
    }

    /**
     * Locating stops with the map while hidden; onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        locationCenter.stopLocating();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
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
        mapView.onDestroy();
        unregisterReceiver(locationReceiver);
        // Dropped after the receiver is gone, so no further broadcast reaches updateLocation.
        locationCenter = null;
    }

    /**
     * Stores the cancelled result before the default back handling finishes the activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCancelResult();
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);

        okButton = (ImageButton) findViewById(R.id.btnOK);
        okButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_edit_location);

        deleteButton = (ImageView) findViewById(R.id.btnDel);
        locationLayout = (RelativeLayout) findViewById(R.id.rlLocation);

        satelliteButton = (Button) findViewById(R.id.btnStatellite);
        streetButton = (Button) findViewById(R.id.btnStreet);
        locationProgress = (ProgressBar) findViewById(R.id.pbLocation);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);

        searchEdit = (EditText) findViewById(R.id.etSearch);
        clearButton = (ImageView) findViewById(R.id.btnClose);

        // Shared location center; onResume and onPause start and stop it, and updateLocation reads
        // its last fix.
        locationCenter = LocationCenter.getInstance(this);
        // Decoded once and reused for the single location marker.
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_blue_cycle);
        progressDialog = new ProgressDialog(this);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCancelResult();
                finish();
            }
        });

        // Returns the camera centre, not latLng or the last geocoded address, together with the
        // current search text.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng currentGeo = aMap.getCameraPosition().target;
                Intent intent = AMapLocationUtility.createLocationIntent(currentGeo);
                intent.putExtra("search_name", searchEdit.getText().toString());
                setResult(1, intent);
                Logger.e("setResult " + "currentGeo " + currentGeo);
                finish();
            }

        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.e("click del track!!");
                // Built on the first click only, so its message is fixed by mode and poi at that
                // moment; mode 4 takes priority over poi.
                if (dialog == null) {
                    dialog = new AlertDialog.Builder(AMapVerifyLocationActivity.this,
                            R.style.OblaRelAlerDialogStyle).create();
                    if (mode == 4) {
                        dialog.setMessage(getString(R.string.tv_confirm_del_location));
                    } else if (poi == null) {
                        dialog.setMessage(getString(R.string.tv_confirm_del_track_location));
                    } else {
                        dialog.setMessage(getPoiDeleteMessage());
                    }

                    dialog.setTitle(getString(R.string.tv_prompt));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Mode 4 or no poi gives code 3, any poi in another mode gives
                                    // 4; the intent carries no extras.
                                    if (poi == null || mode == 4) {
                                        setResult(3, intent);
                                    } else {
                                        setResult(4, intent);
                                    }
                                    finish();
                                }
                            });
                }

                // Prevents showing the same dialog twice on repeated clicks.
                if (!dialog.isShowing()) {
                    Utility.showDialogWithOblaRelStyle(dialog);
                    Logger.e("show dialog");
                }

            }
        });

        // Re-centres on latLng, the intent coordinates or the first device fix, not on the last
        // search result.
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapLocationUtility.convertLatLng(latLng), zoomLevel));
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the keyboard's default handling run after the search.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    search();
                }
                return false;
            }
        });

        searchEdit.addTextChangedListener(searchWatcher);

        // A first tap on a filled box clears it and keeps focus; a tap on an empty box drops
        // focus.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.clearFocus();
                } else {
                    searchEdit.setText("");
                    searchEdit.requestFocus();
                }
            }
        });

    }

    /**
     * Empty text returns without hiding the keyboard. Spaces become '+', e.g. " West Lake Park "
     * trims to "West Lake Park" and becomes "West+Lake+Park".
     */
    public void search() {

        CharSequence charSequence = searchEdit.getText();
        if (TextUtils.isEmpty(charSequence)) return;

        Utility.hideInput(this);
        searchEdit.clearFocus();
        String address = charSequence.toString().trim().replace(" ", "+");

        // With a search name from the intent, the first call only arms the flag; other searches
        // are geocoded
        if (!hasSearched && !TextUtils.isEmpty(searchName)) {
            hasSearched = true;
        } else {
            new GeocoderTask().execute(address);
        }
    }

    /**
     * The progress dialog opens on the UI thread, LocationUtility.getAddressFromName runs on a
     * worker thread, and the address comes back to showAddress on the UI thread.
     */
    private class GeocoderTask extends AsyncTask<String, Integer, Address> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Address doInBackground(String... locationName) {
            Address address = LocationUtility.getAddressFromName(locationName[0]);
            return address;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Address address) {
            showAddress(address);
        }

    }

    /**
     * The camera moves only when the progress dialog is still showing and geocoding found an
     * address; a null address just closes the dialog.
     */
    protected void showAddress(Address address) {
        if (progressDialog.isShowing() && address != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    AMapLocationUtility.toMapLatLng(address.getLatitude(), address.getLongitude()), zoomLevel));
        }
        progressDialog.dismiss();
    }

    /**
     * Category codes 5, 6, 10 and 11 map to labels; any other code passes null into the formatted
     * message.
     */
    private String getPoiDeleteMessage() {

        String category = null;
        switch (poi.category) {
        case 5:
            category = getString(R.string.tv_food);
            break;

        case 10:
            category = getString(R.string.tv_hotel);
            break;
        case 11:
            category = getString(R.string.tv_spot);
            break;

        case 6:
            category = getString(R.string.tv_shopping);
            break;

        default:
            break;
        }

        return getString(R.string.tv_confirm_del_poi_location, category);
    }

    /**
     * Acts only on the first non-null fix while no marker exists: it places the marker centred on
     * the point, swaps the spinner for the icon and, without intent coordinates, stores the raw
     * fix and centres the camera on it. The local latLng shadows the field, hence this.latLng.
     */
    private void updateLocation() {

        Location mLocation = locationCenter.getLocation();
        Logger.e("mLocation = " + mLocation + "----- locationMarker = " + locationMarker);
        if (mLocation != null && locationMarker == null) {
            LatLng latLng = AMapLocationUtility.toMapLatLng(mLocation.getLatitude(), mLocation.getLongitude());
            locationMarker = aMap.addMarker(
                    new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)).anchor(0.5f, 0.5f).position(
                            latLng));
            locationProgress.setVisibility(View.GONE);
            locationIcon.setVisibility(View.VISIBLE);
            if (!hasInitialLocation) {
                this.latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                Logger.e("locationMarker = " + locationMarker + " , latLng = " + latLng);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapLocationUtility.convertLatLng(this.latLng), zoomLevel));
            }
        }
    }

    private void setCancelResult() {
        // Hands back the coordinates the screen started with, or the first device fix, so
        // cancelling leaves the caller's location unchanged.
        Intent intent = AMapLocationUtility.createLocationIntent(latLng);
        setResult(RESULT_CANCELED, intent);
    }

    /**
     * Shows the clear button only while the search box holds text.
     */
    private void updateClearButton() {
        boolean hasValue = !TextUtils.isEmpty(searchEdit.getText());
        clearButton.setVisibility(hasValue ? View.VISIBLE : View.GONE);
    }

    /**
     * Only onTextChanged acts, keeping the clear button in step with each edit.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
