/*
 * Replays a recorded trip on a Google map by moving an avatar bubble from point to point. Track
 * points come either from the in-memory current trip (mode 11) or from a network request.
 * httpListener turns them into a list and a bounding rectangle, then posts a zoom message and a
 * loaded message to handler, which builds the track and mark overlays and pins the avatar at the
 * first point. During playback, playNextStep animates the avatar along one step. animationListener
 * then runs TaskPalyEnd, whose showTrack displays the step's photo or notes and schedules the next
 * step. The buttons, taps and mark clicks all share playStep, playing, animating, samePosition and
 * currentPoint.
 */
package com.oblarel.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.map.GoogleMapView;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.map.OverlayTrack;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayTripActivity extends GoogleMapBaseActivity {
	private Button btnBack;
	private Button btnPrevious;
	private Button btnPlay;
	private Button btnNext;
	private Button btnStreet;
	private Button btnSatellite;

	private GoogleMapView mapView;
	private RelativeLayout avatarLayout;
	private LinearInterpolator interpolator;
	private RelativeLayout contentLayout;
	private RelativeLayout avatarContainer;
	private ImageView photoView;
	private TextView notesView;
	private ImageView footnoteView;
	private SimpleDraweeView avatarView;
	private MapController mapController;
	private List<Overlay> overlays;
	private LoadAnimationDialog loadDialog;

	/**
	 * Decoded from a resource on a background thread by TaskPalyEnd, and only while it is still
	 * null.
	 */
	private Bitmap placeholderBitmap;

	private List<Track> tracks;
	private String tripName;
	private String avatarUrl;
	private OverlayTrack trackOverlay;
	private long tripId;
	/**
	 * From the "mode" extra; 11 takes tracks from CurrentTripCenter instead of the network and
	 * makes showTrack load photos from the cached photo directory.
	 */
	private int mode;
	private Animation moveAnimation;
	private GeoPoint currentPoint;
	/**
	 * True from onAnimationStart to onAnimationEnd; Next and Previous check it to decide whether
	 * playStep has already been advanced for the running move.
	 */
	private boolean animating;

	private GeoPoint startPoint;
	private int zoomLevel;
	/**
	 * From the "end" extra (default true) and passed to createMarkOverlays when the mark overlays
	 * are built.
	 */
	private boolean endReached;
	private int startLat;
	private int startLng;
	/**
	 * Counts animation ends still expected in a step. playNextStep sets it to 0, so the decrement
	 * in onAnimationEnd reaches -1 and ends the step on the first end.
	 */
	private int pendingAnimations = -1;

	private MapActivity mapActivity;
	private NetTrackManager trackManager;

	/**
	 * These codes are matched against Message.arg1, not Message.what, in handler.
	 */
	private final int MSG_RESET = -2;
	private final int MSG_TRACKS_LOADED = 1;
	private final int MSG_ZOOM = 2;
	/**
	 * Milliseconds a photo or notes bubble stays up before scheduleStep runs the next step.
	 */
	private final int stepDelay = 2000;
	/**
	 * Multiplies a pixel distance into an animation duration in ms: a 50 px move lasts 300 ms.
	 */
	private final int speedFactor = 6;
	private final int maxZoom = 18;

	private boolean playing;
	private final int startStep = 0;
	/**
	 * Index into trackOverlay's locations; -1 means playback has not reached the first point yet.
	 */
	private int playStep = -1;
	private final int firstStep = 1;
	/**
	 * Set by playNextStep when the next track has the same mars coordinates as the current one;
	 * the avatar is then not re-anchored or hidden between steps.
	 */
	private boolean samePosition = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_trip_activity);

		// loadIntent must run before initViews, which reads startLat, startLng and zoomLevel;
		// initViews in turn creates loadDialog and trackManager, which are used below.
		loadIntent();
		initViews();
		setListeners();

		loadDialog.showLoading();
		// 模式 11：使用本地当前旅程的数据
		if (mode == 11) {
			// Feeds a fake successful response (request code 1, return code 200, no body) through
			// httpListener on the UI thread, so local data takes the same path as downloaded data.
			mapView.post(new Runnable() {
				@Override
				public void run() {
					httpListener.onReturnValues(null, 1, 200);
				}
			});
		} else {
			trackManager.getTrackPoints(tripId, 1, httpListener);
		}

		// The avatar is drawn as a circle, and only when the "avatar" extra is non-empty.
		if (avatarUrl != null && !avatarUrl.isEmpty()) {
			FrescoManager.fromUrl(avatarUrl)
					.setCircle(true)
					.into(avatarView);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing playing stops scheduleStep and playNextStep from continuing, and makes
		// onAnimationEnd reset pendingAnimations instead of advancing.
		playing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Defaults when extras are absent: zoom 4, end true, lat and lng 0, tripId 0, mode -1. lat and
	 * lng are integer microdegrees, as GeoPoint takes them.
	 */
	private void loadIntent() {
		Intent intent = getIntent();
		tripName = intent.getStringExtra("tripname");
		avatarUrl = intent.getStringExtra("avatar");
		zoomLevel = intent.getIntExtra("zoom", 4);
		endReached = intent.getBooleanExtra("end", true);
		startLat = intent.getIntExtra("lat", 0);
		startLng = intent.getIntExtra("lng", 0);
		startPoint = new GeoPoint(startLat, startLng);
		tripId = intent.getLongExtra("tripId", 0);
		mode = intent.getIntExtra("mode", -1);
		Logger.e("zoomLevel = " + zoomLevel);
	}

	private void initViews() {
		btnBack = (Button) this.findViewById(R.id.btnBack);
		btnStreet = (Button) this.findViewById(R.id.btnStreet);
		btnSatellite = (Button) this.findViewById(R.id.btnStatellite);

		btnPrevious = (Button) this.findViewById(R.id.btnPrevious);
		btnPlay = (Button) this.findViewById(R.id.btnPaly);
		btnNext = (Button) this.findViewById(R.id.btnNext);

		mapView = (GoogleMapView) this.findViewById(R.id.mapView);
		mapController = mapView.getController();
		overlays = mapView.getOverlays();

		// 为地图添加头像和文本布局
		avatarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.play_trip_avatar, null);
		contentLayout = (RelativeLayout) avatarLayout.findViewById(R.id.rlContent);
		avatarContainer = (RelativeLayout) avatarLayout.findViewById(R.id.rlAvatar);
		notesView = (TextView) avatarLayout.findViewById(R.id.tvNotes);
		avatarView = (SimpleDraweeView) avatarLayout.findViewById(R.id.ivAvatar);
		photoView = (ImageView) avatarLayout.findViewById(R.id.ivPhoto);
		footnoteView = (ImageView) avatarLayout.findViewById(R.id.ivFootnote);

		mapView.setDrawingCacheEnabled(true);
		mapView.setSatellite(false);

		// When both start coordinates are 0, a fixed fallback center is used instead.
		if (startLat == 0 && startLng == 0) {
			startPoint = new GeoPoint(36031332, 103798828);
		}
		mapController.setZoom(zoomLevel);
		mapController.setCenter(startPoint);
		playing = false;
		mapActivity = PlayTripActivity.this;
		trackManager = new NetTrackManager(mapActivity);

		interpolator = new LinearInterpolator();

		// Tapping the photo or notes bubble opens the trip browser for the current step.
		contentLayout.setOnClickListener(contentClickListener);

		loadDialog = new LoadAnimationDialog(mapActivity);
	}

	private void setListeners() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				mapActivity.finish();
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener() {
			// Debounce per button: a click within 1000 ms of the last accepted click is ignored,
			// and Math.abs also lets a click through if the clock moved backwards by more than a
			// second.
			long lastClick = 0;

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (Math.abs(lastClick - System.currentTimeMillis()) > 1000) {
					// Pausing snaps the avatar to the step in playStep, shows that step's content
					// and stops the running move.
					if (playing) {
						v.setBackgroundResource(R.drawable.btn_play);
						playing = false;
						updateAvatarPosition(true);
						showTrack(true);
						avatarLayout.clearAnimation();
					} else {
						v.setBackgroundResource(R.drawable.btn_pause);
						if (!btnPrevious.isEnabled()) {
							btnPrevious.setEnabled(true);
						}
						if (!btnNext.isEnabled()) {
							btnNext.setEnabled(true);
						}
						playing = true;
						// At or past the last location, playback restarts from -1 so playNextStep
						// begins with the first point.
						if (playStep >= trackOverlay.getLocationCount() - 1) {
							playStep = -1;
						}
						playNextStep();
					}

					lastClick = System.currentTimeMillis();
				}

			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (Math.abs(lastClick - System.currentTimeMillis()) > 1000) {
					lastClick = System.currentTimeMillis();
					playing = false;
					btnPlay.setBackgroundResource(R.drawable.btn_play);

					// While a move is running, playStep already names its destination
					// (playNextStep advances it before starting), so snapping there finishes the
					// move instead of skipping a point.
					if (animating) {
						updateAvatarPosition(true);
						showTrack(true);
						avatarLayout.clearAnimation();
					} else {
						playStep = trackOverlay.findNextLocation(playStep);
						updateAvatarPosition(true);
						showTrack(true);
					}
					// Next is disabled at the last location, and Previous is re-enabled once past
					// index 0.
					if (playStep >= trackOverlay.getLocationCount() - 1) {
						v.setEnabled(false);
					}
					if (playStep > 0 && !btnPrevious.isEnabled()) {
						btnPrevious.setEnabled(true);
					}
				}

			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (Math.abs(lastClick - System.currentTimeMillis()) > 1000) {
					lastClick = System.currentTimeMillis();
					playing = false;
					btnPlay.setBackgroundResource(R.drawable.btn_play);

					// Both branches step back by one location; the animating branch also cancels
					// the running move.
					if (animating) {
						playStep = trackOverlay.findPreviousLocation(playStep);
						updateAvatarPosition(true);
						showTrack(true);
						avatarLayout.clearAnimation();
					} else {
						playStep = trackOverlay.findPreviousLocation(playStep);
						updateAvatarPosition(true);
						showTrack(true);
					}
					// Previous is disabled at index 0 or below.
					if (playStep < 1) {
						v.setEnabled(false);
					}
				}

				// This check runs on every click, including debounced ones, so Next is re-enabled
				// whenever playStep is inside the location count.
				if (playStep < trackOverlay.getLocationCount() && !btnNext.isEnabled()) {
					btnNext.setEnabled(true);
				}
			}
		});

		btnStreet.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The avatar is re-placed because the point for a track is taken from a different
				// coordinate set for satellite and street maps.
				if (mapView.isSatellite()) {
					mapView.setSatellite(false);
					btnStreet.setBackgroundResource(R.drawable.map_street_highlight);
					btnSatellite.setBackgroundResource(R.drawable.map_satellite);
					updateAvatarPosition(true);
				}
			}
		});

		btnSatellite.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (!mapView.isSatellite()) {
					mapView.setSatellite(true);
					btnStreet.setBackgroundResource(R.drawable.map_street);
					btnSatellite.setBackgroundResource(R.drawable.map_satellite_highlight);
					updateAvatarPosition(true);
				}
			}
		});

		// A tap whose down and up events are under 200 ms apart hides the bubble. Returning false
		// leaves panning and zooming to the map.
		mapView.setOnTouchListener(new View.OnTouchListener() {

			private long downTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					downTime = System.currentTimeMillis();
				}
				if (action == MotionEvent.ACTION_UP
						&& System.currentTimeMillis() - downTime < 200) {
					contentLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	private HttpTask.EventListener httpListener = new HttpTask.EventListener() {
		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onReturnValues(String values, int requestCode, int returnCode) {
			Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + returnCode
					+ "; values = " + values);

			Message msg = new Message();
			// Only request code 1, the track-point request, is handled.
			if (requestCode == 1) {
				msg.arg1 = requestCode;
				if (returnCode == 200) {
					List<Track> tracks = null;
					List<Track> largestRectList = new ArrayList<Track>();

					// With no current trip, tracks stays null but the loaded message is still sent
					// with arg2 = 1.
					if (mode == 11) {

						CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
						if (tripCenter.getCurrentTrip() != null) {
							tracks = tripCenter.getMapTracks();
							largestRectList = BeanFactory.getBoundaryTracks(tracks);
						}
					} else {
						// parseTrackPointsWithExtremes also fills largestRectList, passed in as an
						// output list.
						tracks = BeanFactory.parseTrackPointsWithExtremes(values, largestRectList);
					}

					msg.arg2 = 1;
					msg.obj = tracks;
					if (tracks != null) {
						// The list is read as top, bottom, left and right tracks at indexes 0 to
						// 3.
						if (largestRectList != null && largestRectList.size() > 0) {
							Message zoomMsg = new Message();
							zoomMsg.arg1 = MSG_ZOOM;
							Track topTrack = largestRectList.get(0);
							Track bottomTrack = largestRectList.get(1);
							Track leftTrack = largestRectList.get(2);
							Track rightTrack = largestRectList.get(3);
							Logger.e("rectangle size = " + largestRectList.size() + "; topTrack = "
									+ topTrack);
							// Each array is ordered {longitude, latitude}, using mars coordinates.
							double[] top = new double[]{topTrack.marsLongitude, topTrack.marsLatitude};
							double[] bottom = new double[]{bottomTrack.marsLongitude, bottomTrack.marsLatitude};
							double[] left = new double[]{leftTrack.marsLongitude, leftTrack.marsLatitude};
							double[] right = new double[]{rightTrack.marsLongitude, rightTrack.marsLatitude};
							int zoomLevel = LocationUtility.calculateZoomLevel(top, bottom, right, left,
									mapView.getHeight(), mapView.getWidth()
							);

							zoomMsg.arg2 = zoomLevel;

							GeoPoint center = LocationUtility.getRectCenter(topTrack.marsLatitude, bottomTrack.marsLatitude,
									leftTrack.marsLongitude, rightTrack.marsLongitude);
							zoomMsg.obj = center;
							// Sent before msg, so the same handler applies the zoom and center
							// before it builds the overlays.
							handler.sendMessage(zoomMsg);
						}
					}
				} else {
					// A non-200 code makes handler show a network error toast instead of building
					// overlays.
					msg.arg2 = 0;
				}

				handler.sendMessage(msg);
			}
		}

		@Override
		public void onReturnBytes(byte[] values, int requestCode, int returnCode) {
		}
	};

	/**
	 * Created on the UI thread at field initialisation, so every message below is handled on the
	 * main thread whatever thread sent it.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Sent by playNextStep when the last location is reached: the play icon comes back and
			// Next is disabled.
			if (msg.arg1 == MSG_RESET) {
				btnPlay.setBackgroundResource(R.drawable.btn_play);
				btnNext.setEnabled(false);
			}

			if (msg.arg1 == MSG_TRACKS_LOADED) {
				loadDialog.dismissLoading();
				Logger.debug("debug", "code_get_points");
				if (msg.arg2 == 1) {
					tracks = (ArrayList<Track>) msg
							.obj;

					trackOverlay = new OverlayTrack();
					long start = System.currentTimeMillis();
					Logger.e("BeanFactory getTracks cost is " + (System.currentTimeMillis() - start));

					start = System.currentTimeMillis();
					if (tracks != null && tracks.size() > 0) {
						// The first track's notes are replaced with the trip-begin text, so step 0
						// shows a notes bubble unless it has a photo.
						tracks.get(0).notes = getString(R.string.trip_is_begin, tripName);
					}
					// The track line is added first and the clickable mark overlays after it, so
					// marks draw over the line.
					trackOverlay.setTracks(tracks, true);
					overlays.add(trackOverlay);
					List<OverlayMarkLocation> locations = LocationUtility.createMarkOverlays(tracks, endReached,
							getResources(), null);
					int locsSize = locations.size();
					for (int i = 0; i < locsSize; i++) {
						locations.get(i).setOnClickListener(markClickListener);
					}
					overlays.addAll(locations);
					mapView.postInvalidate();

					MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
					// The avatar is anchored at its bottom center to the first point; getPoint
					// returns null when there are no tracks.
					currentPoint = getPoint(0);
					params.point = currentPoint;
					mapView.addView(avatarLayout, params);
					btnNext.setVisibility(View.VISIBLE);
					btnPlay.setVisibility(View.VISIBLE);
					btnPrevious.setVisibility(View.VISIBLE);

				} else {
					Utility.showToast(mapActivity, R.string.toast_error_network);
				}
			}

			if (msg.arg1 == MSG_ZOOM) {
				Logger.e("get zoomlevel is " + msg.arg2);
				zoomLevel = msg.arg2;
				GeoPoint point = (GeoPoint) msg.obj;
				mapController.setZoom(zoomLevel);
				mapController.setCenter(point);
			}

		}
	};

	/**
	 * Decodes the placeholder off the main thread, then on the main thread turns -1 into 0 and
	 * shows the content for playStep.
	 */
	private class TaskPalyEnd extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (playStep == -1) {
				playStep++;
			}
			showTrack(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (placeholderBitmap == null) {
				placeholderBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_placeholder);
			}
			return null;
		}

	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
			// For a real move past the first step, the avatar is centered on its point and its
			// footnote and padding are removed so it travels along the path. showTrack restores
			// the bottom-center anchor.
			if (playStep > 0) {
				if (!samePosition) {
					MapView.LayoutParams params = (MapView.LayoutParams) avatarLayout.getLayoutParams();
					params.alignment = MapView.LayoutParams.CENTER;
					mapView.updateViewLayout(avatarLayout, params);
					footnoteView.setVisibility(View.GONE);
					avatarContainer.setPadding(0, 0, 0, 0);
					avatarLayout.setPadding(0, 0, 0, 0);
				}
			}
			contentLayout.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			notesView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Logger.e("animation end!!!!");
			animating = false;
			// When paused, the remaining ends are discarded. Otherwise the avatar is hidden and
			// re-anchored at currentPoint, because the translation is only visual and does not
			// move the layout.
			if (!playing) {
				pendingAnimations = 0;
			} else {
				if (!samePosition) {
					avatarLayout.setVisibility(View.GONE);
					MapView.LayoutParams params = (MapView.LayoutParams) avatarLayout.getLayoutParams();
					params.point = currentPoint;
					mapView.updateViewLayout(avatarLayout, params);
					mapView.postInvalidate();
				}
				pendingAnimations--;
				// From playNextStep the count goes 0 to -1 and from the first-point move -1 to -2,
				// so this branch is taken: the map recenters at maxZoom and TaskPalyEnd shows the
				// step's content.
				if (pendingAnimations <= 0) {
					mapController.setCenter(currentPoint);
					mapController.animateTo(currentPoint);
					mapController.setZoom(maxZoom);
					new TaskPalyEnd().execute();
				} else {
					playNextStep();
				}
			}
		}
	};

	/**
	 * Converts degrees to integer microdegrees with truncation, for example latitude 31.5 becomes
	 * 31500000. Uses earth coordinates for satellite maps and mars coordinates otherwise, and
	 * returns null when tracks is null or step is out of range.
	 */
	public GeoPoint getPoint(int step) {
		GeoPoint point = null;
		if (tracks != null && step >= 0 && step < tracks.size()) {
			Track tempPointLocation = tracks.get(step);

			if (mapView.isSatellite()) {
				point = new GeoPoint((int) (tempPointLocation.earthLatitude * 1E6), (int) (tempPointLocation.earthLongitude * 1E6));
			} else {
				point = new GeoPoint((int) (tempPointLocation.marsLatitude * 1E6),
						(int) (tempPointLocation.marsLongitude * 1E6));
			}
		}
		return point;
	}

	private void playNextStep() {
		// At the end, playing is cleared first, so the playing branch below is skipped after the
		// reset is posted.
		if (playStep >= trackOverlay.getLocationCount() - 1) {
			playing = false;
			Message msg = new Message();
			msg.arg1 = MSG_RESET;
			handler.sendMessage(msg);
		}

		if (playing) {
			// The first move starts and ends at track 0, giving a zero-length, zero-duration
			// animation. It exists only to fire animationListener, which leads to TaskPalyEnd and
			// the content for step 0.
			if (playStep == -1) {
				mapController.setZoom(maxZoom);
				Track track = trackOverlay.getTrackAt(0);
				GeoPoint first = LocationUtility.trackToGeoPoint(track, 1);
				GeoPoint last = LocationUtility.trackToGeoPoint(track, 1);
				mapController.setCenter(first);
				animateBetween(first, last);
			} else {
				if (playStep < trackOverlay.getLocationCount()) {
					Track current = trackOverlay.getTrackAt(playStep);
					Track next = trackOverlay.getTrackAt(playStep + 1);
					// The destination is taken in the coordinate type of the current map, the same
					// one updateAvatarPosition uses.
					currentPoint = LocationUtility.trackToGeoPoint(next, mapView.isSatellite() ? 0 : 1);

					// 是否有相同位置的点
					if (current.marsLatitude == next.marsLatitude && current.marsLongitude == next.marsLongitude) {
						samePosition = true;
					} else {
						samePosition = false;
					}

					int zoomLevel = mapView.getZoomLevel();
					// The path is current followed by the tracks getShowTracks returns for this
					// step; lastInTracks makes the loop below build one segment per consecutive
					// pair.
					List<Track> tracks = trackOverlay.getShowTracks(playStep);
					tracks.add(0, current);
					int lastInTracks = tracks.size() - 1;
					double[] range = LocationUtility.getBounds(tracks);

					// The zoom is changed only when fitZoomLevel returns a different level for the
					// path's bounds, and the map pans to the bounds' center.
					int targetZoom = LocationUtility.fitZoomLevel(range[0], range[1], range[2], range[3], zoomLevel, mapView);
					if (targetZoom != zoomLevel) {
						mapController.setZoom(targetZoom);
					}
					GeoPoint center = LocationUtility.getBoundsCenter(range[0], range[2], range[1], range[3]);
					mapController.animateTo(center);

					// 需要做多个动画
					AnimationSet animationSet = new AnimationSet(false);
					Projection p = mapView.getProjection();
					Point desPoint = new Point();
					int offset = 0;
					Logger.e("play begin");
					for (int i = 0; i < lastInTracks; i++) {
						p.toPixels(LocationUtility.trackToGeoPoint(tracks.get(i), 1), desPoint);
						float fromXDelta = desPoint.x;
						float fromYDelta = desPoint.y;

						p.toPixels(LocationUtility.trackToGeoPoint(tracks.get(i + 1), 1), desPoint);
						float toXDelta = desPoint.x;
						float toYDelta = desPoint.y;

						Animation animation = new TranslateAnimation(0, toXDelta - fromXDelta, 0, toYDelta - fromYDelta);
						Logger.e("play time = " + offset);
						int playTime = Utility.getDistance((int) fromXDelta, (int) toXDelta, (int) fromYDelta, (int) toYDelta);
						animation.setStartOffset(offset);
						animation.setInterpolator(new LinearInterpolator());
						animation.setDuration(playTime * speedFactor);
						offset += playTime * speedFactor;
						animationSet.addAnimation(animation);
					}
					Logger.e("play end play time = " + animationSet.getDuration());
					animationSet.setAnimationListener(animationListener);
					// playStep is advanced before the animation starts, so while it runs playStep
					// already names the destination.
					pendingAnimations = 0;
					playStep++;
					avatarLayout.setAnimation(animationSet);
					animationSet.start();
				}
			}
		}
	}

	/**
	 * Runs playNextStep once after the delay. The timer thread cancels its own Timer and posts the
	 * work to handler, and playNextStep checks playing again, so a pause during the delay stops
	 * playback.
	 */
	private void scheduleStep(int delay) {
		if (playing) {
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					timer.cancel();
					handler.post(new Runnable() {
						@Override
						public void run() {
							playNextStep();
						}
					});
				}
			};
			timer.schedule(task, delay);
		}
	}

	/**
	 * Builds one translation between the two points' screen positions, lasting distance ×
	 * speedFactor ms, and starts it only while playing, setting currentPoint to the destination.
	 */
	private void animateBetween(GeoPoint first, GeoPoint last) {
		Point desPoint = new Point();
		Projection p = mapView.getProjection();
		p.toPixels(first, desPoint);
		float fromXDelta = desPoint.x;
		float fromYDelta = desPoint.y;

		p.toPixels(last, desPoint);
		float toXDelta = desPoint.x;
		float toYDelta = desPoint.y;

		moveAnimation = new TranslateAnimation(0, toXDelta - fromXDelta, 0, toYDelta - fromYDelta);
		int playTime = Utility.getDistance((int) fromXDelta, (int) toXDelta, (int) fromYDelta, (int) toYDelta);
		moveAnimation.setDuration(playTime * speedFactor);
		moveAnimation.setInterpolator(interpolator);

		if (playing) {
			avatarLayout.setAnimation(moveAnimation);
			currentPoint = last;
			moveAnimation.setAnimationListener(animationListener);

			moveAnimation.startNow();
		}
		mapView.postInvalidate();
	}

	private void updateAvatarPosition(boolean animateToCenter) {
		// 卫星图用坐标类型 0，街道图用 1
		int coordinate = mapView.isSatellite() ? 0 : 1;
		// Re-anchors the avatar on the track at playStep; the map pans there only when
		// animateToCenter is true.
		currentPoint = LocationUtility.trackToGeoPoint(trackOverlay.getTrackAt(playStep), coordinate);
		MapView.LayoutParams params = (MapView.LayoutParams) avatarLayout.getLayoutParams();
		params.point = currentPoint;
		mapView.updateViewLayout(avatarLayout, params);

		if (animateToCenter) {
			mapController.animateTo(currentPoint);
		}
	}

	private void showTrack(boolean isAutoPlay) {
		Logger.e("show track playStep = " + playStep);
		// Autoplay and button paths force maxZoom; a mark click keeps the user's zoom.
		if (isAutoPlay) {
			mapController.setZoom(maxZoom);
		}
		Track current = trackOverlay.getTrackAt(playStep);

		// Restores the bottom-center anchor that onAnimationStart switched to center, hiding the
		// avatar during relayout until the end of this method.
		if (!samePosition) {
			avatarLayout.setVisibility(View.INVISIBLE);
			MapView.LayoutParams params = (MapView.LayoutParams) avatarLayout.getLayoutParams();
			params.alignment = MapView.LayoutParams.BOTTOM_CENTER;
			mapView.updateViewLayout(avatarLayout, params);
			footnoteView.setVisibility(View.INVISIBLE);
			mapView.postInvalidate();
		}

		// Set when a photo or notes bubble is shown. The next step then comes from scheduleStep
		// after stepDelay; otherwise playNextStep runs at once.
		boolean lastError = false;
		if (current.photo != null && !current.photo.isEmpty()) {
			//显示占位图
			photoView.setImageResource(R.drawable.photo_placeholder);

			photoView.setVisibility(View.VISIBLE);
			notesView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);

			//加载图片
			if (mode == 11) {
				// In local mode the photo directory prefix is swapped for the cached photo
				// directory, keeping the rest of the path. replaceFirst treats its first argument
				// as a regular expression.
				String url = current.photo.replaceFirst(PathUtility.getPhotoDir(current.tripId).getPath(), "");
				String notifyUrl = PathUtility.getCachedPhotoDir(current.tripId).getPath() + url;
				if (!TextUtils.isEmpty(notifyUrl)) {
					FrescoManager.fromPath(notifyUrl)
							.setPlaceholder(R.drawable.ic_default_img)
							.loadBitmap(getApplicationContext(), new ImageResponseListener() {

								@Override
								public void onSuccess(final Bitmap bitmap) {
									// The adjusted bitmap is set through handler.post so the view
									// is touched on the handler's thread.
									if (bitmap != null && !bitmap.isRecycled()){
										final Bitmap properBitmap = BitmapUtil.getProperBitmap(bitmap);
										handler.post(new Runnable() {
											@Override
											public void run() {
												photoView.setImageBitmap(properBitmap);
											}
										});
									}

									// The next step is scheduled on success and on failure alike,
									// so a failed image load does not stop playback.
									scheduleStep(stepDelay);
								}

								@Override
								public void onFailure() {
									scheduleStep(stepDelay);
								}
					});
				}

			}else {

				if (!TextUtils.isEmpty(current.photo)) {
					FrescoManager.fromUrl(current.photo)
							.setPlaceholder(R.drawable.ic_default_img)
							.loadBitmap(getApplicationContext(), new ImageResponseListener() {

								@Override
								public void onSuccess(final Bitmap bitmap) {
									if (bitmap != null && !bitmap.isRecycled()) {
										final Bitmap properBitmap = BitmapUtil.getProperBitmap(bitmap);
										handler.post(new Runnable() {
											@Override
											public void run() {
												photoView.setImageBitmap(properBitmap);
											}
										});
									}

									scheduleStep(stepDelay);
								}

								@Override
								public void onFailure() {
									scheduleStep(stepDelay);
								}
							});
				}
			}

			lastError = true;
		}
		if (!lastError) {
			// Notes are shown only when the step has no photo.
			if (current.notes != null && !current.notes.isEmpty()) {
				lastError = true;
				photoView.setVisibility(View.GONE);
				notesView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
				notesView.setText(current.notes);

				scheduleStep(stepDelay);
			}
		}
		if (!lastError) {
			contentLayout.setVisibility(View.GONE);
			playNextStep();
		}else {
			contentLayout.setVisibility(View.VISIBLE);
		}
		avatarLayout.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			if (playing) {
				btnPlay.setBackgroundResource(R.drawable.btn_play);
				playing = false;
				avatarLayout.clearAnimation();
			}
			Intent intent = new Intent();
			intent.setClass(mapActivity, BrowseTripActivity.class);
			// Playback is paused first, and the browser opens on the track at playStep together
			// with tripId.
			long trackId = trackOverlay.getTrackAt(playStep).id;
			intent.putExtra("trackId", trackId);
			intent.putExtra("tripId", tripId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
			TCAgent.onEvent(PlayTripActivity.this, getString(R.string.talking_data_browse_trip),
                    getString(R.string.talking_data_from_play));
		}
	};

	private OverlayMarkLocation.OnClickListener markClickListener = new OverlayMarkLocation.OnClickListener() {
		@Override
		public void onLocationClick(GeoPoint geoPoint, String photoUrl, String notes, int markType) {
			// markType is passed to indexOfLocation to find the step for the clicked mark. The
			// avatar jumps there without panning the map or changing its zoom.
			Logger.e("onClick photo = " + photoUrl + "; notes = " + notes + "; id = " + markType);
			playing = false;
			avatarLayout.clearAnimation();
			btnPlay.setBackgroundResource(R.drawable.btn_play);
			playStep = trackOverlay.indexOfLocation(markType);
			updateAvatarPosition(false);
			showTrack(false);
		}
	};
}
