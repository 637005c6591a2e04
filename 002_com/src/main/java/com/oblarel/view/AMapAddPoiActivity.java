/*
 * Activity screen for creating a new point of interest or editing an existing one. It fills the
 * form and a map preview from the launching intent, and lets the user change the name, address,
 * phone, category and location. Locations are picked through AMapVerifyLocationActivity.
 * Submitting sends the POI through NetPoiManager; the HTTP callback posts messages to a Handler on
 * the main thread. That Handler either returns the saved POI as this activity's result or shows an
 * error. The two coordinate fields are updated together, and a null wgsLocation means no location
 * has been chosen.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.oblarel.R;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetPoiManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.GCJ2WGS;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AMapAddPoiActivity extends BaseActivity {
    /**
     * errorCode is placed in msg.arg1 to flag a network failure, while okCode and idleCode go in
     * msg.arg2 to tell a successful request from one the server answered with an error.
     */
    private final int errorCode = -1;
    private final int idleCode = 0;
    private final int okCode = 1;

    //AMap
    private MapView mapView;
    private AMap aMap;
    /**
     * Used as the camera zoom whenever a chosen location is shown.
     */
    private int zoomLevel = 16;

    private NetPoi netPoi;
    private PopDialog popDialog;
    private ProgressDialog progressDialog;
    private NetPoiManager netPoiManager;

    /**
     * The value 2000 marks a missing coordinate, since it lies outside any valid latitude or
     * longitude.
     */
    private double latitude, longitude;
    private String searchKeyword, address, tel;
    private int poiCategory;
    /**
     * When both are set, gcjLocation is the one shown on the map and sent to the server, while
     * wgsLocation is passed to the location picker and tested for null to decide whether a
     * location exists.
     */
    private LatLng wgsLocation, gcjLocation; // 分别为 WGS84 和 GCJ-02 两种坐标描述法

    /**
     * Assigned at the end of onCreate and read by the listeners and the handler once they run.
     */
    private Activity activity;
    private ImageButton backButton, okButton;
    private TextView titleView;
    private RelativeLayout locationLayout;
    private EditText nameEdit, addressEdit, telEdit;
    private ImageView pinView, nameClearIcon, addressClearIcon, telClearIcon;
    private LinearLayout locationContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amap_add_poi_activity);

        mapView = (MapView) findViewById(R.id.mapView);
        // The MapView gets the saved state here, and the lifecycle overrides below forward pause,
        // resume, destroy and save to it.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // With gestures and zoom controls off, the preview cannot be panned or zoomed, so a tap
        // only reaches the click listener that opens the picker.
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        MapsInitializer.loadWorldGridMap(true);
        netPoiManager = new NetPoiManager(this);

        Intent intent = getIntent();
        if (intent != null) {
            // An existing NetPoi puts the screen in edit mode, and its coordinates are treated as
            // GCJ-02. Without one, the search extras start create mode, and each missing
            // coordinate defaults to the 2000 marker.
            netPoi = intent.getParcelableExtra("net_poi");
            if (netPoi == null) {
                poiCategory = intent.getIntExtra("serch_type", -1);
                searchKeyword = intent.getStringExtra("serch_keyword");
                latitude = intent.getDoubleExtra("Latitude", 2000);
                longitude = intent.getDoubleExtra("Longitude", 2000);
            } else {
                searchKeyword = netPoi.name;
                address = netPoi.address;
                tel = netPoi.tel;
                latitude = netPoi.lat;
                longitude = netPoi.lng;
                poiCategory = netPoi.category;
            }
        }
        // Created before setListeners because the OK handler shows this dialog.
        progressDialog = new ProgressDialog(this);
        // initViews reads the fields filled from the intent above, so it must run after them.
        initViews();
        setListeners();
        activity = this;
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
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btnBack);
        okButton = (ImageButton) findViewById(R.id.btnOK);
        okButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_add_poi);

        locationLayout = (RelativeLayout) findViewById(R.id.rlAddPoiLocation);
        nameClearIcon = (ImageView) findViewById(R.id.ivPoiNameClose);
        addressClearIcon = (ImageView) findViewById(R.id.ivPoiAddressClose);
        telClearIcon = (ImageView) findViewById(R.id.ivPoiTelClose);
        nameEdit = (EditText) findViewById(R.id.etPoiName);
        nameEdit.setText(searchKeyword);
        // Puts the cursor at the end of the prefilled name; this relies on searchKeyword having
        // been set from the intent.
        nameEdit.setSelection(searchKeyword.length());
        addressEdit = (EditText) findViewById(R.id.etPoiAddress);
        if (address != null) {
            addressEdit.setText(address);
        }
        telEdit = (EditText) findViewById(R.id.etPoiTel);
        if (tel != null) {
            telEdit.setText(tel);
        }
        pinView = (ImageView) findViewById(R.id.ivPin);
        locationContainer = (LinearLayout) findViewById(R.id.llAddPoiLocation);

        // A location is shown only when neither coordinate is the 2000 marker.
        if (latitude != 2000.0 && longitude != 2000.0) {
            locationLayout.setVisibility(View.GONE);
            pinView.setVisibility(View.VISIBLE);
            // Edit-mode coordinates arrive as GCJ-02 and are converted back to WGS84, while
            // create-mode coordinates are taken as WGS84 and converted forward, so both fields are
            // set in either case.
            if (netPoi != null) {
                gcjLocation = new LatLng(latitude, longitude);
                wgsLocation = GCJ2WGS.gcjToWgs(latitude, longitude);
            } else {
                wgsLocation = new LatLng(latitude, longitude);
                gcjLocation = AMapLocationUtility.convertLatLng(wgsLocation);
            }
            updateMapCamera();
        } else {
            // With no location, the camera shows a wide view at zoom 3 and the location prompt
            // stays visible.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.031332, 103.798828), 3));
        }
    }

    private void setListeners() {
        nameEdit.addTextChangedListener(nameWatcher);
        addressEdit.addTextChangedListener(addressWatcher);
        telEdit.addTextChangedListener(telWatcher);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                activity.finish();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The name is trimmed, so a name of only spaces is rejected; phone and address are
                // sent untrimmed and may be empty.
                String name = VdsAgent.trackEditTextSilent(nameEdit).toString().trim();
                if (name.isEmpty()) {
                    Utility.showToast(getApplicationContext(), R.string.toast_no_poi_name);
                    return;
                }
                String tel = VdsAgent.trackEditTextSilent(telEdit).toString();
                // Shown before the request starts; the handler dismisses it when a message with id
                // 20 or 21 arrives.
                progressDialog.show();
                String address = VdsAgent.trackEditTextSilent(addressEdit).toString();
                NetPoi poi = new NetPoi();
                poi.name = name;
                poi.address = address;
                poi.category = poiCategory;
                poi.tel = tel;
                // The GCJ-02 pair is submitted. With no location chosen, lat and lng keep whatever
                // defaults NetPoi gives them.
                if (wgsLocation != null) {
                    poi.lat = gcjLocation.latitude;
                    poi.lng = gcjLocation.longitude;
                }
                // In edit mode, id, netId and verified are copied from the original so the server
                // updates the same record, and netPoi is replaced by the new object. Request id 21
                // marks an update and 20 a create; onReturnValues sends these ids back to route
                // the handler.
                if (netPoi != null) {
                    poi.id = netPoi.id;
                    poi.netId = netPoi.netId;
                    poi.verified = netPoi.verified;
                    netPoi = poi;
                    netPoiManager.updatePoi(poi, 21, httpListener);
                } else {
                    netPoiManager.createPoi(poi, 20, httpListener);
                }
            }
        });

        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Taps closer together than 200 ms are ignored, so a double tap does not open the
                // picker twice.
                if (Utility.checkIntervalElapsed(200L)) {
                    // Passes the current WGS84 location, which may be null, and the trimmed name,
                    // using mode 4 and request code 11, as the location row does.
                    Intent intent = AMapLocationUtility.latLngToIntent(wgsLocation);
                    intent.setClass(getApplicationContext(), AMapVerifyLocationActivity.class);
                    intent.putExtra("search_name", VdsAgent.trackEditTextSilent(nameEdit).toString().trim());
                    intent.putExtra("mode", 4);
                    startActivityForResult(intent, 11);
                }
            }
        });

        locationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Unlike the map tap, this opens the picker with no current location or name.
                Intent intent = new Intent();
                intent.setClass(activity, AMapVerifyLocationActivity.class);
                intent.putExtra("mode", 4);
                startActivityForResult(intent, 11);
            }
        });

        nameClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Clear-icon clicks use the same rule in all three fields: an empty field only
                // loses focus, while a filled one is emptied and keeps focus for typing.
                if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(nameEdit))) {
                    nameEdit.clearFocus();
                } else {
                    nameEdit.setText("");
                    nameEdit.requestFocus();
                }
            }
        });

        addressClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(addressEdit))) {
                    addressEdit.clearFocus();
                } else {
                    addressEdit.setText("");
                    addressEdit.requestFocus();
                }
            }
        });

        telClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (TextUtils.isEmpty(VdsAgent.trackEditTextSilent(telEdit))) {
                    telEdit.clearFocus();
                } else {
                    telEdit.setText("");
                    telEdit.requestFocus();
                }
            }
        });

        findViewById(R.id.rl_type).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The category dialog is built on the first click and reused after that.
                if (popDialog == null) {
                    final String[] poiTypeNames = new String[] { "景点", "住宿", "餐饮", "交通", "休闲娱乐",
                            "购物", "车辆服务", "生活服务", "科教文化", "楼宇街道", "商务机构", "医疗机构",
                            "其他"};
                    popDialog = new PopDialog(activity, "分类", poiTypeNames);
                    // The ids line up with poiTypeNames by index: choosing index 0 stores 11, and
                    // index 12, the last entry, stores 1000.
                    final int[] poiTypeIds = new int[] { 11, 10, 5, 15, 8, 6, 1, 7, 14, 19, 12, 9, 1000 };
                    popDialog.setOnItemClick(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            VdsAgent.onItemClick(this, adapterView, view, i, l);
                            // Stores the chosen id for submission and shows the chosen name in a
                            // darker text colour.
                            poiCategory = poiTypeIds[i];
                            ((TextView)findViewById(R.id.etPoiType)).setText(poiTypeNames[i]);
                            ((TextView) findViewById(R.id.etPoiType)).setTextColor(0xff5c5c5c);
                            popDialog.dismiss();
                        }
                    });
                }
                if (!popDialog.isShowing()) {
                    popDialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 delivers a picked location in GCJ-02, which is converted to WGS84; the name is
        // replaced only by a non-empty one. Result 3 clears the location, so wgsLocation becomes
        // null, submit sends no coordinates and the map goes back to the wide view.
        if (requestCode == 11) {
            if (resultCode == 1) {
                locationLayout.setVisibility(View.GONE);
                pinView.setVisibility(View.VISIBLE);
                gcjLocation = parseLocation(data);
                wgsLocation = GCJ2WGS.gcjToWgs(gcjLocation.latitude, gcjLocation.longitude);
                String name = data.getStringExtra("search_name");
                if (name != null && !name.isEmpty()) {
                    nameEdit.setText(name);
                }
                updateMapCamera();
            } else if (resultCode == 3) {
                wgsLocation = null;
                locationLayout.setVisibility(View.VISIBLE);
                pinView.setVisibility(View.GONE);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.031332, 103.798828), 3));
            }
        }
    }

    //解析lat、lon、type
    private LatLng parseLocation(Intent data) {
        // Returns null when there is no intent, when the type extra is the text "null", or when
        // either coordinate is missing and reads as 2000.
        if (data == null) {
            return null;
        }
        if ("null".equals(data.getStringExtra("type"))) {
            return null;
        }
        double latitude = data.getDoubleExtra("Latitude", 2000.0);
        double longitude = data.getDoubleExtra("Longitude", 2000.0);
        if (latitude != 2000.0 && longitude != 2000.0) {
            return new LatLng(latitude, longitude);
        }
        return null;
    }

    private void updateMapCamera() {
        // Tests wgsLocation for a location but centres on gcjLocation, the pair shown on the map.
        if (wgsLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(gcjLocation, zoomLevel));
        }
        aMap.getUiSettings().setZoomPosition(zoomLevel);
    }

    /**
     * The watchers are registered in setListeners, after initViews has filled the fields, so the
     * prefilled text does not pass through them.
     */
    private TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; both hold the same text at this point.
            boolean shouldShowClearIcon = !TextUtils.isEmpty(VdsAgent.trackEditTextSilent(nameEdit));
            nameClearIcon.setVisibility(shouldShowClearIcon ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher addressWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean shouldShowClearIcon = !TextUtils.isEmpty(VdsAgent.trackEditTextSilent(addressEdit));
            addressClearIcon.setVisibility(shouldShowClearIcon ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher telWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean shouldShowClearIcon = !TextUtils.isEmpty(VdsAgent.trackEditTextSilent(telEdit));
            telClearIcon.setVisibility(shouldShowClearIcon ? View.VISIBLE : View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Created with no Looper argument while the activity is built on the main thread, so messages
     * from the HTTP callback are handled on the UI thread. An arg1 of errorCode shows a network
     * toast, and an arg1 of 20 or 21 carries the outcome of a create or update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == errorCode) {
                Utility.showToast((Context) activity, R.string.toast_error_network);
            }
            if (msg.arg1 == 20 || msg.arg1 == 21) {
                progressDialog.dismiss();
                if (msg.arg2 == okCode) {
                    // On success the parsed POI is tagged with sType "5" and returned through
                    // RESULT_OK, which closes this screen.
                    NetPoi poi = (NetPoi) msg.obj;
                    poi.sType = "5";
                    // A coordinate of 0 is turned into the 2000 marker, so the caller treats it as
                    // missing; a POI saved without a location comes back with 0 and leaves here as
                    // 2000.
                    if (poi.lat == 0) {
                        poi.lat = 2000;
                    }
                    if (poi.lng == 0) {
                        poi.lng = 2000;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("net_poi", poi);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On failure, obj holds the prompt text that parsePrompt took from the server
                    // reply.
                    String errorMsg = (String) msg.obj;
                    Utility.showToastMessage(activity, errorMsg);
                }
            }
        }
    };

    private HttpTask.EventListener httpListener = new HttpTask.EventListener() {
        @Override
        public void onStart(int id) {

        }

        @Override
        public void onReturnValues(String result, int id, int status) {
            // Status 0 is treated as a network failure. An error message is sent first, and then a
            // new Message is built because one that has been sent cannot be sent again. The id
            // message still follows, so for ids 20 and 21 the failure branch also runs with a
            // parsed prompt.
            Message msg = new Message();
            if (status == 0) {
                msg.arg1 = errorCode;
                handler.sendMessage(msg);
                msg = new Message();
            }
            // For ids other than 20 and 21, only arg1 is set, and the handler ignores such
            // messages.
            msg.arg1 = id;
            if (id == 20 || id == 21) {
                if (status == 200) {
                    msg.arg2 = okCode;
                    msg.obj = BeanFactory.parsePoi(result);
                } else {
                    msg.obj = Utility.parsePrompt(result);
                    msg.arg2 = idleCode;
                }
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onReturnBytes(byte[] result, int id, int status) {

        }
    };

}
