/*
 * Replays a recorded trip on an AMap map view by moving an inflated avatar view along the track
 * points with translate animations. Points come either from a network request or, in mode 11, from
 * CurrentTripCenter; requestListener turns the result into handler messages, and the handler draws
 * the track overlay, adds clickable marks and places the avatar at the first point. During
 * playback, playNext animates one segment, animationListener then runs TaskPalyEnd, showTrack
 * shows that point's photo or notes, and scheduleNext calls playNext again two seconds later. The
 * steps share playStep, playing, animating, stationary and currentPoint, and the buttons, mark
 * clicks and onPause change these between steps.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MapView.LayoutParams;
import com.amap.mapapi.map.Overlay;
import com.amap.mapapi.map.Projection;
import com.oblarel.R;
import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.http.FrescoManager;
import com.oblarel.http.ImageResponseListener;
import com.oblarel.map.AMapOverlayMarkLocation;
import com.oblarel.map.AMapOverlayTrack;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.BitmapUtil;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.AMapBaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class AMapPlayTripActivity extends AMapBaseActivity {

	/**
	 * resetCode, loadTracksCode and zoomCode are the arg1 values the handler dispatches on;
	 * loadTracksCode is also the request code given to the track request and checked in
	 * requestListener.
	 */
	private final int resetCode = -2;
	/**
	 * noneIndex is the playStep value before the first point: playNext treats it as the intro
	 * step, and TaskPalyEnd moves it to 0.
	 */
	private final int noneIndex = -1;
	private final int loadTracksCode = 1;
	private final int zoomCode = 2;
	/**
	 * Pause, in milliseconds, between showing a point's photo or notes and starting the next
	 * segment.
	 */
	private final int delayMillis = 2000;
	/**
	 * A segment lasts the value Utility.getDistance returns for its two pixel positions times this
	 * factor, in milliseconds; a result of 100 gives 600 ms.
	 */
	private final int durationFactor = 6;
	private final int maxZoomLevel = 15;
	private final int zeroValue = 0;
	private final int oneValue = 1;

	private RelativeLayout contentLayout;
	private RelativeLayout avatarContainer;
	private TextView notesView;
	private SimpleDraweeView avatarView;
	private ImageView photoView;

	private Button backButton;
	private Button streetButton;
	private Button satelliteButton;
	private Button previousButton;
	private Button playButton;
	private Button nextButton;
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> overlays;
	private LoadAnimationDialog loadingDialog;

	private AMapOverlayTrack trackOverlay;

	private ImageView footnoteImage;

	private String tripName;
	private long tripId;
	private String avatarUrl;
	private int zoomLevel;
	private boolean tripEnded;
	private int initLng;
	private int initLat;
	private GeoPoint centerPoint;
	private List<Track> tracks;
	private Bitmap placeholderBitmap;
	private RelativeLayout avatarLayout;

	private LinearInterpolator interpolator;

	private int mode;
	private boolean playing;
	private boolean animating;
	private AMapBaseActivity activity;
	private int animationCount = -1;
	/**
	 * Index into trackOverlay of the point the avatar stands on or is moving to; it starts at -1,
	 * the same value as noneIndex.
	 */
	private int playStep = -1;
	private NetTrackManager trackManager;
	private Animation pointAnimation;
	private GeoPoint currentPoint;
	/**
	 * Set by playNext when both ends of the segment share mars coordinates; the avatar is then
	 * neither realigned nor re-anchored around the animation.
	 */
	private boolean stationary = false;
	/**
	 * Built as a field, so it uses the looper of the thread that creates the activity; all view
	 * changes from the request and image callbacks go through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Playback reached the last index: show the play icon and disable next, because there
			// is no further point.
			if (msg.arg1 == resetCode) {
				playButton.setBackgroundResource(R.drawable.btn_play);
				nextButton.setEnabled(false);
			}
			if (msg.arg1 == loadTracksCode) {
				loadingDialog.dismissLoading();
				Logger.debug("debug", "code_get_points");
				// arg2 is 1 whenever the request returned status 200, even if the track list in
				// obj is null.
				if (msg.arg2 == oneValue) {
					tracks = (ArrayList<Track>) msg.obj;
					trackOverlay = new AMapOverlayTrack();

					long now = System.currentTimeMillis();
					long end = System.currentTimeMillis();
					Logger.e("BeanFactory getTracks cost is " + (end - now));
					now = System.currentTimeMillis();
					if (tracks != null && tracks.size() > 0) {
						Track beginTrack = tracks.get(0);
						// The first point's notes are replaced by the trip-start text, so
						// showTrack shows this text at step 0.
						beginTrack.notes = getString(R.string.trip_is_begin, tripName);
					}
					
					trackOverlay.loadTracks(tracks, true);
					overlays.add(trackOverlay);
					List<AMapOverlayMarkLocation> points = AMapLocationUtility.createMarkOverlays(tracks,
							tripEnded, getResources(), null);
					int size=points.size();
					for(int i=0;i<size;i++){
						AMapOverlayMarkLocation mark = points.get(i);
						// Clicking a mark stops playback and jumps playStep to that mark; see
						// markClickListener.
						mark.setOnClickListener(markClickListener);
					}
					overlays.addAll(points);
					mapView.postInvalidate();

					// The avatar is added to the map once, anchored at the first point with its
					// bottom edge on it; later moves only change lp.point and lp.alignment through
					// updateViewLayout.
					MapView.LayoutParams lp = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, null, Gravity.BOTTOM | Gravity.CENTER);
					currentPoint = getPointAt(0);
					lp.point = currentPoint;
					mapView.addView(avatarLayout, lp);
					// The playback buttons become visible only after a successful load, so their
					// listeners can rely on trackOverlay being set.
					nextButton.setVisibility(View.VISIBLE);
					playButton.setVisibility(View.VISIBLE);
					previousButton.setVisibility(View.VISIBLE);
				} else {
					Utility.showToast(activity, R.string.toast_error_network);
				}
			}
			if (msg.arg1 == zoomCode) {
				Logger.e("get zoomlevel is " + msg.arg2);
				zoomLevel = msg.arg2;
				// The zoom message can arrive after the activity started finishing; the map is
				// then left untouched.
				if (!isFinishing() && mapController != null) {
					mapController.setZoom(zoomLevel);
					if (msg.obj != null) {
						GeoPoint geoPoint = (GeoPoint) msg.obj;
						mapController.setCenter(geoPoint);
					}

				}
			}
		}
	};

	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;

			// From step 1 on, a moving avatar is centered on its anchor while it translates;
			// showTrack later restores bottom alignment and the footnote.
			if (playStep > 0 && !stationary) {
				LayoutParams lp = (LayoutParams) avatarLayout.getLayoutParams();
				lp.alignment = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
				mapView.updateViewLayout(avatarLayout, lp);

				footnoteImage.setVisibility(View.GONE);
				avatarContainer.setPadding(0, 0, 0, 0);
				avatarLayout.setPadding(0, 0, 0, 0);
			}
			// The content bubble is hidden while moving, whatever the step.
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
			// Paused during the animation (button, mark, next, previous or onPause): the avatar
			// stays where the animation left it and nothing further is scheduled.
			if (!playing) {
				animationCount = 0;
				return;
			}
			// The translation has ended, so the view is re-anchored at the destination;
			// currentPoint was set to it in playNext or animateBetween.
			if (!stationary) {
				avatarLayout.setVisibility(View.GONE);
				LayoutParams lp = (LayoutParams) avatarLayout.getLayoutParams();
				lp.point = currentPoint;
				mapView.updateViewLayout(avatarLayout, lp);
				mapView.postInvalidate();
			}

			animationCount--;
			// playNext sets animationCount to 0 before starting, so after this decrement the
			// segment is finished: the map zooms in on the destination and TaskPalyEnd leads to
			// showTrack.
			if (animationCount <= 0) {
				mapController.setCenter(currentPoint);
				mapController.animateTo(currentPoint);
				mapController.setZoom(maxZoomLevel);
				new TaskPalyEnd().execute();
			} else {
				playNext();
			}
		}

	};

	private HttpTask.EventListener requestListener = new HttpTask.EventListener() {

		@Override
		public void onReturnValues(String result, int requestCode, int errorCode) {
			Logger.debug("debug", "requestCode = " + requestCode + "; returnCode = " + errorCode
					+ "; values = " + result);
			Message msg = new Message();
			if (requestCode == loadTracksCode) {
				msg.arg1 = requestCode;
				if (errorCode == 200) {
					ArrayList<Track> list = null;
					List<Track> rectangle = new ArrayList<Track>();
					List<Track> loadedTracks;
					// mode 11: tracks come from the trip currently being recorded
					if (mode == 11) {
						CurrentTripCenter tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
						if (tripCenter.getCurrentTrip() != null) {
							list = (ArrayList<Track>) tripCenter.getMapTracks();
							// If no trip is being recorded, list stays null and the handler
							// receives a null track list.
							rectangle = BeanFactory.getBoundaryTracks(list);
						}
						loadedTracks = list;
					} else {
						// rectangle is passed to the parser; the zoom message is sent only if it
						// holds entries afterwards.
						loadedTracks = BeanFactory.parseTrackPointsWithExtremes(result, rectangle);
					}
					msg.arg2 = 1;
					msg.obj = loadedTracks;
					if (loadedTracks != null) {
						// A non-empty rectangle must hold four tracks in the order top, right,
						// left, bottom, as read below.
						if (rectangle != null && rectangle.size() > 0) {
							Message message = new Message();
							message.arg1 = zoomCode;

							Track topTrack = rectangle.get(0);
							Track rightTrack = rectangle.get(1);
							Track leftTrack = rectangle.get(2);
							Track bottomTrack = rectangle.get(3);
							Logger.e("rectangle size = " + rectangle.size() + "; topTrack = "
									+ topTrack);
							double[] top = { topTrack.marsLongitude, topTrack.marsLatitude };
							double[] right = { rightTrack.marsLongitude, rightTrack.marsLatitude };
							double[] left = { leftTrack.marsLongitude, leftTrack.marsLatitude };
							double[] bottom = { bottomTrack.marsLongitude, bottomTrack.marsLatitude };

							Logger.debug("debug", "map.getHeight = " + mapView.getHeight() + "; map.getWidth = " + mapView.getWidth());
							// One is subtracted from the computed zoom level so the map shows the
							// bounds one level further out.
							message.arg2 = AMapLocationUtility.calculateZoomLevel(top, right, bottom, left,
									mapView.getHeight(), mapView.getWidth()) - oneValue;
							message.obj = AMapLocationUtility.getRectangleCenter(topTrack.marsLatitude,
									rightTrack.marsLatitude, leftTrack.marsLongitude, bottomTrack.marsLongitude);
							// Sent before msg on the same handler, so the map is zoomed and
							// centered before the track overlay and avatar are added.
							handler.sendMessage(message);
						}

					}
				} else {
					msg.arg2 = 0;
				}
				// Sent for every response to this request code; arg2 0 makes the handler show a
				// network error toast.
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onReturnBytes(byte[] result, int requestCode, int errorCode) {

		}

	};

	private AMapOverlayMarkLocation.OnClickListener markClickListener = new AMapOverlayMarkLocation.OnClickListener() {

		@Override
		public void onLocationClick(GeoPoint point, String photoPath, String notes, int id) {
			Logger.e("onClick photo = " + photoPath + "; notes = " + notes + "; id = " + id);
			playing = false;
			avatarLayout.clearAnimation();
			playButton.setBackgroundResource(R.drawable.btn_play);
			
			// playing is cleared first, so the showTrack call below only shows the content and
			// never resumes playback.
			playStep = trackOverlay.findLocationIndex(id);
			updateAvatarPosition(false);
			showTrack(false);
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap_play_trip_activity);
		// The order matters: initViews uses the zoom and coordinates read from the intent, and
		// bindListeners and showLoading use views and the dialog that initViews creates.
		readIntentExtras();
		initViews();
		bindListeners();
		loadingDialog.showLoading();
		if (mode == 11) {
			// Mode 11 skips the network: the listener is called after layout with status 200 and no
			// body. The handler messages it sends are processed only after onCreate returns.
			mapView.post(new Runnable() {
				@Override
				public void run() {
					requestListener.onReturnValues(null, loadTracksCode, 200);
				}
			});
		} else {
			trackManager.getTrackPoints(tripId, loadTracksCode, requestListener);
		}

		// Loaded into the avatar view as a circle; without a URL the layout's own image stays.
		if (!TextUtils.isEmpty(avatarUrl)) {
			FrescoManager.fromUrl(avatarUrl).asCircle(true).into(avatarView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A running animation keeps going, but its end handler sees playing false and stops there.
		playing = false;
		playButton.setBackgroundResource(R.drawable.btn_play);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		tripName = intent.getStringExtra("tripname");
		avatarUrl = intent.getStringExtra("avatar");
		// Defaults: zoom 4, trip ended, lat and lng 0, tripId 0, and mode -1, which takes the
		// network path.
		zoomLevel = intent.getIntExtra("zoom", 4);
		tripEnded = intent.getBooleanExtra("end", true);
		initLat = intent.getIntExtra("lat", 0);
		initLng = intent.getIntExtra("lng", 0);
		// lat and lng are integer microdegrees, the unit the int GeoPoint constructor takes.
		centerPoint = new GeoPoint(initLat, initLng);
		tripId = intent.getLongExtra("tripId", 0);
		mode = intent.getIntExtra("mode", -1);
		Logger.e("zoomLevel = " + zoomLevel);
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btnBack);
		streetButton = (Button) findViewById(R.id.btnStreet);
		satelliteButton = (Button) findViewById(R.id.btnStatellite);
		previousButton = (Button) findViewById(R.id.btnPrevious);
		playButton = (Button) findViewById(R.id.btnPaly);
		nextButton = (Button) findViewById(R.id.btnNext);
		mapView = (MapView) findViewById(R.id.mapView);
		mapController = mapView.getController();
		overlays = mapView.getOverlays();

		// Inflated without a parent; it is added to the map only in the handler once tracks are
		// loaded.
		avatarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.play_trip_avatar, null);
		contentLayout = (RelativeLayout) avatarLayout.findViewById(R.id.rlContent);
		avatarContainer = (RelativeLayout) avatarLayout.findViewById(R.id.rlAvatar);
		notesView = (TextView) avatarLayout.findViewById(R.id.tvNotes);
		avatarView = (SimpleDraweeView) avatarLayout.findViewById(R.id.ivAvatar);
		photoView = (ImageView) avatarLayout.findViewById(R.id.ivPhoto);
		footnoteImage = (ImageView) avatarLayout.findViewById(R.id.ivFootnote);
		mapView.setDrawingCacheEnabled(true);
		mapView.setSatellite(false);
		// When both coordinates are 0 no start position was passed, and a fixed center is used
		// instead.
		if (initLat == 0 && initLng == 0) {
			centerPoint = new GeoPoint(36031332, 103798828);
		}

		mapController.setZoom(zoomLevel);
		mapController.setCenter(centerPoint);

		playing = false;

		activity = this;
		trackManager = new NetTrackManager(activity);

		interpolator = new LinearInterpolator();
		contentLayout.setOnClickListener(avatarClickListener);
		loadingDialog = new LoadAnimationDialog(activity);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Clicks within 1000 ms of the last accepted click are ignored; lastClick is
				// updated only when a click is accepted.
				if (Math.abs(lastClick - System.currentTimeMillis()) > 1000) {
					// Pausing snaps the avatar to playStep, shows that point's content and cancels
					// the animation.
					if (playing) {
						v.setBackgroundResource(R.drawable.btn_play);
						playing = false;
						updateAvatarPosition(true);
						showTrack(true);
						avatarLayout.clearAnimation();
					} else {
						v.setBackgroundResource(R.drawable.btn_pause);
						
						if (!previousButton.isEnabled()) {
							previousButton.setEnabled(true);
						}
						if (!nextButton.isEnabled()) {
							nextButton.setEnabled(true);
						}
						playing = true;
						// At or beyond the last index playback restarts from noneIndex, so
						// playNext first runs the intro at track 0.
						if (playStep >= trackOverlay.getCount() - oneValue) {
							playStep = noneIndex;
						}
						playNext();
					}

					lastClick = System.currentTimeMillis();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (Math.abs(lastClick - System.currentTimeMillis()) > 1000) {
					playing = false;
					playButton.setBackgroundResource(R.drawable.btn_play);
					// During an animation playStep already names the destination, because playNext
					// increments it before starting, so the avatar is only snapped there;
					// otherwise it moves to the next key index.
					if (animating) {
						updateAvatarPosition(true);
						showTrack(true);
						avatarLayout.clearAnimation();
					} else {
						playStep = trackOverlay.nextKeyIndex(playStep);
						updateAvatarPosition(true);
						showTrack(true);
					}
					// At the last index next is disabled; play or previous enables it again.
					if (playStep >= trackOverlay.getCount() - oneValue) {
						v.setEnabled(false);
					}

					if (playStep > 0 && !previousButton.isEnabled()) {
						previousButton.setEnabled(true);
					}
				}
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {

			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (Math.abs(lastClick - System.currentTimeMillis()) > 1000) {
					playing = false;
					playButton.setBackgroundResource(R.drawable.btn_play);

					// Both branches move to the previous key index; while animating, the running
					// animation is also cancelled.
					if (animating) {
						playStep = trackOverlay.previousKeyIndex(playStep);
						updateAvatarPosition(true);
						showTrack(true);
						avatarLayout.clearAnimation();
					} else {
						playStep = trackOverlay.previousKeyIndex(playStep);
						updateAvatarPosition(true);
						showTrack(true);
					}
					// Before index 1 there is no previous point, so the button is disabled.
					if (playStep < oneValue) {
						v.setEnabled(false);
					}
				}
				// Runs on every click, including ignored ones, and enables next again whenever
				// playStep is before the end.
				if (playStep < trackOverlay.getCount()) {
					if (!nextButton.isEnabled()) {
						nextButton.setEnabled(true);
					}
				}
			}
		});

		streetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when mapView.isSatellite() is true; the satellite button acts only when it is
				// false, so a repeated click does nothing.
				if (mapView.isSatellite()) {
					mapView.setSatellite(false);
					streetButton.setBackgroundResource(R.drawable.map_street_highlight);
					satelliteButton.setBackgroundResource(R.drawable.map_satellite);
					updateAvatarPosition(true);
				}
			}
		});
		satelliteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mapView.isSatellite()) {
					mapView.setSatellite(true);
					streetButton.setBackgroundResource(R.drawable.map_street);
					satelliteButton.setBackgroundResource(R.drawable.map_satellite_highlight);
					updateAvatarPosition(true);
				}
			}
		});
		mapView.setOnTouchListener(new View.OnTouchListener() {
			private long lastDownTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						lastDownTime = System.currentTimeMillis();
					break;
					case MotionEvent.ACTION_UP :
						// A touch shorter than 200 ms counts as a tap and hides the content
						// bubble; drags leave it.
						if (System.currentTimeMillis() - lastDownTime < 200) {
							contentLayout.setVisibility(View.GONE);					
						}
						break;
				}
				// Returning false lets the map still handle the touch for panning and zooming.
				return false;
			}
		});
	}

	/**
	 * Converts degrees to integer microdegrees: 39.9 becomes 39900000. The latitude/longitude pair
	 * is used when mapView.isSatellite() is true, the mars pair otherwise. Returns null before tracks load
	 * or for an out-of-range position.
	 */
	public GeoPoint getPointAt(int position) {
		GeoPoint point = null;
		if (tracks != null && position >= 0 && position < tracks.size()) {
			Track track = tracks.get(position);
			if (mapView.isSatellite()) {
				point = new GeoPoint((int) (track.earthLatitude * 1E06),
						(int) (track.earthLongitude * 1E06));
			} else {
				point = new GeoPoint((int) (track.marsLatitude * 1E06),
						(int) (track.marsLongitude * 1E06));
			}
		}
		return point;
	}

	/**
	 * 开始播放轨迹
	 */
	private void playNext() {
		// The last index has no following segment: playback stops and the reset message goes to
		// the handler, which runs later.
		if (playStep >= trackOverlay.getCount() - oneValue) {
			playing = false;
			Message message = new Message();
			message.arg1 = resetCode;
			handler.sendMessage(message);
		}
		if (!playing) {
			return;
		}

		Logger.e("play step = " + playStep);

		Track from = null;
		Track to = null;
		Track track=null;
		GeoPoint point = null;

		try {
			// Intro step: zoom in on track 0 and run a translation with zero offset from that
			// point to itself, so the animation listener fires and TaskPalyEnd moves playStep from
			// -1 to 0.
			if (playStep == noneIndex) {
				mapController.setZoom(maxZoomLevel);
				track = trackOverlay.getTrack(0);
				point = AMapLocationUtility.getGeoPoint(track, 1);
				GeoPoint fromPoint = AMapLocationUtility.getGeoPoint(track, 1);
				mapController.setCenter(point);
				animateBetween(point, fromPoint);
			} else if (playStep < trackOverlay.getCount()) {
				// The check above ensures playStep + 1 is still a valid index here.
				from = trackOverlay.getTrack(playStep);
				to = trackOverlay.getTrack(playStep + 1);
				currentPoint = AMapLocationUtility.getGeoPoint(to, 1);
				if (from.marsLatitude == to.marsLatitude && from.marsLongitude == to.marsLongitude) {
					stationary = true;
				} else {
					stationary = false;
				}
				int zoomLevel = mapView.getZoomLevel();

				// The tracks between the two points plus from at the front give the path: a list
				// of n tracks gives n - 1 segments.
				List<Track> lineTracks = trackOverlay.getTracksBetween(playStep);
				lineTracks.add(0, from);
				AnimationSet animationSet = new AnimationSet(false);

				int index = lineTracks.size() - oneValue;
				// getBounds returns top latitude, top longitude, bottom latitude and bottom
				// longitude at indices 0 to 3.
				double[] latDiff = AMapLocationUtility.getBounds(lineTracks);
				double topLat = latDiff[zeroValue];
				double topLong = latDiff[oneValue];
				double bottomLat = latDiff[2];
				double bottomLong = latDiff[3];
				

				// The zoom changes only if the path's bounds need a different level than the
				// current one; the map then pans to the bounds' center.
				int newZoom = AMapLocationUtility.adjustZoomLevel(topLat, topLong, bottomLat, bottomLong,
						zoomLevel, mapView);
				if (newZoom != zoomLevel) {
					mapController.setZoom(newZoom);
				}
				GeoPoint mapCenter=AMapLocationUtility.getCenter(topLat, bottomLat, topLong, bottomLong);
				mapController.animateTo(mapCenter);

				int duration = 0;
				Projection prj = mapView.getProjection();
				Point opft = new Point();
				Point optt = new Point();
				Logger.e("play begin");
				// Each segment is a translation by its pixel offset, started when the segments
				// before it end: segments of distance 100 and 50 get durations 600 and 300 ms and
				// offsets 0 and 600, so the set runs for 900 ms.
				for (int i = 0; i < index; i++) {

					Track startTrack = lineTracks.get(i);
					prj.toPixels(AMapLocationUtility.getGeoPoint(startTrack, 1), opft);
					int x1 = opft.x;
					int y1 = opft.y;

					Track endTrack = lineTracks.get(i + 1);
					prj.toPixels(AMapLocationUtility.getGeoPoint(endTrack, 1), optt);
					int x2 = optt.x;
					int y2 = optt.y;

					Animation lineAnimation = new TranslateAnimation(0, x2 - x1, 0, y2 - y1);
					Logger.e("play time = " + duration);
					int d = Utility.getDistance(x1, x2, y1, y2);
					lineAnimation.setStartOffset(duration);
					lineAnimation.setInterpolator(new LinearInterpolator());
					lineAnimation.setDuration(d * durationFactor);
					duration += d * durationFactor;
					animationSet.addAnimation(lineAnimation);
				}
				Logger.e("play end play time = " + animationSet.getDuration());
				animationSet.setAnimationListener(animationListener);
				animationCount = 0;
				// playStep advances when the animation starts, so the next and previous buttons
				// and the end handler see the destination index.
				playStep++;

				avatarLayout.setAnimation(animationSet);
				animationSet.start();
			}

		} catch (Exception ex) {
			Logger.e("Amap mapview destory");
		}

	}

	private void scheduleNext(int delay) {
		// playing is checked now and checked again by playNext when the delay expires, so a pause
		// during the delay stops playback.
		if (playing) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playNext();
				}
			}, delay);
		}
	}

	/**
	 * Converts both points to pixels with the current projection and animates the avatar by their
	 * difference, with a duration of distance times durationFactor milliseconds.
	 */
	private void animateBetween(GeoPoint from, GeoPoint to) {
		int fromX = 0, toX = 0, fromY = 0, toY = 0, duration = 0;
		Point prjPoint = new Point();

		Projection prj = mapView.getProjection();
		prj.toPixels(from, prjPoint);

		fromX = prjPoint.x;
		fromY = prjPoint.y;

		prj.toPixels(to, prjPoint);

		toX = prjPoint.x;
		toY = prjPoint.y;

		pointAnimation = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
		duration = Utility.getDistance(fromX, toX, fromY, toY);

		pointAnimation.setDuration(duration * durationFactor);
		pointAnimation.setInterpolator(interpolator);
		// When not playing, the animation is built but never attached or started, and currentPoint
		// keeps its value.
		if (playing) {
			avatarLayout.setAnimation(pointAnimation);
			currentPoint = to;
			pointAnimation.setAnimationListener(animationListener);
			pointAnimation.startNow();
		}
		mapView.postInvalidate();
	}

	/**
	 * Method 0 is passed to getGeoPoint when mapView.isSatellite() is true, otherwise 1. The point is
	 * recomputed from playStep, so it follows a change of map type.
	 */
	private void updateAvatarPosition(boolean pan) {
		boolean isSatellite = mapView.isSatellite();
		int method = 0;
		if (isSatellite) {
			method = 0;
		} else {
			method = 1;
		}
		// When getTrack returns null for playStep, neither the avatar nor the map moves.
		Track track = trackOverlay.getTrack(playStep);
		if (track != null) {
			currentPoint = AMapLocationUtility.getGeoPoint(track, method);
			LayoutParams layoutparams = (LayoutParams) avatarLayout.getLayoutParams();
			layoutparams.point = currentPoint;
			mapView.updateViewLayout(avatarLayout, layoutparams);
			if (pan) {
				mapController.animateTo(currentPoint);
			}
		}
	}

	/**
	 * Shows playStep's photo, or else its notes, for delayMillis before the next step; a point
	 * with neither continues at once with playNext.
	 */
	private void showTrack(boolean zoom) {
		Logger.e("show track playStep = " + playStep);
		boolean executed = false;
		if (zoom) {
			mapController.setZoom(maxZoomLevel);
		}
		Track track = trackOverlay.getTrack(playStep);
		// Unless the last segment was stationary, the avatar is hidden while it goes back to
		// bottom alignment, and is shown again at the end of this method.
		if (!stationary) {
			avatarLayout.setVisibility(View.INVISIBLE);
			LayoutParams params = (LayoutParams) avatarLayout.getLayoutParams();
			params.alignment = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			mapView.updateViewLayout(avatarLayout, params);

			footnoteImage.setVisibility(View.INVISIBLE);
			mapView.postInvalidate();
		}

		// A photo takes precedence over notes; executed records that content was shown.
		if (track != null && !TextUtils.isEmpty(track.photo)) {
			photoView.setImageResource(R.drawable.photo_placeholder);
			photoView.setVisibility(View.VISIBLE);
			notesView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			executed = true;
			if(mode == 11){
				// In mode 11 the photo is a local file: the first occurrence of the trip's source
				// directory path is removed and the rest is appended to the trip's target
				// directory.
				final String photoPath = track.photo.replaceFirst(PathUtility.getSourceDirectory(track.tripId).getPath(), "");
				String url = PathUtility.getTargetDirectory(track.tripId).getPath()+photoPath;
				if(!TextUtils.isEmpty(url)){
					FrescoManager.fromFile(url).placeholder(R.drawable.ic_default_img).fetchBitmap(getApplicationContext(), new ImageResponseListener() {
						
						@Override
						public void onSuccess(Bitmap bmp) {
							if (bmp != null && !bmp.isRecycled()) {
								final Bitmap compressed = BitmapUtil.compress(bmp);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										photoView.setImageBitmap(compressed);
									}
								});
							}
							// The next step is scheduled after the image load succeeds or fails,
							// so playback waits for the image; the bitmap is set through the
							// handler so the view changes on its thread.
							scheduleNext(delayMillis);
						}

						@Override
						public void onFailure() {
							scheduleNext(delayMillis);
						}
					});
				}
				
			}else{
				if (!TextUtils.isEmpty(track.photo)) {
					FrescoManager.fromUrl(track.photo).placeholder(R.drawable.ic_default_img).fetchBitmap(getApplicationContext(), new ImageResponseListener() {
						
						@Override
						public void onSuccess(Bitmap bmp) {
							if (bmp != null && !bmp.isRecycled()) {
								final Bitmap compressed = BitmapUtil.compress(bmp);
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										photoView.setImageBitmap(compressed);
									}
								});
							}
							scheduleNext(delayMillis);
						}

						@Override
						public void onFailure() {
							scheduleNext(delayMillis);
						}
					});
				}
			}
		} 
		
		
		if (track != null && !executed && !TextUtils.isEmpty(track.notes)) {
			photoView.setVisibility(View.GONE);
			notesView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			notesView.setText(track.notes);
			scheduleNext(delayMillis);
			executed = true;
		}
		// With no photo or notes, playNext is called at once; if playback is paused it returns
		// after checking the last index.
		if (!executed) {
			contentLayout.setVisibility(View.GONE);
			
			playNext();
		} else {
			contentLayout.setVisibility(View.VISIBLE);
		}

		avatarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Clicking the content bubble stops playback, opens BrowseTripActivity for the track at
	 * playStep and logs an analytics event.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (playing) {
				playButton.setBackgroundResource(R.drawable.btn_play);
				playing = false;
				avatarLayout.clearAnimation();
			}
			
			Intent intent = new Intent();
			intent.setClass(activity, BrowseTripActivity.class);
			// The track id is passed as a long; playStep must name a track here.
			intent.putExtra("trackId", (long) trackOverlay.getTrack(playStep).id);
			intent.putExtra("tripId", tripId);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.nothing);
			TCAgent.onEvent(AMapPlayTripActivity.this, getString(R.string.talking_data_browse_trip), getString(R.string.talking_data_from_play));
		}
	};

	/**
	 * Runs after each finished animation; decodes the placeholder bitmap once on a background
	 * thread and then shows the reached point on the UI thread.
	 */
	private class TaskPalyEnd extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			if (placeholderBitmap == null) {
				// Default pic
				placeholderBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.photo_placeholder);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After the intro, playStep is still -1; it moves to 0 so showTrack shows the first
			// track with its trip-start text.
			if (playStep == noneIndex) {
				playStep++;
			}
			showTrack(true);
		}
	}

}
