/*
 * Lets the user check or pick a point on a Google map and hands it back to the calling activity as
 * a result. Coordinates arrive as microdegree intent extras, are converted with
 * LocationUtility.toMars for the street map, and the map is centred on them; device fixes
 * announced by a local broadcast then move a marker and replace locationPoint. Confirm returns the
 * map centre plus the search text, back returns locationPoint, and delete asks for confirmation
 * before returning a delete code. The search box geocodes its text on an AsyncTask and recentres
 * the map on the address found. onCreate must build the views before reading extras, because
 * reading them drives the map and the search box.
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

import com.oblarel.R;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.oblarel.view.customview.ProgressDialog;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class VerifyLocationActivity extends GoogleMapBaseActivity {
	/**
	 * Holds this activity so the anonymous listeners, where this is the listener, can pass it as
	 * the dialog context.
	 */
	private MapActivity activity;

    /**
     * Used both for the IntentFilter and for the check in the receiver; each broadcast with this
     * action refreshes the location overlay.
     */
    private static final String ACTION_LOCATION_CHNAGE ="action_location_change";

    private MapView mapView;
	private MapController mapController;

	private LocationCenter locationCenter;

    private ImageView locationIcon;
    private ProgressBar locationProgress;

    /**
     * Starts as the raw point from the intent, then is replaced at every device fix by that fix,
     * in the form that matches the map mode at that moment; it drives recentring and the back
     * result.
     */
    private GeoPoint locationPoint;
    /**
     * Compared with 2000 to decide whether the caller supplied a point: it centres the map at
     * start and stops the first fix from recentring.
     */
    private GeoPoint initialPoint;

    private OverlayMarkLocation locationMarker;
	private Bitmap markerBitmap;

    private Button streetButton;
    private Button satelliteButton;

	private ImageButton backButton;
	private ImageButton confirmButton;
	private TextView titleView;
	private ImageView deleteImage;

	private RelativeLayout locationLayout;

    private List<Overlay> overlays;

    /**
     * Read from the "mode" extra, -1 when absent; 12 keeps the delete icon hidden and 4 selects
     * the plain location wording and result code for delete.
     */
    private int launchMode;
    /**
     * Result codes seen by the caller; BACK_EVENT is 0, the same value as
     * Activity.RESULT_CANCELED.
     */
    private final static int SUBMIT_EVENT = 1;
    private final static int BACK_EVENT = 0;
    private final static int DELETE_EVENT = 3;
    private final static int DELETE_POI_EVENT = 4;

	private int defaultZoom = 16;

	private NetPoi poi = null;

    private EditText searchInput;
    private String searchName;
    /**
     * Lets the preset search_name skip geocoding once; every later search geocodes.
     */
    private boolean hasSearched;
    /**
     * Stays false until the first fix, because the point read from the intent is kept raw.
     */
    private boolean locationPointIsMars;

    private ImageView clearSearchIcon;

    private AlertDialog deleteDialog;
    private ProgressDialog progressDialog;

  	/**
  	 * MapActivity requires this; no route is drawn on this map.
  	 */
  	protected final boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_verify_location_activity);
		activity = this;
		// Order matters: readIntentExtras uses mapView, deleteImage and searchInput from
		// initViews, and may call performSearch before the listeners exist.
		initViews();
		readIntentExtras();
        setListeners();

		// Registered for the whole life of the activity and unregistered in onDestroy; without
		// that pair the receiver would leak.
		IntentFilter intentFilter = new IntentFilter(ACTION_LOCATION_CHNAGE);
        registerReceiver(locationChangeReceiver, intentFilter);
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates run only while the activity is in the foreground and are restarted in
		// onResume.
		locationCenter.stopLocating();
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationCenter.startLocating();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        unregisterReceiver(locationChangeReceiver);
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Stores the back result before the superclass handles the key, so the caller receives
		// BACK_EVENT with locationPoint.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnLocationResult();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initViews() {
		mapView = (MapView) findViewById(R.id.mapView);
		mapController = mapView.getController();
		backButton = (ImageButton) findViewById(R.id.btnBack);
		confirmButton = (ImageButton) findViewById(R.id.btnOK);
		confirmButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.tv_edit_location);
        locationLayout = (RelativeLayout) findViewById(R.id.rlLocation);
        satelliteButton = (Button) findViewById(R.id.btnStatellite);
        streetButton = (Button) findViewById(R.id.btnStreet);
		locationProgress = (ProgressBar) findViewById(R.id.pbLocation);
		locationIcon = (ImageView) findViewById(R.id.ivLocation);
		deleteImage = (ImageView) findViewById(R.id.btnDel);
		locationCenter = LocationCenter.getInstance(this);
        markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_blue_cycle);
		overlays = mapView.getOverlays();
		// Starting in street mode means readIntentExtras always animates to the converted
		// initialPoint.
		mapView.setSatellite(false);
		searchInput = (EditText) findViewById(R.id.etSearch);
		clearSearchIcon = (ImageView) findViewById(R.id.btnClose);
        progressDialog = new ProgressDialog(this);
    }

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			launchMode = intent.getIntExtra("mode", -1);
			// 2000 marks a missing coordinate; the same value is tested against initialPoint
			// later.
			int lat = intent.getIntExtra("Latitude", 2000);
			int lng = intent.getIntExtra("Longitude", 2000);
			// locationPoint keeps the raw incoming coordinates. initialPoint holds the same point
			// after LocationUtility.toMars.
			locationPoint = new GeoPoint(lat, lng);
            // GeoPoint stores microdegrees, so 39904200 becomes 39.9042. LocationUtility.toMars takes
            // longitude first and returns {lng, lat}, so index 1 is latitude.
            double[] result = LocationUtility.toMars(lng / 1E6, lat / 1E6, this);
            initialPoint = new GeoPoint((int) (result[1] * 1E6), (int) (result[0] * 1E6));
            // Both converted coordinates must differ from 2000 for the map to move and the delete
            // icon to show; otherwise the map waits for the first device fix.
            if (initialPoint.getLatitudeE6() != 2000 && initialPoint.getLongitudeE6() != 2000) {
                if (mapView.isSatellite()) {
                    mapController.animateTo(locationPoint);
                } else {
                    mapController.animateTo(initialPoint);
                }
                if (launchMode != 12) {
                    deleteImage.setVisibility(View.VISIBLE);
                }
            }
            // The zoom is set whether or not a point was supplied.
            mapController.setZoom(defaultZoom);
            poi = intent.getParcelableExtra("poi");
            searchName = intent.getStringExtra("search_name");
            if (searchName != null && !searchName.isEmpty()) {
                searchInput.setText(searchName);
                // With hasSearched still false and searchName non-empty, this call only sets
                // hasSearched and focuses nothing on the map; no geocoding request is made.
                performSearch();
            }
        }
	}

	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Sets BACK_EVENT with locationPoint before finishing, the same result as the
				// hardware back key.
				returnLocationResult();
				finish();
			}

		});

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The map centre is returned here, not the device location. In street mode it is
                // converted back with LocationUtility.toEarth so the caller gets coordinates in the
                // incoming form.
                GeoPoint geoPoint = mapView.getMapCenter();
                // In satellite mode the centre is already in raw form and is returned unchanged.
                if (!mapView.isSatellite()) {
                    double[] result = LocationUtility.toEarth(geoPoint.getLongitudeE6() / 1E6, geoPoint.getLatitudeE6() / 1E6, getApplicationContext());
                    geoPoint = new GeoPoint((int) (result[1] * 1E6), (int) (result[0] * 1E6));
                }
                Intent intent = LocationUtility.createIntent(geoPoint);
                intent.putExtra("search_name", searchInput.getText().toString());
                // The caller gets SUBMIT_EVENT with the converted point from
                // LocationUtility.createIntent and the current search text, even if it is empty.
                setResult(SUBMIT_EVENT, intent);
                finish();
            }

        });

		deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Logger.e("click del track!!");
                // The dialog is built once on the first tap, so its message is fixed then; poi and
                // launchMode are only set while reading extras, so it does not go stale.
                if (deleteDialog == null) {
					deleteDialog = new AlertDialog.Builder(activity, R.style.OblaRelAlerDialogStyle).create();
					// Mode 4 always uses the location wording; otherwise a missing poi gives the
					// track wording and a present one names its category.
					if (launchMode == 4) {
						deleteDialog.setMessage(getString(R.string.tv_confirm_del_location));
					} else {
                        if (poi == null) {
                            deleteDialog.setMessage(getString(R.string.tv_confirm_del_track_location));
                        } else {
                            deleteDialog.setMessage(buildPoiDeleteText());
                        }
                    }

					deleteDialog.setTitle(getString(R.string.tv_prompt));
					deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
							getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
													int which) {
									VdsAgent.onClick(this, dialog, which);
									deleteDialog.dismiss();
								}
							});
					deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE,
							getString(R.string.btn_confirm),
							new DialogInterface.OnClickListener() {
								@Override
								@Instrumented
								public void onClick(DialogInterface dialog,
                                                    int which) {
									VdsAgent.onClick(this, dialog, which);
									Intent intent = new Intent();
									// DELETE_POI_EVENT only when a poi exists outside mode 4,
									// matching the message chosen above; the intent carries no
									// extras, only the code matters.
									if (poi != null && launchMode != 4) {
										setResult(DELETE_POI_EVENT, intent);
									} else {
										setResult(DELETE_EVENT, intent);
									}
									finish();
								}
							});
				}

				// Repeated taps while the dialog is open do not show it again.
				if (!deleteDialog.isShowing()) {
					Utility.showDialogWithOblaRelStyle(deleteDialog);
					Logger.e("show dialog");
				}

			}
		});

        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // locationPoint is null only when no intent was available and no fix has arrived.
                if (locationPoint != null) {
                    mapController.setCenter(locationPoint);
                }
            }
        });

        streetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The map type and button highlights change only on an actual switch, but the map
                // is recentred on every tap.
                if (mapView.isSatellite()) {
                    mapView.setSatellite(false);
                    streetButton.setBackgroundResource(R.drawable.map_street_highlight);
                    satelliteButton.setBackgroundResource(R.drawable.map_satellite);
                }
                // locationPoint keeps the form chosen at the last fix until the next fix arrives,
                // so it is not reconverted here.
                if (locationPoint != null) {
                    mapController.setCenter(locationPoint);
                }
            }
        });

        satelliteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (!mapView.isSatellite()) {
					mapView.setSatellite(true);
                    streetButton.setBackgroundResource(R.drawable.map_street);
                    satelliteButton.setBackgroundResource(R.drawable.map_satellite_highlight);
                }
                if (locationPoint != null) {
                    mapController.setCenter(locationPoint);
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the hardware Enter key as well as the keyboard Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    performSearch();
                }
                // Returning false leaves the default editor handling in place.
                return false;
            }
        });
        searchInput.addTextChangedListener(searchTextWatcher);

        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // An empty box only loses focus; a filled one is cleared and keeps focus for new
                // typing.
                if (TextUtils.isEmpty(searchInput.getText())) {
                    searchInput.clearFocus();
                } else {
                    searchInput.setText("");
                    searchInput.requestFocus();
                }
            }
        });
    }

    /**
     * When a preset search_name was passed, the first non-empty search only sets hasSearched.
     * Otherwise every non-empty search is geocoded. Empty or null text does nothing at all.
     */
    public void performSearch() {
        CharSequence keyword = searchInput.getText();
        if (!TextUtils.isEmpty(keyword)) {
            Utility.hideInput(this);
            searchInput.clearFocus();
            // Outer spaces are trimmed and inner ones become plus signs, so " Main St " is sent as
            // "Main+St".
            String keywordStr = keyword.toString().trim().replace(" ", "+");
            Logger.e("keyword:" + keywordStr);
            // Consumes the preset search once, so reopening with a preset name does not recentre
            // away from the incoming point; a second Done on the same text does geocode.
            if (!hasSearched && !TextUtils.isEmpty(searchName)) {
                hasSearched = true;
            } else {
                new GeocoderTask().execute(keywordStr);
            }
        }
    }

    private String buildPoiDeleteText() {
		String category = null;
		// Categories 5, 11, 10 and 6 map to food, spot, hotel and shopping; any other value leaves
		// category null when the text is formatted.
		if (poi.category == 5) {
			category = getString(R.string.tv_food);
		} else if (poi.category == 11) {
			category = getString(R.string.tv_spot);
		} else if (poi.category == 10) {
			category = getString(R.string.tv_hotel);
		} else if (poi.category == 6) {
			category = getString(R.string.tv_shopping);
		}

		return getString(R.string.tv_confirm_del_poi_location, new Object[] { category });
	}

	private void updateLocationOverlay() {
		Location mLocation = locationCenter.getLocation();
        Logger.e("mLocation = " + mLocation);
        if (mLocation != null) {
            double[] result = LocationUtility.toMars(mLocation, getApplicationContext());
            boolean needFirstZoom = false;
            // The marker is created on the first fix only; that also swaps the progress spinner
            // for the location icon and marks that the first recentring may happen.
            if (locationMarker == null) {
                locationMarker = new OverlayMarkLocation(markerBitmap);
                locationMarker.setOffset(0.5f, -0.5f);
                overlays.add(locationMarker);
                locationIcon.setVisibility(View.VISIBLE);
                locationProgress.setVisibility(View.GONE);
                needFirstZoom = true;
            }
            // The marker gets both forms, the converted latitude and longitude first, then the raw
            // fix.
            locationMarker.setCoordinates(result[1], result[0], mLocation.getLatitude(), mLocation.getLongitude());
            if (mapView.isSatellite()) {
                locationPoint = new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));
            } else {
                locationPoint = new GeoPoint((int) (result[1] * 1E6), (int) (result[0] * 1E6));
            }
            // Records which form locationPoint now holds so returnLocationResult knows whether to
            // convert it back.
            locationPointIsMars = !mapView.isSatellite();
            locationMarker.setAccuracy(mLocation.getAccuracy());
            // The first fix recentres only when no point came from the intent, so a supplied point
            // is never overridden.
            if (initialPoint.getLatitudeE6() == 2000 && initialPoint.getLongitudeE6() == 2000 && needFirstZoom) {
                Logger.d("AMapVerify", "lat = " + locationPoint.getLatitudeE6() + "; lng = " + locationPoint.getLongitudeE6());
                mapController.setCenter(locationPoint);
            }
            // Redraws so the moved marker and accuracy appear at once.
            mapView.invalidate();
        }
    }

	private void returnLocationResult() {
		// Before any fix this is the raw intent point and is returned as is; after a fix in street
		// mode it is converted.
		GeoPoint geoPoint = locationPoint;
		// When locationPoint holds converted coordinates, they are converted back before being
		// returned.
		if (locationPointIsMars) {
            double[] result = LocationUtility.toEarth(geoPoint.getLongitudeE6() / 1E6, geoPoint.getLatitudeE6() / 1E6, getApplicationContext());
            geoPoint = new GeoPoint((int) (result[1] * 1E6), (int) (result[0] * 1E6));
        }

        Intent intent = LocationUtility.createIntent(geoPoint);
        // Only stores the result; the caller of this method decides when to finish.
        setResult(BACK_EVENT, intent);
    }

	private BroadcastReceiver locationChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already limits actions; the null check guards the equals call.
			if (action != null && ACTION_LOCATION_CHNAGE.equals(action)) {
				Logger.e("Trip activity refresh location");
				updateLocationOverlay();
			}
		}
	};

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void updateClearButton() {
        boolean hasContent = !TextUtils.isEmpty(searchInput.getText());
        // The clear icon is shown only while the box holds text; this runs on every text change.
        clearSearchIcon.setVisibility(hasContent ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the progress dialog on the UI thread, geocodes off it, then recentres on the UI
     * thread.
     */
    private class GeocoderTask extends AsyncTask<String, Integer, Address> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing the dialog here is what lets showGeocodeResult tell a live request from one
            // whose dialog was already closed.
            progressDialog.show();
        }

        @Override
        protected Address doInBackground(String... params) {
            return geocodeAddress(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

        @Override
        protected void onPostExecute(Address result) {
            showGeocodeResult(result);
        }

        protected Address geocodeAddress(String[] params) {
            String keyword = params[0];
            // Runs on the background thread, so a blocking lookup does not freeze the map.
            Address result = LocationUtility.findAddress(keyword);
            return result;
        }

        /**
         * Nothing calls publishProgress, so this stays empty.
         */
        protected void handleProgress(Integer[] values) {
        }

        protected void showGeocodeResult(Address result) {
            // The result is applied only while the dialog is still showing; a null address leaves
            // the map where it is.
            if (progressDialog.isShowing()) {
                if (result != null) {
                    double resultLat = result.getLatitude();
                    double resultLng = result.getLongitude();
                    GeoPoint searchPoint = LocationUtility.toGeoPoint(resultLat, resultLng);
                    mapController.setCenter(searchPoint);
                    // Each successful search resets the zoom to defaultZoom, 16.
                    mapController.setZoom(defaultZoom);
                }
            }
            // Dismissed in every case so a failed lookup does not leave the dialog open.
            progressDialog.dismiss();
        }
    }
}
