/*
 * Shows one place on a Google map, either from coordinates passed in the intent (mode 1) or from a
 * place-location request whose reply is drawn together with a popup card built from the intent
 * extras. onCreate reads the extras, binds the views and listeners, and then picks the path. On
 * the network path, requestListener turns the reply into messages for uiHandler, which places the
 * marker, anchors the popup at the place and zooms to the returned bounds. Location updates run
 * only between onResume and onPause. The location button reads the latest fix through locateUser
 * to move a user marker. Extras must be read before bindViews, which uses category, poiName and
 * defaultZoomLevel.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetDestinationManager;
import com.oblarel.net.NetPlaceLocation;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.TipsStarLinearLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class SpotMapActivity extends GoogleMapBaseActivity {
	private String poiType;
	private String poiName;
	private String poiDescription;
	private String coverUrl;
	private int category;
	private double rating;
	private int tipsCount;
	private boolean recommended;
	private GeoPoint userPoint;
	private OverlayMarkLocation userLocationMarker;
	private OverlayMarkLocation placeMarker;
	private Context context;
	/**
	 * Only the value 1 is tested: the place comes straight from the lat and lng extras, no request
	 * is made and the popup is never shown; any other value, including the default -1, takes the
	 * network path.
	 */
	private int mode;
	private int defaultZoomLevel;
	private double lat;
	private double lng;
	private MapController userMapController;
	private LocationCenter locationCenter;
	private int screenWidth;
	private int screenHeight;
	private String placeId;
	private MapController mapController;
	private Bitmap categoryIcon;
	private Bitmap userLocationIcon;
	private Bitmap placeholderBitmap;
	private NetPlaceLocation place;
	private List<Overlay> overlays;
	private ImageButton backButton;
	private ImageButton homeButton;
	private ImageButton locationButton;
	private TextView titleView;
	private TextView navigationView;
	private MapView mapView;
	private LoadAnimationView loadingView;
	private NetDestinationManager destinationManager;
	private RelativeLayout popupView;
	private RelativeLayout popupContentView;
	private SimpleDraweeView coverView;
	private TipsStarLinearLayout ratingView;
	private TextView poiNameView;
	private TextView descriptionView;
	private TextView tipsCountView;
	private ImageView recommendedView;
	
	/**
	 * errorCode goes in arg1 and readyCode in arg2; arg1 otherwise holds the request code. The
	 * network path sends request code 1, which is why it matches successCode in the handler.
	 */
	private final int errorCode = -1;
	private final int successCode = 1;
	private final int noneCode = 0;
	private final int readyCode = 1;
	/**
	 * Built as a field while the activity is constructed, so this no-argument Handler delivers on
	 * the main thread whichever thread the request callback runs on. The two arg1 tests are
	 * independent, so one message can show a toast or update the screen, never both.
	 */
	private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == errorCode) {
                Utility.showToast(SpotMapActivity.this,
                        R.string.toast_error_network);
            }
            if (msg.arg1 == successCode) {
            	loadingView.stopAnimation();
            	loadingView.setVisibility(View.GONE);
            	// arg2 is readyCode only when the reply had status 200 and was parsed into
            	// msg.obj; with noneCode the spinner is hidden but nothing is drawn.
            	if (msg.arg2 == readyCode) {
            		mapView.setVisibility(View.VISIBLE);
            		place = (NetPlaceLocation)msg.obj;
            		// The place's own coordinates fill both coordinate pairs, whereas locateUser
            		// passes raw coordinates and converted ones separately.
            		placeMarker.setCoordinates(place.latitude, place.longitude, place.latitude, place.longitude);
                    placeMarker.setOffset(0.4f, -0.1f);
                    overlays.add(placeMarker);
                    GeoPoint point = LocationUtility.toGeoPoint(place.latitude, place.longitude);
                    // The popup is a map child pinned at the place point by its bottom centre, so
                    // it follows the point while the map pans; the 100-pixel bottom padding lifts
                    // its content clear of that point.
                    MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
                    popupView.setPadding(0, 0, 0, 100);
                    mapView.addView(popupView, lp);
                    MapView.LayoutParams params = (MapView.LayoutParams)popupView.getLayoutParams();
                    params.y = 0;
                    mapView.updateViewLayout(popupView, params);
                    mapView.postInvalidate();
                    // A null or empty URL skips loading, leaving the cover view as the layout
                    // defines it.
                    if (coverUrl != null && !coverUrl.isEmpty()) {
                    	FrescoManager.load(coverUrl).placeholder(R.drawable.ic_default_img).into(coverView); 
                    }
                    ratingView.setRating(rating, R.drawable.rb_destination_poi_item_press, R.drawable.rb_destination_poi_item_half, R.drawable.rb_destination_poi_item_normal);
                    
                    poiNameView.setText(poiName);
                    descriptionView.setText(poiDescription);
                    // Example: a count of 0 shows the "no tip" text, while 3 fills the formatted
                    // count string with 3.
                    if (tipsCount == 0) {
                    	tipsCountView.setText(getString(R.string.tv_no_tip));
                    }
                    else {
                    	tipsCountView.setText(getString(R.string.tv_tips_count, tipsCount));
                    }
                    // Never hidden here, so without the flag the view keeps its layout visibility.
                    if (recommended) {
                    	recommendedView.setVisibility(View.VISIBLE);
                    }
                    mapController.setCenter(point);
                    // bounds as {longitude, latitude} pairs
                    double[] northeast = {place.northeastLongitude, place.northeastLatitude};
                    double[] southwest = {place.southwestLongitude, place.southwestLatitude};
                    // The bounds returned with the place are fitted to the full screen size from
                    // onCreate, not the map view's size, even though the log line below labels the
                    // value as mapView height.
                    int zoomLevel = LocationUtility.calculateZoomLevel(northeast, southwest, northeast, southwest, screenHeight, screenWidth);
                    Logger.debug("debug", "zoomLevel = " + zoomLevel + "mapView.getHeight() = " + screenHeight);
                    mapController.setZoom(zoomLevel);
            	}
            }
        };
    };
    
    private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

        @Override
        public void onStart(int requestCode) {
        }

        // Example traces: status 200 for request 1 gives arg1 1, arg2 1 and a parsed place; status
        // 404 gives arg2 0, so only the spinner is hidden; status 0 first sends an error message
        // (toast) and then the same noneCode message.
        @Override
        public void onReturnValues(String values, int requestCode,
                int resultCode) {
        	Logger.debug("debug", "requestCode = " + requestCode);
        	Logger.debug("debug", "values = " + values);
            Message msg = new Message();
            if (resultCode == 0) {
                msg.arg1 = errorCode;
                uiHandler.sendMessage(msg);
                // A message already handed to sendMessage belongs to the handler's queue and must
                // not be reused, so a fresh one carries the request result.
                msg = new Message();
            }
            msg.arg1 = requestCode;
            if (requestCode == successCode) {
                if (resultCode == 200) {
                    msg.arg2 = readyCode;
                    msg.obj = BeanFactory.parsePlaceLocation(values);
                }
                else {
                	msg.arg2 = noneCode;
                }
            }
            uiHandler.sendMessage(msg);
        }

		@Override
		public void onReturnBytes(byte[] buffer, int requestCode, int resultCode) {
		}
    };
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.spot_map_activity);
		
		this.readIntentExtras();
		this.bindViews();
		this.bindListeners();
		
		// Screen size is kept for the zoom calculation in uiHandler.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		// The place is built locally so the navigation button, which needs place, works without a
		// request.
		if (mode == 1) {
			loadingView.stopAnimation();
        	loadingView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
        	place = new NetPlaceLocation();
        	place.latitude = lat;
        	place.longitude = lng;
        	placeMarker.setCoordinates(place.latitude, place.longitude, place.latitude, place.longitude);
            placeMarker.setOffset(0.4f, -0.1f);
            overlays.add(placeMarker);
            GeoPoint point = LocationUtility.toGeoPoint(place.latitude, place.longitude);
            mapController.setCenter(point);
		}
		else {
			destinationManager.getPlaceLocation(poiType, placeId, 1, requestListener);
		}
	}

	private void readIntentExtras() {
		Intent intent = this.getIntent();
		placeId = intent.getStringExtra("id");
		poiType = intent.getStringExtra("type");
		poiName = intent.getStringExtra("name");
		poiDescription = intent.getStringExtra("description");
		// Defaults when an extra is missing: category 11 (the attraction icon), mode -1 (network
		// path), zoom 16, and lat/lng -1, which are used only in mode 1.
		category = intent.getIntExtra("category", 11);
		rating = intent.getDoubleExtra("rating", 0.0);
		tipsCount = intent.getIntExtra("tips_count", 0);
		coverUrl = intent.getStringExtra("cover_url");
		recommended = intent.getBooleanExtra("recommended", false);
		mode = intent.getIntExtra("mode", -1);
		defaultZoomLevel = intent.getIntExtra("zoom_level", 16);
		lat = intent.getDoubleExtra("lat", -1);
		lng = intent.getDoubleExtra("lng", -1);
	}

	private void bindViews() {
		backButton = (ImageButton)this.findViewById(R.id.btnBack);
		homeButton = (ImageButton)this.findViewById(R.id.btnHome);
		locationButton = (ImageButton)this.findViewById(R.id.ibLocation);
		titleView = (TextView)this.findViewById(R.id.tvTitle);
		navigationView = (TextView)this.findViewById(R.id.tvNavigation);
		mapView = (MapView)this.findViewById(R.id.mapView);
		mapController = mapView.getController();
		mapView.setSatellite(false);
		loadingView = (LoadAnimationView)this.findViewById(R.id.loadAnimationView);
		// The marker icon is fixed from category here, so category must already be read.
		categoryIcon = getCategoryIcon(category);
		placeMarker = new OverlayMarkLocation(categoryIcon);
		overlays = mapView.getOverlays();
		// Inflated with no parent; uiHandler attaches it to the map only after a successful reply,
		// so in mode 1 it never appears.
		popupView = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.destination_place_popup, null);
		popupContentView = (RelativeLayout)popupView.findViewById(R.id.rlContent);
		coverView = (SimpleDraweeView)popupView.findViewById(R.id.ivCover);
		ratingView = (TipsStarLinearLayout)popupView.findViewById(R.id.rbPoi);
		poiNameView = (TextView)popupView.findViewById(R.id.tvPoiName);
		descriptionView = (TextView)popupView.findViewById(R.id.tvDescription);
		tipsCountView = (TextView)popupView.findViewById(R.id.tvTipsCount);
		recommendedView = (ImageView)popupView.findViewById(R.id.ivRecommended);
		destinationManager = new NetDestinationManager(this);
		locationCenter = LocationCenter.getInstance(this.getApplicationContext());
		userLocationIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.map_blue_cycle);
		userMapController = mapView.getController();
		// Sets the starting zoom, later replaced by the bounds-based zoom on the network path.
		userMapController.setZoom(defaultZoomLevel);
		if (placeholderBitmap == null) {
			placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_placeholder);
		}
		titleView.setText(poiName);
		context = this;
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SpotMapActivity.this.finish();
			}
			
		});
		
		homeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Utility.toHomePage(context);
			}
			
		});
		
		// locateUser may leave userPoint null when there has never been a fix, and then the map is
		// not moved.
		locationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SpotMapActivity.this.locateUser();
				if (userPoint != null) {
					userMapController.setZoom(defaultZoomLevel);
					userMapController.setCenter(userPoint);
				}
			}
			
		});
		
		navigationView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// On the network path place stays null until a successful reply, so taps before
				// then or after a failure do nothing.
				if (place == null) {
					return;
				}
				// Both branches open the same query built from latitude and longitude; when the
				// maps package is installed the intent is aimed at its map activity, otherwise any
				// app handling ACTION_VIEW for the link can open it.
				if(!isAppInstalled("com.google.android.apps.maps")){		           
		            Uri uri = Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+ place.latitude + "," + place.longitude);
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);
		            SpotMapActivity.this.startActivity(it);
		        }else{
		        	Uri uri = Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="+ place.latitude + "," + place.longitude);
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);
		            it.addFlags(0);
		            it.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		            SpotMapActivity.this.startActivity(it);
		        }
			}
		});
		
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				SpotMapActivity.this.finish();
			}
			
		});
		
		// A tap is a down/up pair less than 200 ms apart and toggles the popup card; for example,
		// up at 150 ms toggles, while up at 300 ms (a drag or press) does not. Returning false
		// lets the map still handle panning and zooming.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			
			private long touchDownTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
		        if (action == MotionEvent.ACTION_DOWN) {
		        	touchDownTime = System.currentTimeMillis();
		        }
				// Skipped in mode 1 because there the popup was never added to the map.
				if(action == MotionEvent.ACTION_UP && mode != 1)
		        {
			        if (System.currentTimeMillis() - touchDownTime < 200) {  
			            if (popupContentView.getVisibility() == View.VISIBLE) {
			            	popupContentView.setVisibility(View.GONE);
			            }
			            else {
			            	popupContentView.setVisibility(View.VISIBLE);
			            }
			        } 
		        }
				return false;
			}
			
		});
	}
	
	//判断第三方程序是否安装
	private boolean isAppInstalled(String uri){
	    // getApplicationInfo throws NameNotFoundException for a package that is not installed, so
	    // reaching the next line means it exists.
	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try{
	        pm.getApplicationInfo(uri, 0);
	        installed = true;
	    }catch(PackageManager.NameNotFoundException e){
	        installed = false;
	    }
	    return installed;
	}
	
	/**
	 * Maps a category code to a marker drawable, decoding a new bitmap each call; 5 and 10 share
	 * the restaurant icon and any unlisted code gets the fallback icon.
	 */
	private Bitmap getCategoryIcon(int category) {
		Bitmap bitmap = null;
		switch (category) {
		case 5:
		case 10:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_restaurant);
			break;
		case 11:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_attraction);
			break;
		case 6:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_shoping);
			break;
		case 1:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_car);
			break;
		case 21:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_relaxation);
			break;
		case 15:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_traffic);
			break;
		case 14:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_education);
			break;
		case 7:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_life);
			break;
		case 9:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_hospital);
			break;
		case 19:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_street);
			break;
		default:
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_poi_category_map_na);
			break;
		}
		return bitmap;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here and restarting in onResume keeps location updates running only while the
		// activity is in the foreground.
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
		locationCenter = null;
	}
	
	private void locateUser() {
        // Uses whatever fix LocationCenter last holds; with none, nothing changes and userPoint
        // keeps its earlier value.
        Location l = locationCenter.getLocation();
        if (l != null) {
        	Logger.e("mLocation = " + l);
            // converted position as {longitude, latitude}
            double[] location = LocationUtility.convertToMapCoordinates(l, this.getApplicationContext());

            boolean markerCreated = false;
            // The user marker is created and added to the overlays only once; later calls just
            // move it.
            if (userLocationMarker == null) {
            	userLocationMarker = new OverlayMarkLocation(userLocationIcon);
            	userLocationMarker.setOffset(0.5f, -0.5f);
            	overlays.add(userLocationMarker);
                markerCreated = true;
            }
            // bindViews turns satellite off and this code never turns it back on, so the converted
            // branch is the one normally taken. GeoPoint takes microdegrees; for example a
            // latitude of 31.5 becomes 31500000.
            if (mapView.isSatellite()) {
            	userPoint = new GeoPoint((int) (l.getLatitude() * 1e6),
                        (int) (l.getLongitude() * 1e6));
            } else {
            	userPoint = new GeoPoint((int) (location[1] * 1e6),
                        (int) (location[0] * 1e6));
            }
            // The marker gets the raw fix and the converted position, with the converted array
            // read at index 1 for latitude and index 0 for longitude.
            userLocationMarker.setCoordinates(l.getLatitude(), l.getLongitude(),
                    location[1], location[0]);
            userLocationMarker.setAccuracy(l.getAccuracy());
            // The map is centred automatically only when the marker is first created; the location
            // button re-centres on later taps.
            if (markerCreated) {
            	userMapController.setCenter(LocationUtility.toGeoPoint(location[1],
                        location[0]));
            }
            mapView.invalidate();
        } 
    }
}
