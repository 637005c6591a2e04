/*
 * Creates or edits one trip entry, a Track that combines text, an optional photo, a map location,
 * an optional POI, a date and time and a privacy level. The "mode" extra selects one of three
 * flows: 0 is a text-only entry, 1 is a photo entry that opens the camera or loads an album image
 * itself, and 2 edits a stored track. A chosen photo goes through FilePhotoAsyncTask, which writes
 * a thumbnail and fills in the time and location from its EXIF data; live fixes arrive through
 * LocationReceivcer while the page is resumed. Submitting runs SumbitDataAsyncTask, which saves
 * through CurrentTripCenter and starts MakePhotoService for a new photo; for edit trips it also
 * uploads through NetTrackManager, and the results come back via eventListener and handler.
 * currentGeo (earth coordinates) and marsGeo (map coordinates) are the location pair that most of
 * these paths read and write.
 */
package com.oblarel.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oblarel.R;
import com.oblarel.bean.Category;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.datacenter.ImageStorage;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.http.FrescoManager;
import com.oblarel.location.LocationCenter;
import com.oblarel.map.OverlayMarkLocation;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.MakePhotoService;
import com.oblarel.statistic.ShareStatisitc;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.FileUtil;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.GoogleMapBaseActivity;
import com.oblarel.view.controller.SNSBind;
import com.oblarel.view.customview.PopDialog;
import com.oblarel.view.customview.ProgressDialog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Page state lives in fields shared by the UI thread, the two AsyncTasks, the delete thread and
 * the location receiver. Results from the delete thread and the network callback reach the views
 * only through handler messages.
 */
public class TripAddWayPointActivity extends GoogleMapBaseActivity {

	private LinearLayout locationLayout;
	TextView dateText;
	TextView timeText;
	TextView dateLabel;
	TextView timeLabel;
	ImageView markerIcon;
	private ImageView poiClearButton;
	private ImageView locationIcon;
	private ImageView privacyButton;
	ProgressDialog progressDialog;
	OverlayMarkLocation locationOverlay;
	OverlayMarkLocation poiOverlay;
	List<Overlay> overlays;
	PopDialog photoPopDialog;
	AlertDialog deletePhotoDialog;
	AlertDialog deleteDialog;
	RelativeLayout tipLayout;
	private TextView poiNameText;
	/**
	 * Local id of the track being edited, read from the "id" extra in edit mode; it is -1 when the
	 * extra is missing.
	 */
	private int trackId;
	Track track;
	/**
	 * Seeds the date and time fields: the track's stored time when editing, the current time
	 * otherwise. Submit parses the fields, not this value.
	 */
	private long timeMillis;
	/**
	 * EXIF data of the last processed photo as JSON text, or the stored value when editing. Submit
	 * copies it into track.exif.
	 */
	String exifJson;
	/**
	 * Zone used to format timeMillis and to parse the date and time fields for track lookups. It
	 * falls back to the device default when the track has none.
	 */
	String timeZoneId;
	/**
	 * Set to 1 after a take or pick request and to 0 after choosing to delete the photo. It
	 * selects the analytics event the submit task records. FilePhotoAsyncTask leaves the date and
	 * time fields alone when it is 2.
	 */
	int photoAction;
	/**
	 * Side of the square photo preview in pixels, converted from 100dp at startup.
	 */
	int imageSize;
	/**
	 * Taken from the "mode" extra: 0 is a text-only entry, 1 a photo entry, 2 an edit of a stored
	 * track.
	 */
	int mode;
	Uri photoUri;
	/**
	 * Trip id that names the thumbnail and photo directories; it is set in initViews.
	 */
	int tripId;
	private Bitmap locationBitmap;
	private Bitmap poiBitmap;
	CurrentTripCenter tripCenter;
	NetIdDBManager netIdDBManager;
	private LocationReceivcer locationReceiver;
	MapActivity activity;
	Trip trip;
	boolean isEditTrip;
	SNSBind snsBind;
	String tripName;
	/**
	 * privacy is the level the track is saved with; nextPrivacy is the level the privacy button
	 * moves to on its next press. The values 0, 1 and 2 go with the lock, share and only-me icons.
	 */
	int nextPrivacy;
	int privacy;
	/**
	 * Privacy of the owning trip. It comes first from the "trip_privacy" extra, is later refreshed
	 * from the trip, and limits which levels the button offers.
	 */
	private int tripPrivacy;
	NetPoi netPoi;
	AlertDialog removePoiDialog;
	LocationCenter locationCenter;
	private String bigPhotoUri;
	// current location in earth coordinates
	GeoPoint currentGeo;
	/**
	 * Chosen POI in map coordinates as delivered. poiEarthGeo is the same point converted to earth
	 * coordinates; a map tap passes it on when there is no current location.
	 */
	private GeoPoint poiGeo;
	GeoPoint poiEarthGeo;
	/**
	 * Output of LocationUtility.toMars, read as [0] longitude and [1] latitude when GeoPoints are
	 * built from it.
	 */
	private double[] marsCoords;
	// current location in map (mars) coordinates
	GeoPoint marsGeo;
	MapView mapView;
	MapController mapController;
	private ImageButton backButton;
	ImageButton submitButton;
	private TextView titleText;
	ImageView deleteButton;
	SimpleDraweeView photoView;
	EditText textEdit;
	private RelativeLayout textLayout;
	TextView contentText;
	private ImageView contentHintIcon;
	ProgressBar photoProgress;
	private RelativeLayout photoLayout;
	RelativeLayout locatingLayout;
	private RelativeLayout poiLayout;
	RelativeLayout noLocationLayout;
	private final int modePhoto = 1;
	private final int sourceAlbum = 1;
	private final int modeEdit = 2;
	String photoSuffix = ".jpg";
	/**
	 * Zoom used whenever the map centres on a known point; the world view uses 3 instead.
	 */
	private int zoomLevel = 16;
	/**
	 * -2 means no photo, -1 keeps the track's stored photo unchanged, 0 is a photo processed by
	 * FilePhotoAsyncTask, and 1 is a photo referenced by photoUri. Mode 1 first copies the
	 * "source" extra into this field. Submit asks MakePhotoService for a photo only when photoPath
	 * is set and this is not -1.
	 */
	int photoSource = -2;
	/**
	 * Target path of the full-size photo, pointed into the photo directory before that file
	 * exists; an empty string means no photo.
	 */
	String photoPath = "";
	/**
	 * Where the chosen image was read from; MakePhotoService later receives it as the source to
	 * build the photo from.
	 */
	String sourcePhotoPath = "";
	/**
	 * Name handed to the camera. It is kept between captures, so repeated takes target the same
	 * file, and it is cleared by the request 99 result.
	 */
	private String capturePhotoName = "";
	/**
	 * False while FilePhotoAsyncTask runs, so submit presses are ignored until the preview, time
	 * and location are settled. A failed decode leaves it false.
	 */
	boolean canSubmit = true;
	/**
	 * Set when the location screen reports no location. It stops live fixes from moving currentGeo
	 * and skips the missing-location prompt on submit.
	 */
	boolean isNoLocation = false;
	/**
	 * True once the location comes from the stored track or the location screen; live fixes then
	 * only move the marker.
	 */
	boolean isLocationSet = false;
	/**
	 * Only the first activity result can close the page on cancel; any other result clears this
	 * flag.
	 */
	private boolean isFirstResult = true;
	/**
	 * Whether live fixes also recentre the map. It is turned off for edits, album photos and
	 * manually chosen locations.
	 */
	boolean followLocation = true;
	/**
	 * Set for a shared trip (privacy 1); the privacy button then cycles between 1 and 2 only.
	 */
	boolean limitedPrivacy = false;
	/**
	 * True when mode 1 opened the camera or album by itself. A tap on the photo clears it, and
	 * while it holds, a cancelled request 99 closes the page.
	 */
	boolean isAutoStart = false;
	/**
	 * True for album photos. Their EXIF position is used instead of the live fix, and live fixes
	 * stop moving currentGeo.
	 */
	boolean isFromAlbum = false;

	/**
	 * Forwards each non-null loaded bitmap to the handler with arg1 101 and the request tag in
	 * arg2; null bitmaps and progress reports are dropped.
	 */
	private ImageStorage.LoadImageCallback loadImageCallback = new ImageStorage.LoadImageCallback() {

		@Override
		public void onImageLoaded(Bitmap bitmap, int tag) {
			if (bitmap != null) {
				Message message = new Message();
				message.arg1 = 101;
				message.arg2 = tag;
				message.obj = bitmap;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onProgress(int progress, int tag) {
		}
	};

	/**
	 * Runs on the main thread and turns background results into UI changes by arg1: -1 no server
	 * response, 20 remote delete, 21 local-only delete, 24 upload of a new track, 25 upload of an
	 * edit, 26 photo never became ready. arg2 is 1 on success. For 24 and 25, a failure carries
	 * the server's error text in obj.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			// A failed request re-enables submit so the user can retry.
			if (message.arg1 == -1) {
				dismissProgressDialog();
				submitButton.setEnabled(true);
				Utility.showToast(activity, R.string.trip_server_error);
			} else if (message.arg1 != 20 && message.arg1 != 21) {
				if (message.arg1 == 24) {
					dismissProgressDialog();
					// On success the local track id goes back to the caller and the page closes;
					// on failure the page stays open and shows the server message.
					if (message.arg2 == 1) {
						Intent intent = new Intent();
						intent.putExtra("track_id", (long) track.id);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						submitButton.setEnabled(true);
						Utility.showToastMessage(getApplicationContext(), (String) message.obj);
					}
				} else if (message.arg1 == 25) {
					dismissProgressDialog();
					if (message.arg2 == 1) {
						Intent intent = new Intent();
						intent.putExtra("track_id", (long) track.id);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						submitButton.setEnabled(true);
						Utility.showToastMessage(getApplicationContext(), (String) message.obj);
					}
				} else if (message.arg1 == 26) {
					submitButton.setEnabled(true);
					dismissProgressDialog();
					Utility.showToast(activity, R.string.trip_photo_not_ready);
				}
			} else {
				// Codes 20 and 21 both close the page with result code 20 on success; a failure
				// only re-enables the delete button.
				dismissProgressDialog();
				if (message.arg2 == 1) {
					Utility.showToast(getApplicationContext(), R.string.trip_place_deleted);
					Intent intent = new Intent();
					setResult(20, intent);
					finish();
				} else {
					Utility.showToast(getApplicationContext(), R.string.trip_delete_failed);
					deleteButton.setEnabled(true);
				}
			}
		}
	};

	/**
	 * Network callback that updates the local store first and then posts the outcome to handler,
	 * which does all the UI work. requestCode is matched against the codes this class passes to
	 * NetTrackManager: 20 delete, 24 add, 25 update.
	 */
	HttpTask.EventListener eventListener = new HttpTask.EventListener() {

		@Override
		public void onReturnValues(String values, int requestCode, int statusCode) {
			Logger.e("deleted onreturnValues :" + values);
			Message message = new Message();
			// A status of 0 is treated as no answer at all, whatever the request was.
			if (statusCode == 0) {
				message.arg1 = -1;
			} else if (requestCode == 20) {
				message.arg1 = 20;
				// The local track is removed only after the server confirms the delete.
				if (statusCode == 200) {
					tripCenter.deleteTrack(track);
					message.arg2 = 1;
				} else {
					message.arg2 = 0;
				}
			} else if (requestCode == 24) {
				message.arg1 = requestCode;
				if (statusCode == 200) {
					message.arg2 = 1;
					// The server id and added mileage are stored and the track is marked uploaded.
					// If the reply has no readable id, the local track is deleted, yet arg2 stays
					// 1 and the page still closes as a success. optDouble gives NaN when
					// mileage_added is absent.
					try {
						JSONObject object = new JSONObject(values);
						long netId = object.getLong("id");
						track.needUpload = false;
						track.netId = netId;
						track.mileage = object.optDouble("mileage_added");
						tripCenter.saveTrack(track);
					} catch (JSONException e) {
						tripCenter.deleteTrack(track);
					}
				} else {
					// A rejected add removes the local track that the submit task had already
					// inserted.
					tripCenter.deleteTrack(track);
					message.arg2 = 0;
					message.obj = Utility.parseErrorMessage(values);
				}
			} else if (requestCode == 25) {
				message.arg1 = requestCode;
				// A failed update leaves the local track with needUpload still true, as submit saved
				// it.
				if (statusCode == 200) {
					message.arg2 = 1;
					track.needUpload = false;
					tripCenter.saveTrack(track);
				} else {
					message.arg2 = 0;
					message.obj = Utility.parseErrorMessage(values);
				}
			}
			handler.sendMessage(message);
		}

		@Override
		public void onStart(int requestCode) {
		}

		@Override
		public void onReturnBytes(byte[] bytes, int requestCode, int statusCode) {
		}
	};

	/**
	 * Reads the extras first, because initViews reads isEditTrip and tripPrivacy, then sets the
	 * page up for the mode. Edit mode restores every field from the stored track; the other modes
	 * start from the current time and the last known fix. Mode 1 ends by launching the camera or
	 * loading the album uri it was given.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_add_way_point_activity);
		Intent intent = getIntent();
		isEditTrip = intent.getBooleanExtra("isEditTrip", false);
		tripName = intent.getStringExtra("trip_name");
		tripPrivacy = intent.getIntExtra("trip_privacy", 0);
		initViews();
		initListeners();
		imageSize = Utility.dipToPx(getApplicationContext(), 100.0F);
		mode = getMode();
		// For a text-only entry, the photo area and the text-note row are replaced by the inline
		// edit field.
		if (mode == 0) {
			photoLayout.setVisibility(View.GONE);
			textEdit.setVisibility(View.VISIBLE);
			textLayout.setVisibility(View.GONE);
			titleText.setText(R.string.trip_data_title);
			textEdit.setHint(R.string.trip_data_title);
			getWindow().setSoftInputMode(37);
			initPrivacy();
		}
		if (mode == 2) {
			followLocation = false;
			deleteButton.setVisibility(View.VISIBLE);
			titleText.setText(R.string.trip_edit_way_point_title);
			trackId = intent.getIntExtra("id", -1);
			Logger.e("track id = " + trackId);
			track = tripCenter.getTrack(trackId);
			if (track != null) {
				// Tracks of an edit trip show the photo from its URL; local trips build the file
				// path from the stored photo name and trip.id, which initViews has already loaded.
				if (!track.photo.isEmpty()) {
					if (isEditTrip && track.sourceType == 3) {
						bigPhotoUri = intent.getStringExtra("bigPhotoUri");
						FrescoManager.fromUrl(track.photo).resize(imageSize, imageSize).setAutoRotate(true)
								.into(photoView);
					} else if (isEditTrip) {
						FrescoManager.fromUrl(track.photo).resize(imageSize, imageSize).setAutoRotate(true)
								.into(photoView);
					} else {
						FrescoManager.fromFile(ImageUtility.getLocalPath(track.photo, trip.id))
								.resize(imageSize, imageSize).setAutoRotate(true).into(photoView);
					}
				}
				// photoSource -1 marks the stored photo as unchanged, so submit does not
				// regenerate it.
				photoPath = track.photo;
				photoSource = -1;
				if (!track.text.isEmpty()) {
					contentText.setText(track.text);
					contentHintIcon.setVisibility(View.GONE);
				}
				if (isEditTrip) {
					trip = tripCenter.getEditTrip();
				} else {
					trip = tripCenter.getCurrentTrip();
					tripPrivacy = trip.privacy;
				}
				snsBind.setPrivacy(tripPrivacy == 2);
				// For an open trip (0), the button shows the track's own level and nextPrivacy
				// becomes the step after it. Example: a track at 1 shows the share icon with
				// nextPrivacy 2. A track at 0 leaves both at 0, which the button handler treats as
				// the start of its cycle.
				if (tripPrivacy == 0) {
					nextPrivacy = track.privacy;
					privacy = track.privacy;
					if (nextPrivacy == 1) {
						privacyButton.setImageResource(R.drawable.trip_privacy_share);
						nextPrivacy = 2;
					} else if (nextPrivacy == 2) {
						privacyButton.setImageResource(R.drawable.trip_privacy_only_me);
						nextPrivacy = 0;
					}
				} else if (tripPrivacy == 1) {
					privacyButton.setImageResource(R.drawable.trip_privacy_share);
					if (track.privacy == 1) {
						limitedPrivacy = true;
						nextPrivacy = 2;
						privacy = 1;
					} else if (track.privacy == 2) {
						privacyButton.setImageResource(R.drawable.trip_privacy_only_me);
						nextPrivacy = 1;
						privacy = 2;
					}
				} else if (tripPrivacy == 2) {
					nextPrivacy = 0;
					privacy = 2;
					privacyButton.setEnabled(false);
					privacyButton.setImageResource(R.drawable.trip_privacy_public);
				}
				snsBind.setSinaBind(track.isSinaBind());
				snsBind.setTencentBind(track.isTencentBind());
				Logger.e("track = " + track);
				Logger.e("track earthLatitude = " + track.earthLatitude);
				Logger.e("track earthLongitude = " + track.earthLongitude);
				timeMillis = track.dateTime;
				timeZoneId = track.timeZone;
				// 2000.0 in the stored coordinates means the track was saved without a location.
				if (track.earthLatitude != 2000.0 && track.earthLongitude != 2000.0) {
					currentGeo = new GeoPoint((int) (track.earthLatitude * 1E06), (int) (track.earthLongitude * 1E06));
					marsGeo = new GeoPoint((int) (track.marsLatitude * 1E06), (int) (track.marsLongitude * 1E06));
					isLocationSet = true;
					changeMapViewToNotLocation(false);
				}
				// A linked POI takes over the map: its icon is drawn at the track's location, or
				// at the POI itself when the track has none.
				if (track.poiId > 0L) {
					netPoi = track.netPoi;
					findViewById(R.id.trip_choose_poi).setVisibility(View.GONE);
					poiNameText.setText(track.netPoi.name);
					currentPoiCategory(track.netPoi);
				} else if (currentGeo == null) {
					changeMapViewToNotLocation(true);
				}
				exifJson = track.exif;
			}
		} else {
			// New entries start at the current time and the location center's last fix.
			timeMillis = System.currentTimeMillis();
			updateLocation();
		}
		// Falls back to the device zone when the track stored none, so formatting here and parsing
		// later use the same zone.
		if (timeZoneId == null || timeZoneId.isEmpty()) {
			timeZoneId = TimeZone.getDefault().getID();
		}
		// The formatted text is split at the space into the date and time fields; submit later
		// joins them and parses them back with the same pattern.
		String[] dateAndTime = Utility.formatTime(timeMillis, timeZoneId, "yyyy.MM.dd HH:mm").split(" ");
		dateText.setText(dateAndTime[0]);
		timeText.setText(dateAndTime[1]);
		centerMap();
		// Photo mode: source 0 opens the camera (request 10), and source 1 processes the album uri
		// from the extras at once. Privacy is then reset from the current trip.
		if (mode == 1) {
			isAutoStart = true;
			photoSource = getIntent().getIntExtra("source", 0);
			if (photoSource == 0) {
				takePhoto();
				photoAction = 1;
			}
			if (photoSource == 1) {
				followLocation = false;
				isFromAlbum = true;
				loadPhoto((Uri) intent.getParcelableExtra("uri"));
				photoAction = 1;
			}
			initPrivacy();
		}
	}

	/**
	 * Reloads the owning trip's privacy from the trip center, replacing the value from the extras;
	 * a missing trip counts as 0. It then sets privacy, nextPrivacy and the button to the starting
	 * state for that level. For 0 only the values change, and the lock icon set in initViews
	 * stays.
	 */
	private void initPrivacy() {
		if (isEditTrip) {
			Trip currentTrip = tripCenter.getEditTrip();
			if (currentTrip != null) {
				tripPrivacy = currentTrip.privacy;
			} else {
				tripPrivacy = 0;
			}
		} else {
			Trip currentTrip = tripCenter.getCurrentTrip();
			if (currentTrip != null) {
				tripPrivacy = currentTrip.privacy;
			} else {
				tripPrivacy = 0;
			}
		}
		if (tripPrivacy == 0) {
			nextPrivacy = 1;
			privacy = 0;
		} else if (tripPrivacy == 1) {
			privacyButton.setImageResource(R.drawable.trip_privacy_share);
			limitedPrivacy = true;
			nextPrivacy = 2;
			privacy = 1;
		} else if (tripPrivacy == 2) {
			nextPrivacy = 0;
			privacy = 2;
			privacyButton.setEnabled(false);
			privacyButton.setImageResource(R.drawable.trip_privacy_public);
		}
		snsBind.setPrivacy(tripPrivacy == 2);
	}

	/**
	 * Location updates are taken only while the page is in the foreground. The receiver is
	 * registered before the location center starts, and onPause undoes both.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (locationReceiver == null) {
			locationReceiver = new LocationReceivcer();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_location_change");
		registerReceiver(locationReceiver, filter);
		locationCenter.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationCenter.stop();
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
		}
		mapView.destroyDrawingCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every result goes first to snsBind, then by request code: 10 camera, 11 location screen, 12
	 * album, 40 POI choice, 50 trip setup, 99 reprocessing of the captured file, 100 text entry.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		snsBind.onActivityResult(requestCode, resultCode, data);
		// cancelling the first photo request of a photo note closes the page
		if (resultCode == RESULT_CANCELED && (requestCode == 10 || requestCode == 12) && mode == 1 && isFirstResult) {
			finish();
		} else {
			isFirstResult = false;
			switch (requestCode) {
			// The camera wrote to the uri built from capturePhotoName, so the photo is loaded from
			// there.
			case 10:
				if (RESULT_OK == resultCode) {
					if (capturePhotoName != null && !capturePhotoName.isEmpty()) {
						loadPhoto(getPhotoUri(capturePhotoName));
						break;
					}
					Utility.showToast(activity, R.string.trip_no_location_found);
				}
				break;
			// Location screen results: 1 carries a chosen earth position, which is converted to
			// map coordinates and fixed. 3 switches to no location; 4 does the same and also drops
			// the POI.
			case 11:
				if (resultCode == 1) {
					followLocation = false;
					isLocationSet = true;
					currentGeo = LocationUtility.getGeoPoint(data);
					this.marsCoords = LocationUtility.toMars(currentGeo.getLongitudeE6() / 1E06,
							currentGeo.getLatitudeE6() / 1E06, this);
					marsGeo = new GeoPoint((int) (this.marsCoords[1] * 1E06), (int) (this.marsCoords[0] * 1E06));
					centerMap();
					changeMapViewToNotLocation(false);
					break;
				}
				if (resultCode == 3) {
					currentGeo = null;
					noLocationLayout.setVisibility(View.VISIBLE);
					markerIcon.setVisibility(View.GONE);
					locatingLayout.setVisibility(View.GONE);
					isNoLocation = true;
					followLocation = false;
					// World view: zoom 3 on a fixed point, with every overlay removed, the live
					// marker included.
					mapController.setZoom(3);
					mapController.animateTo(LocationUtility.toGeoPoint(36.031332, 103.798828));
					overlays.clear();
					break;
				}
				if (resultCode == 4) {
					currentGeo = null;
					noLocationLayout.setVisibility(View.VISIBLE);
					markerIcon.setVisibility(View.GONE);
					locatingLayout.setVisibility(View.GONE);
					isNoLocation = true;
					followLocation = false;
					mapController.setZoom(3);
					mapController.animateTo(LocationUtility.toGeoPoint(36.031332, 103.798828));
					netPoi = null;
					findViewById(R.id.trip_choose_poi).setVisibility(View.VISIBLE);
					// In edit mode the stored POI link is cleared as well, so submit does not keep
					// it.
					if (mode == 2) {
						track.poiId = 0L;
					}
					overlays.clear();
				}
				break;
			case 12:
				if (RESULT_OK == resultCode) {
					loadPhoto(data.getData());
				}
				break;
			case 40:
				// The chosen POI's icon replaces the centre marker, and the choose prompt is
				// hidden.
				if (RESULT_OK == resultCode) {
					netPoi = (NetPoi) data.getParcelableExtra("net_poi");
					currentPoiCategory(netPoi);
					Logger.e("writeToParcel NetPoi: " + netPoi.toString());
					findViewById(R.id.trip_choose_poi).setVisibility(View.GONE);
					poiNameText.setText(netPoi.name);
				}
				break;
			// Submitting resumes only when trip setup returns OK with "trip_state" true.
			case 50:
				Utility.hideInput(activity);
				submitButton.setEnabled(true);
				if (RESULT_OK == resultCode && data.getBooleanExtra("trip_state", false)) {
					new SumbitDataAsyncTask().execute();
				}
				break;
			case 99:
				Logger.d("debug", "codeAviary resultCode = " + resultCode);
				// On success, the capture name becomes the source and FilePhotoAsyncTask runs with
				// no argument, so it resolves the path through getPhotoUri. A cancel closes a page
				// that started the flow itself; otherwise it only forgets the capture name.
				if (resultCode == RESULT_OK) {
					if (capturePhotoName != null && !capturePhotoName.isEmpty()) {
						sourcePhotoPath = capturePhotoName;
						capturePhotoName = null;
					}
					new FilePhotoAsyncTask().execute();
					break;
				}
				if (isAutoStart) {
					finish();
					break;
				}
				capturePhotoName = null;
				break;
			case 100:
				// An empty returned text brings the hint icon back.
				if (resultCode == RESULT_OK) {
					String message = data.getStringExtra("message");
					contentText.setText(message);
					if (message.isEmpty()) {
						contentHintIcon.setVisibility(View.VISIBLE);
						break;
					}
					contentHintIcon.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Restores the location after the photo is deleted. New entries go back to the live fix; edits
	 * go back to the stored track position or the no-location view.
	 */
	final void resetLocation() {
		if (mode != 2) {
			updateLocation();
		} else if (track.earthLatitude == 2000.0 && track.earthLongitude == 2000.0) {
			changeMapViewToNotLocation(true);
		} else {
			currentGeo = new GeoPoint((int) (track.earthLatitude * 1E06), (int) (track.earthLongitude * 1E06));
			marsGeo = new GeoPoint((int) (track.marsLatitude * 1E06), (int) (track.marsLongitude * 1E06));
			changeMapViewToNotLocation(false);
		}
	}

	/**
	 * Binds the views, obtains the shared LocationCenter and CurrentTripCenter, adds the
	 * live-location overlay and sets the privacy starting state. Edit trips use tripPrivacy from
	 * the extras; other entries use the current trip. It must run after isEditTrip and tripPrivacy
	 * have been read.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.trip_screen_title);
		titleText.setText(R.string.trip_add_way_point_title);
		mapView = (MapView) findViewById(R.id.trip_map);
		mapController = mapView.getController();
		backButton = (ImageButton) findViewById(R.id.trip_back);
		submitButton = (ImageButton) findViewById(R.id.trip_submit);
		submitButton.setVisibility(View.VISIBLE);
		photoView = (SimpleDraweeView) findViewById(R.id.trip_photo);
		textEdit = (EditText) findViewById(R.id.trip_text_edit);
		contentText = (TextView) findViewById(R.id.trip_prompt_text);
		contentHintIcon = (ImageView) findViewById(R.id.trip_text_hint_icon);
		textLayout = (RelativeLayout) findViewById(R.id.trip_text_layout);
		markerIcon = (ImageView) findViewById(R.id.trip_marker_icon);
		locationIcon = (ImageView) findViewById(R.id.trip_location_icon);
		privacyButton = (ImageView) findViewById(R.id.trip_privacy);
		poiClearButton = (ImageView) findViewById(R.id.trip_poi_clear);
		deleteButton = (ImageView) findViewById(R.id.trip_delete);
		locatingLayout = (RelativeLayout) findViewById(R.id.trip_locating_layout);
		noLocationLayout = (RelativeLayout) findViewById(R.id.trip_no_location_layout);
		locationLayout = (LinearLayout) findViewById(R.id.trip_location_layout);
		dateText = (TextView) findViewById(R.id.trip_date);
		timeText = (TextView) findViewById(R.id.trip_time);
		dateLabel = (TextView) findViewById(R.id.trip_date_label);
		timeLabel = (TextView) findViewById(R.id.trip_time_label);
		photoProgress = (ProgressBar) findViewById(R.id.trip_photo_progress);
		photoLayout = (RelativeLayout) findViewById(R.id.trip_photo_layout);
		poiLayout = (RelativeLayout) findViewById(R.id.trip_poi_layout);
		poiNameText = (TextView) findViewById(R.id.trip_poi_name);
		tipLayout = (RelativeLayout) findViewById(R.id.trip_tip_layout);
		locationCenter = LocationCenter.getInstance(getApplicationContext());
		overlays = mapView.getOverlays();
		progressDialog = new ProgressDialog(this);
		tripCenter = CurrentTripCenter.getInstance(getApplicationContext());
		locationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trip_location_marker);
		locationOverlay = new OverlayMarkLocation(locationBitmap);
		locationOverlay.setOffset(0.5F, -0.5F);
		overlays.add(locationOverlay);
		netIdDBManager = new NetIdDBManager(this);
		snsBind = new SNSBind(this, false);
		if (isEditTrip) {
			trip = tripCenter.getEditTrip();
		} else {
			trip = tripCenter.getCurrentTrip();
		}
		if (isEditTrip) {
			snsBind.setPrivacy(tripPrivacy == 2);
			if (tripPrivacy == 0) {
				privacyButton.setImageResource(R.drawable.trip_privacy_lock);
				privacyButton.setSelected(true);
				nextPrivacy = 1;
				privacy = 0;
			} else if (tripPrivacy == 1) {
				privacyButton.setImageResource(R.drawable.trip_privacy_share);
				nextPrivacy = 2;
				privacy = 1;
				limitedPrivacy = true;
			} else if (tripPrivacy == 2) {
				privacyButton.setImageResource(R.drawable.trip_privacy_only_me);
				privacyButton.setEnabled(false);
				privacyButton.setImageResource(R.drawable.trip_privacy_public);
				nextPrivacy = 0;
				privacy = 2;
			}
		} else if (trip != null) {
			tripId = trip.id;
			snsBind.setPrivacy(trip.privacy == 2);
			if (trip.privacy == 0) {
				privacyButton.setImageResource(R.drawable.trip_privacy_lock);
				nextPrivacy = 1;
				privacy = 0;
			} else if (trip.privacy == 1) {
				privacyButton.setImageResource(R.drawable.trip_privacy_share);
				nextPrivacy = 2;
				privacy = 1;
				limitedPrivacy = true;
			} else if (trip.privacy == 2) {
				privacyButton.setImageResource(R.drawable.trip_privacy_only_me);
				privacyButton.setEnabled(false);
				privacyButton.setImageResource(R.drawable.trip_privacy_public);
				nextPrivacy = 0;
				privacy = 2;
			}
			snsBind.setSinaBind(trip.sinaBind);
			snsBind.setTencentBind(trip.tencentBind);
		} else {
			// Without a current trip, the id is one past the value stored under "trip_id"; it
			// serves only to name the photo directories.
			tripId = getSharedPreferences("application", Context.MODE_PRIVATE).getInt("trip_id", 0) + 1;
			privacyButton.setImageResource(R.drawable.trip_privacy_lock);
			nextPrivacy = 1;
			privacy = 0;
		}
		// Listeners and tasks use activity as their Context, so it has to be set before any of
		// them run.
		activity = this;
	}

	/**
	 * Shows a POI on the map: it hides the centre marker, rebuilds the POI overlay with the
	 * category icon, and centres on the current location or, without one, on the POI. Callers set
	 * netPoi before calling, because the no-location check reads netPoi rather than poi.
	 */
	public void currentPoiCategory(NetPoi poi) {
		markerIcon.setVisibility(View.GONE);
		// A category without an icon keeps the previous poiBitmap; with no bitmap at all, no POI
		// overlay is drawn.
		if (Category.getPoiIcons().containsKey(poi.category)) {
			poiBitmap = BitmapFactory.decodeResource(getResources(),
					Category.getPoiIcons().get(Integer.valueOf(poi.category)).intValue());
		}
		if (poiOverlay != null) {
			overlays.remove(poiOverlay);
		}
		if (poiBitmap != null) {
			poiOverlay = new OverlayMarkLocation(poiBitmap);
			poiOverlay.setOffset(0.4F, 0.0F);
		}
		// toEarth takes longitude first and returns [0] longitude and [1] latitude, which is how
		// poiEarthGeo is built.
		double[] earthCoords = LocationUtility.toEarth(poi.lng, poi.lat, this);
		poiGeo = LocationUtility.toGeoPoint(poi.lat, poi.lng);
		poiEarthGeo = LocationUtility.toGeoPoint(earthCoords[1], earthCoords[0]);
		if (currentGeo == null) {
			// A POI at 0,0 is treated as having no position.
			if (netPoi.lat != 0.0 && netPoi.lng != 0.0) {
				noLocationLayout.setVisibility(View.GONE);
				if (poiOverlay != null) {
					poiOverlay.setCoordinates(poi.lat, poi.lng, earthCoords[1], earthCoords[0]);
				}
				mapController.setCenter(poiGeo);
				mapController.setZoom(zoomLevel);
			} else {
				noLocationLayout.setVisibility(View.VISIBLE);
				mapController.setZoom(3);
				mapController.animateTo(LocationUtility.toGeoPoint(36.031332, 103.798828));
			}
		} else {
			noLocationLayout.setVisibility(View.GONE);
			// With a current location, the POI icon is drawn there and not at the POI's own
			// coordinates.
			if (poiOverlay != null) {
				poiOverlay.setCoordinates(marsGeo.getLatitudeE6() / 1E06, marsGeo.getLongitudeE6() / 1E06, currentGeo.getLatitudeE6() / 1E06, currentGeo.getLongitudeE6() / 1E06);
			}
			mapController.setCenter(marsGeo);
			mapController.setZoom(zoomLevel);
		}
		if (poiOverlay != null) {
			overlays.add(poiOverlay);
		}
		mapView.invalidate();
	}

	private void initListeners() {
		// A tap shorter than 200 ms opens the location screen (request 11) with the chosen POI and
		// the current location, or the POI's earth position when there is no location. Returning
		// true consumes every touch, so the map view gets no drag or zoom gestures.
		mapView.setOnTouchListener(new View.OnTouchListener() {
			private long downTime;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				Logger.e("action is " + action);
				if (action == MotionEvent.ACTION_DOWN) {
					downTime = System.currentTimeMillis();
					Logger.e("action_down");
				}
				if (action == MotionEvent.ACTION_UP) {
					Logger.e("action_up " + (System.currentTimeMillis() - downTime));
					// a short tap opens the location check page
					if (System.currentTimeMillis() - downTime < 200L) {
						Intent intent;
						if (currentGeo == null) {
							intent = LocationUtility.createIntent(poiEarthGeo);
						} else {
							intent = LocationUtility.createIntent(currentGeo);
						}
						intent.putExtra("poi", netPoi);
						intent.setClass(getApplicationContext(), VerifyLocationActivity.class);
						startActivityForResult(intent, 11);
					}
				}
				return true;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activity.finish();
				TCAgent.onEvent(activity, getString(R.string.tc_trip_way_point), getString(R.string.tc_trip_way_point_save));
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Presses are ignored while a photo is processed. Text mode needs a title; the
				// other modes need text or a photo.
				if (canSubmit) {
					if (mode == 0) {
						if (textEdit.getText().toString().trim().isEmpty()) {
							Utility.showToast(getApplicationContext(), R.string.trip_name_needed);
							return;
						}
					} else if (contentText.getText().toString().trim().isEmpty() && photoPath.isEmpty()) {
						Utility.showToast(getApplicationContext(), R.string.trip_text_or_photo_needed);
						return;
					}
					Utility.hideInput(activity);
					submitButton.setEnabled(false);
					// A new entry with no location, not from the album and not marked as having
					// none, asks whether to wait for a fix. "Save anyway" checks for a current
					// trip again at click time, so a fix that arrived meanwhile becomes the draft
					// trip's start point.
					if (currentGeo == null && mode != 2 && !isFromAlbum && !isNoLocation) {
						AlertDialog dialog = new OblaRelAlertDialog(activity);
						dialog.setTitle(R.string.trip_dialog_title);
						dialog.setIcon(0);
						dialog.setMessage(getString(R.string.trip_no_location_message));
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.trip_wait_for_location), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.cancel();
								submitButton.setEnabled(true);
							}
						});
						dialog.setCancelable(false);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.trip_save_anyway), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								if (isEditTrip) {
									trip = tripCenter.getEditTrip();
								} else {
									trip = tripCenter.getCurrentTrip();
								}
								if (trip != null) {
									new SumbitDataAsyncTask().execute();
								} else {
									Trip newTrip = new Trip();
									newTrip.name = tripName;
									if (currentGeo != null) {
										double latitude = currentGeo.getLatitudeE6() / 1E06;
										double longitude = currentGeo.getLongitudeE6() / 1E06;
										newTrip.startLatitude = latitude;
										newTrip.startLongitude = longitude;
										if (marsGeo != null) {
											newTrip.startMarsLatitude = marsGeo.getLatitudeE6() / 1E06;
											newTrip.startMarsLongitude = marsGeo.getLongitudeE6() / 1E06;
										} else {
											newTrip.startMarsLatitude = latitude;
											newTrip.startMarsLongitude = longitude;
										}
									} else {
										newTrip.startLatitude = 2000.0;
										newTrip.startLongitude = 2000.0;
										newTrip.startMarsLatitude = 2000.0;
										newTrip.startMarsLongitude = 2000.0;
									}
									Intent intent = new Intent(activity, TripSettingDialogActivity.class);
									intent.putExtra("current_trip", newTrip);
									activity.startActivityForResult(intent, 50);
								}
							}
						});
						if (!dialog.isShowing()) {
							dialog.show();
						}
					} else {
						submit();
					}
				}
			}
		});
		// Builds the take/pick menu once and shows the delete item only while a photo is set.
		// Deleting returns photoPath and photoSource to the no-photo state and restores the
		// location, since a photo may have replaced it.
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isAutoStart = false;
				if (photoPopDialog == null) {
					String[] items = {getString(R.string.trip_take_photo), getString(R.string.trip_pick_photo)};
					photoPopDialog = new PopDialog(activity, null, items);
					photoPopDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
							String tag = (String) itemView.getTag();
							Logger.d("debug", "ivPhotot tag = " + tag);
							String takePhotoItem = getString(R.string.trip_take_photo);
							String pickPhotoItem = getString(R.string.trip_pick_photo);
							String deletePhotoItem = getString(R.string.trip_delete_photo);
							if (takePhotoItem.equals(tag)) {
								takePhoto();
								photoAction = 1;
							} else if (pickPhotoItem.equals(tag)) {
								pickPhoto();
								photoAction = 1;
							} else if (deletePhotoItem.equals(tag)) {
								photoAction = 0;
								if (deletePhotoDialog == null) {
									deletePhotoDialog = new OblaRelAlertDialog(activity);
									deletePhotoDialog.setMessage(getString(R.string.trip_delete_photo_message));
									deletePhotoDialog.setTitle(getString(R.string.trip_dialog_title));
									deletePhotoDialog.setIcon(0);
									deletePhotoDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.trip_dialog_cancel),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													deletePhotoDialog.dismiss();
												}
											});
									deletePhotoDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialogInterface, int which) {
													photoPath = "";
													photoSource = -2;
													FrescoManager.fromResource(R.drawable.trip_photo_default).resize(imageSize, imageSize)
															.into(photoView);
													resetLocation();
													centerMap();
													isFromAlbum = false;
												}
											});
								}
								if (!deletePhotoDialog.isShowing()) {
									deletePhotoDialog.show();
								}
							}
							photoPopDialog.dismiss();
						}
					});
				}
				String deleteItem = getString(R.string.trip_delete_photo);
				if (photoPath != null && !photoPath.equals("")) {
					if (photoPopDialog.indexOf(deleteItem) == -1) {
						photoPopDialog.addItem(getString(R.string.trip_delete_photo));
					}
				} else {
					photoPopDialog.removeItem(deleteItem);
				}
				photoPopDialog.show();
			}
		});
		// The server id is resolved on a worker thread after confirmation, because it may read the
		// database.
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Logger.e("click del track!!");
				if (deleteDialog == null) {
					deleteDialog = new OblaRelAlertDialog(activity);
					deleteDialog.setMessage(getString(R.string.trip_delete_place_message));
					deleteDialog.setTitle(getString(R.string.trip_dialog_title));
					deleteDialog.setIcon(0);
					deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.trip_dialog_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							deleteDialog.dismiss();
						}
					});
					deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							if (!progressDialog.isShowing()) {
								progressDialog.show();
								new Thread(new Runnable() {

									@Override
									public void run() {
										long netId = track.netId;
										// For local trips, a track without a net id has it looked
										// up by track id with kind 1; the trip's own id below uses
										// kind 0.
										if (!isEditTrip && netId == 0L) {
											netId = netIdDBManager.getNetId(track.id, 1);
										}
										Logger.e("get net id = " + netId);
										if (netId == -1L) {
											// never uploaded: delete only the local track
											Message message = new Message();
											message.arg1 = 21;
											if (tripCenter.deleteTrack(track)) {
												message.arg2 = 1;
											} else {
												message.arg2 = 0;
											}
											handler.sendMessage(message);
										} else {
											Logger.e("delete track netId" + netId);
											// A known server id is deleted remotely first;
											// eventListener removes the local copy only after a
											// 200 reply.
											NetTrackManager manager = new NetTrackManager(getApplicationContext());
											long tripNetId = isEditTrip ? trip.netId
													: netIdDBManager.getNetId(track.tripId, 0);
											track.netId = netId;
											track.tripNetId = tripNetId;
											manager.deleteTrack(track, 20, eventListener);
										}
									}
								}).start();
							}
						}
					});
				}
				if (!deleteDialog.isShowing()) {
					deleteDialog.show();
					Logger.e("show dialog");
				}
			}
		});
		dateText.setOnClickListener(new View.OnClickListener() {
			DatePickerDialog datePickerDialog;

			@Override
			public void onClick(View view) {
				// The field is disabled while the picker opens, to block a second tap. The picker
				// is created once, seeded from the date text at the first press.
				view.setEnabled(false);
				String[] date = dateText.getText().toString().split("\\.");
				if (datePickerDialog == null) {
					datePickerDialog = new DatePickerDialog(TripAddWayPointActivity.this, R.style.TripPickerDialog,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
									// DatePicker months count from 0, so index 2 becomes month 3,
									// written "03". Days are padded the same way, matching the
									// yyyy.MM.dd pattern that submit parses.
									int month = monthOfYear + 1;
									String monthText = month < 10 ? "0" + month : "" + month;
									String dayText = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
									dateText.setText(year + "." + monthText + "." + dayText);
								}
							}, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
				}
				if (!datePickerDialog.isShowing()) {
					datePickerDialog.show();
				}
				view.setEnabled(true);
			}
		});
		timeText.setOnClickListener(new View.OnClickListener() {
			TimePickerDialog timePickerDialog;

			@Override
			public void onClick(View view) {
				// Seeded from the HH:mm text. Results are zero-padded, so hour 9 and minute 5
				// become "09:05".
				String[] time = timeText.getText().toString().split(":");
				if (timePickerDialog == null) {
					timePickerDialog = new TimePickerDialog(TripAddWayPointActivity.this, R.style.TripPickerDialog,
							new TimePickerDialog.OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
									String hourText = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
									String minuteText = minute < 10 ? "0" + minute : "" + minute;
									timeText.setText(hourText + ":" + minuteText);
								}
							}, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);
				}
				if (!timePickerDialog.isShowing()) {
					timePickerDialog.show();
				}
			}
		});
		textLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The text is edited on a separate screen, and request 100 brings it back.
				Intent intent = new Intent(activity, TextEnterActivity.class);
				intent.putExtra("title", getString(R.string.trip_text_title));
				intent.putExtra("initialValue", contentText.getText().toString());
				intent.putExtra("wayPoint", 1);
				startActivityForResult(intent, 100);
			}
		});
		privacyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Moves privacy to nextPrivacy and picks the level after it. An open trip cycles
				// 0, 1, 2 and back to 0; a shared trip (limitedPrivacy) cycles between 1 and 2.
				// This first branch covers privacy 0 with nextPrivacy 0, as left by an edited
				// track stored at 0. Choosing 2 also clears the setSinaBind flag.
				if (nextPrivacy == 0 && privacy == 0) {
					((ImageView) view).setImageResource(R.drawable.trip_privacy_share);
					nextPrivacy = 2;
					privacy = 1;
					snsBind.setPrivacy(false);
				} else {
					if (nextPrivacy == 0) {
						((ImageView) view).setImageResource(R.drawable.trip_privacy_lock);
						nextPrivacy = 1;
						privacy = 0;
					} else if (nextPrivacy == 1) {
						((ImageView) view).setImageResource(R.drawable.trip_privacy_share);
						nextPrivacy = 2;
						privacy = 1;
					} else if (nextPrivacy == 2) {
						((ImageView) view).setImageResource(R.drawable.trip_privacy_only_me);
						if (limitedPrivacy) {
							nextPrivacy = 1;
						} else {
							nextPrivacy = 0;
						}
						privacy = 2;
						snsBind.setSinaBind(false);
					}
					// snsBind receives true exactly when the new privacy is 2.
					snsBind.setPrivacy(privacy == 2);
				}
			}
		});
		poiClearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showRemovePoiDialog();
			}
		});
		poiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				choosePoi();
			}
		});
		locationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the location screen in mode 12. With a current trip, it starts from the
				// track recorded at the displayed date and time, if there is one.
				Intent intent = new Intent();
				if (tripCenter.getCurrentTrip() != null) {
					long time = Utility.parseTime(dateText.getText().toString() + " " + timeText.getText().toString(),
							timeZoneId, "yyyy.MM.dd HH:mm");
					Track timeTrack = tripCenter.getTrackByTime(time);
					if (timeTrack != null) {
						intent = LocationUtility.createIntent(LocationUtility.trackToGeoPoint(timeTrack, 0));
					}
				}
				intent.putExtra("mode", 12);
				intent.setClass(activity, VerifyLocationActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		tipLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				tipLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the confirmation dialog once and refreshes its message with the POI's category name
	 * on each call; nothing is shown when the category is unknown. Confirming drops the POI,
	 * clears track.poiId when editing, and brings back either the centre marker or the no-location
	 * panel.
	 */
	final void showRemovePoiDialog() {
		if (removePoiDialog == null) {
			removePoiDialog = new OblaRelAlertDialog(activity);
			removePoiDialog.setTitle(R.string.trip_dialog_title);
			removePoiDialog.setIcon(0);
			removePoiDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.trip_dialog_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					removePoiDialog.dismiss();
				}
			});
			removePoiDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.trip_dialog_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (currentGeo != null) {
						markerIcon.setVisibility(View.VISIBLE);
					} else {
						markerIcon.setVisibility(View.GONE);
						noLocationLayout.setVisibility(View.VISIBLE);
					}
					netPoi = null;
					findViewById(R.id.trip_choose_poi).setVisibility(View.VISIBLE);
					if (mode == 2) {
						track.poiId = 0L;
					}
					if (poiOverlay != null) {
						overlays.remove(poiOverlay);
						mapView.invalidate();
						poiOverlay = null;
					}
				}
			});
		}
		String categoryName = getCategoryName(netPoi);
		removePoiDialog.setMessage(getString(R.string.trip_remove_poi_message, new Object[]{categoryName}));
		if (!removePoiDialog.isShowing() && !TextUtils.isEmpty(categoryName) && !"null".equals(categoryName)) {
			removePoiDialog.show();
		}
	}

	/**
	 * Returns null for a missing POI or a category absent from the name map; the caller also
	 * rejects the text "null".
	 */
	private String getCategoryName(NetPoi poi) {
		return poi != null && Category.getNameMap().containsKey(Integer.valueOf(poi.category))
				? Category.getNameMap().get(Integer.valueOf(poi.category)) : null;
	}

	private int getMode() {
		return getIntent().getIntExtra("mode", 0);
	}

	/**
	 * Satellite imagery is centred on earth coordinates and the street map on map coordinates.
	 * Nothing happens unless both points are known.
	 */
	final void centerMap() {
		if (currentGeo != null && marsGeo != null) {
			if (mapView.isSatellite()) {
				mapController.setCenter(currentGeo);
			} else {
				mapController.setCenter(marsGeo);
			}
			mapController.setZoom(zoomLevel);
		}
	}

	/**
	 * A local entry without a current trip first opens trip setup (request 50), which starts the
	 * save when it returns. The draft trip starts at the current location, reusing the earth
	 * values when map coordinates are missing, or at 2000.0 in all four fields without a location.
	 * Edit trips, and entries that have a trip, save at once.
	 */
	public void submit() {
		if (isEditTrip) {
			trip = tripCenter.getEditTrip();
		} else {
			trip = tripCenter.getCurrentTrip();
		}
		if (trip == null && !isEditTrip) {
			// no current trip yet: let the user set one up first
			Trip newTrip = new Trip();
			newTrip.name = tripName;
			if (currentGeo != null) {
				double latitude = currentGeo.getLatitudeE6() / 1E06;
				double longitude = currentGeo.getLongitudeE6() / 1E06;
				newTrip.startLatitude = latitude;
				newTrip.startLongitude = longitude;
				if (marsGeo != null) {
					newTrip.startMarsLatitude = marsGeo.getLatitudeE6() / 1E06;
					newTrip.startMarsLongitude = marsGeo.getLongitudeE6() / 1E06;
				} else {
					newTrip.startMarsLatitude = latitude;
					newTrip.startMarsLongitude = longitude;
				}
			} else {
				newTrip.startLatitude = 2000.0;
				newTrip.startLongitude = 2000.0;
				newTrip.startMarsLatitude = 2000.0;
				newTrip.startMarsLongitude = 2000.0;
			}
			Intent intent = new Intent(activity, TripSettingDialogActivity.class);
			intent.putExtra("current_trip", newTrip);
			activity.startActivityForResult(intent, 50);
			overridePendingTransition(R.anim.trip_dialog_enter, R.anim.trip_dialog_exit);
		} else {
			new SumbitDataAsyncTask().execute();
			TCAgent.onEvent(activity, getString(R.string.tc_trip_way_point), getString(R.string.tc_trip_way_point_submit));
		}
	}

	/**
	 * Opens the POI search around the current location with request 40.
	 */
	public void choosePoi() {
		Intent intent = LocationUtility.createIntent(currentGeo);
		intent.setClass(getApplicationContext(), ChoosePoiActivity.class);
		intent.putExtra("serch_hint", "\u5730\u70b9");
		intent.putExtra("serch_type", 0);
		intent.putExtra("isEditTrip", isEditTrip);
		startActivityForResult(intent, 40);
		TCAgent.onEvent(activity, getString(R.string.tc_trip_way_point), getString(R.string.tc_trip_way_point_new_trip));
	}

	/**
	 * Treats the argument as a path when such a file exists, otherwise as a name inside the camera
	 * directory, so both full source paths and bare capture names resolve.
	 */
	private Uri getPhotoUri(String name) {
		File file = new File(name);
		return Uri.fromFile(!file.exists() ? new File(PathUtility.getCameraDir(), name) : file);
	}

	/**
	 * Uses the current time in milliseconds as the capture name when none is pending. The camera
	 * writes to that uri, and the result arrives as request 10.
	 */
	final void takePhoto() {
		if (capturePhotoName == null || capturePhotoName.isEmpty()) {
			capturePhotoName = "" + System.currentTimeMillis();
		}
		isFromAlbum = false;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(capturePhotoName));
		startActivityForResult(intent, 10);
	}

	final void pickPhoto() {
		// Set before the pick, so location broadcasts stop moving currentGeo while the album is
		// open; the result arrives as request 12.
		isFromAlbum = true;
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				12);
	}

	/**
	 * With true, an edit that has no location gets the no-location panel and world view; anything
	 * else gets the locating panel while it waits for a fix. With false, both panels hide and
	 * either the POI overlay moves to the current location or the centre marker shows. That branch
	 * reads both geo points when a POI overlay exists.
	 */
	private void changeMapViewToNotLocation(boolean noLocation) {
		Logger.e("changMapViewToNotLocation is " + noLocation);
		if (noLocation) {
			if (mode == 2 && currentGeo == null) {
				noLocationLayout.setVisibility(View.VISIBLE);
				markerIcon.setVisibility(View.GONE);
				locatingLayout.setVisibility(View.GONE);
				mapController.setZoom(3);
				mapController.animateTo(LocationUtility.toGeoPoint(36.031332, 103.798828));
			} else {
				markerIcon.setVisibility(View.GONE);
				locatingLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (poiOverlay != null) {
				poiOverlay.setCoordinates(marsGeo.getLatitudeE6() / 1E06, marsGeo.getLongitudeE6() / 1E06, currentGeo.getLatitudeE6() / 1E06, currentGeo.getLongitudeE6() / 1E06);
			} else {
				markerIcon.setVisibility(View.VISIBLE);
			}
			locatingLayout.setVisibility(View.GONE);
			noLocationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes the location center's last fix. Without one, an already set currentGeo is redrawn;
	 * with no point at all, the page shows the locating state.
	 */
	private void updateLocation() {
		Location location = locationCenter.getLocation();
		if (location != null) {
			currentGeo = new GeoPoint((int) (location.getLatitude() * 1E06), (int) (location.getLongitude() * 1E06));
		}
		Logger.e("location is " + currentGeo);
		if (currentGeo != null) {
			marsCoords = LocationUtility.toMars(currentGeo.getLongitudeE6() / 1E06, currentGeo.getLatitudeE6() / 1E06,
					this);
			marsGeo = new GeoPoint((int) (marsCoords[1] * 1E06), (int) (marsCoords[0] * 1E06));
			locationOverlay.setCoordinates(marsGeo.getLatitudeE6() / 1E06, marsGeo.getLongitudeE6() / 1E06, currentGeo.getLatitudeE6() / 1E06, currentGeo.getLongitudeE6() / 1E06);
			if (location != null) {
				locationOverlay.setAccuracy(location.getAccuracy());
			}
			changeMapViewToNotLocation(false);
			Logger.e("currentLocationOverlay is update location!!!");
		} else {
			changeMapViewToNotLocation(true);
		}
	}

	private void loadPhoto(Uri uri) {
		// The uri is resolved to a file path, which is kept in sourcePhotoPath for submit and then
		// processed in the background.
		sourcePhotoPath = FileUtil.getPath(this, uri);
		new FilePhotoAsyncTask().execute(new String[]{sourcePhotoPath});
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Turns a chosen image into the entry's photo. It writes a downsampled, rotated thumbnail to
	 * the trip's thumbnail directory, reads the EXIF time and position, and points photoPath at a
	 * same-named file in the photo directory. onPostExecute then shows the preview and fills in
	 * the time and location.
	 */
	class FilePhotoAsyncTask extends AsyncTask<String, Void, Bitmap> {
		private String dateTime;
		private String fileDate;
		private double latitude;
		private double longitude;

		@Override
		protected void onPreExecute() {
			canSubmit = false;
			photoProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... paths) {
			String path;
			// An explicit path wins; otherwise sourcePhotoPath is resolved the way getPhotoUri
			// resolves names.
			if (paths != null && paths.length > 0 && !TextUtils.isEmpty(paths[0])) {
				path = paths[0];
			} else {
				path = getPhotoUri(sourcePhotoPath).getPath();
			}
			// This timestamp names both the thumbnail and the photo path, so the two files share
			// one name.
			long currentTimeMillis = System.currentTimeMillis();
			BitmapFactory.Options options = new BitmapFactory.Options();
			int[] size = ImageUtility.getImageSize(path);
			// Downsamples toward 250 by 250 pixels before decoding, to keep the bitmap small.
			options.inSampleSize = ImageUtility.calculateInSampleSize(size[1], size[0], 250, 250);
			long decodeStartTime = System.currentTimeMillis();
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			Logger.d("debug", "aviary bitmap = " + bitmap);
			Bitmap rotatedBitmap;
			if (bitmap != null) {
				int orientation;
				try {
					// All EXIF attributes are stored as {"VERSION":"ANDROID","{TIFF}":{name:
					// value}}. An IO or JSON error falls back to normal orientation; if it happens
					// before the assignment, the previous exifJson is kept.
					ExifInterfaceImpl exif = new ExifInterfaceImpl(path);
					Iterator<String> iterator = java.util.Arrays.asList(exif.getAttributeNames()).iterator();
					JSONObject tiff = new JSONObject();
					while (iterator.hasNext()) {
						String name = iterator.next();
						tiff.put(name, exif.getAttribute(name));
					}
					JSONObject exifObject = new JSONObject();
					exifObject.put("VERSION", "ANDROID");
					exifObject.put("{TIFF}", tiff);
					exifJson = exifObject.toString();
					dateTime = exif.getAttribute("DateTime");
					// Without an EXIF DateTime, the file's date is used instead.
					if (TextUtils.isEmpty(dateTime)) {
						fileDate = FileUtil.getFileDate(path);
					}
					float[] latLong = new float[2];
					// latLong starts at 0,0, and onPostExecute treats 0,0 as no position, so a
					// photo that yields no coordinates falls through to the other location
					// sources.
					exif.getLatLong(latLong);
					latitude = latLong[0];
					longitude = latLong[1];
					orientation = exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
				} catch (IOException e) {
					e.printStackTrace();
					orientation = ExifInterface.ORIENTATION_NORMAL;
				} catch (JSONException e) {
					e.printStackTrace();
					orientation = ExifInterface.ORIENTATION_NORMAL;
				}
				Matrix matrix = new Matrix();
				matrix.postRotate(ImageUtility.getRotateDegree(orientation));
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				File file = new File(PathUtility.getThumbnailDir(tripId), currentTimeMillis + photoSuffix);
				FileOutputStream stream = null;
				try {
					// The thumbnail is written only when its file did not exist yet; an existing
					// file is left untouched.
					if (file.createNewFile()) {
						stream = new FileOutputStream(file);
						rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Logger.e("th done is coast = " + (System.currentTimeMillis() - decodeStartTime));
				File photoFile = new File(PathUtility.getPhotoDir(tripId), currentTimeMillis + photoSuffix);
				// Only the target path is set here; this task writes nothing to the photo
				// directory.
				photoPath = photoFile.getPath();
				photoSource = 0;
			} else {
				rotatedBitmap = null;
			}
			return rotatedBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The preview shows the source image, and the progress bar hides once it is displayed.
			if (bitmap != null) {
				FrescoManager.fromFile(sourcePhotoPath).setControllerListener(new BaseControllerListener<Object>() {

					@Override
					public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
						super.onFinalImageSet(id, imageInfo, animatable);
						handler.post(new Runnable() {

							@Override
							public void run() {
								photoProgress.setVisibility(View.GONE);
							}
						});
					}
				}).resize(imageSize, imageSize).setAutoRotate(true).into(photoView);
				if (photoAction != 2) {
					String time;
					// An edit keeps the date and time already shown; otherwise the EXIF time is
					// used, then the file time, then the current time.
					if (mode == 2) {
						time = dateText.getText().toString() + " " + timeText.getText().toString();
					} else if (dateTime != null && !dateTime.isEmpty() || !TextUtils.isEmpty(fileDate)) {
						// exif time looks like "yyyy:MM:dd HH:mm:ss"
						String[] parts = (TextUtils.isEmpty(dateTime) ? fileDate : dateTime).split(" ");
						// Example: "YYYY:MM:DD hh:mm:ss" becomes the date "YYYY.MM.DD" and the
						// time "hh:mm", cut at the last colon.
						time = parts[0].replaceAll(":", ".") + " "
								+ (parts.length >= 2 ? parts[1].substring(0, parts[1].lastIndexOf(":")) : "");
					} else {
						// With no time source, the tip panel appears and the current time is used.
						tipLayout.setVisibility(View.VISIBLE);
						time = Utility.formatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm");
					}
					String[] dateAndTime = time.split(" ");
					dateText.setText(dateAndTime[0]);
					timeText.setText(dateAndTime[1]);
					// The labels mirror the date and time fields.
					dateLabel.setText(dateAndTime[0]);
					timeLabel.setText(dateAndTime[1]);
				}
				// Location for new entries, in this order: a camera photo takes the live marker's
				// position if it is valid; otherwise the EXIF coordinates; otherwise, unless a POI
				// with a position is set, the trip track nearest to the photo time; and failing
				// all of these, no location. A camera photo whose live position is invalid changes
				// nothing here.
				if (mode != 2) {
					if (locationOverlay != null && !isFromAlbum) {
						com.oblarel.bean.Location location = locationOverlay.getLocation();
						if (!location.isInvalid()) {
							currentGeo = new GeoPoint((int) (location.latitude * 1E06), (int) (location.longitude * 1E06));
							marsGeo = new GeoPoint((int) (location.marsLatitude * 1E06),
									(int) (location.marsLongitude * 1E06));
						}
					} else if (latitude != 0.0 && longitude != 0.0) {
						currentGeo = LocationUtility.toGeoPoint(latitude, longitude);
						marsGeo = LocationUtility.toMars(currentGeo, activity);
						markerIcon.setVisibility(View.VISIBLE);
						noLocationLayout.setVisibility(View.GONE);
						locatingLayout.setVisibility(View.GONE);
					} else if (netPoi == null || netPoi.lat == 0.0 && netPoi.lng == 0.0) {
						Track timeTrack = null;
						if (trip != null) {
							long time = Utility.parseTime(
									dateText.getText().toString() + " " + timeText.getText().toString(), timeZoneId,
									"yyyy.MM.dd HH:mm");
							timeTrack = tripCenter.getNearestTrack(time);
						}
						if (timeTrack != null) {
							currentGeo = LocationUtility.toGeoPoint(timeTrack.earthLatitude, timeTrack.earthLongitude);
							marsGeo = LocationUtility.toMars(currentGeo, activity);
							markerIcon.setVisibility(View.VISIBLE);
							noLocationLayout.setVisibility(View.GONE);
							locatingLayout.setVisibility(View.GONE);
						} else {
							currentGeo = null;
							marsGeo = null;
							noLocationLayout.setVisibility(View.VISIBLE);
							markerIcon.setVisibility(View.GONE);
							locatingLayout.setVisibility(View.GONE);
							mapController.setZoom(3);
							mapController.animateTo(LocationUtility.toGeoPoint(36.031332, 103.798828));
							overlays.clear();
						}
					}
				}
				centerMap();
				// Only a successful decode re-enables submit.
				canSubmit = true;
			} else {
				Utility.showToast(activity, R.string.trip_no_location_found);
			}
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Handles each location broadcast. The live marker moves to every non-null fix. currentGeo and
	 * marsGeo follow it only for a new entry that is not from the album, not set manually and not
	 * marked as having no location. The map recentres only while followLocation holds.
	 */
	class LocationReceivcer extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && "action_location_change".equals(action)) {
				Location location = locationCenter.getLocation();
				if (location != null) {
					// toMars returns [0] longitude and [1] latitude here, as elsewhere.
					double[] mars = LocationUtility.toMars(location, getApplicationContext());
					if (mode != 2 && !isFromAlbum && !isNoLocation && !isLocationSet) {
						currentGeo = LocationUtility.toGeoPoint(location.getLatitude(), location.getLongitude());
						marsGeo = new GeoPoint((int) (mars[1] * 1E06), (int) (mars[0] * 1E06));
						locationOverlay.setCoordinates(marsGeo.getLatitudeE6() / 1E06, marsGeo.getLongitudeE6() / 1E06, currentGeo.getLatitudeE6() / 1E06, currentGeo.getLongitudeE6() / 1E06);
					} else {
						locationOverlay.setCoordinates(mars[1], mars[0], location.getLatitude(), location.getLongitude());
					}
					locationOverlay.setAccuracy(location.getAccuracy());
					Logger.e("receive location and not null" + isFromAlbum);
					mapView.invalidate();
					if (mode != 2 && !isFromAlbum && !isNoLocation) {
						Logger.e("taylor2");
						changeMapViewToNotLocation(false);
						if (followLocation) {
							centerMap();
						}
					}
				}
			}
		}
	}

	/**
	 * Builds or updates the Track from the screen, saves it locally and starts MakePhotoService
	 * when a new photo must be produced. For edit trips it then waits for the photo, fills in the
	 * address and uploads, leaving completion to the handler. For other trips, onPostExecute
	 * returns the local id and closes the page.
	 */
	class SumbitDataAsyncTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected void onPreExecute() {
			progressDialog.show();
			submitButton.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Void... params) {
			if (isEditTrip) {
				trip = tripCenter.getEditTrip();
			} else {
				trip = tripCenter.getCurrentTrip();
			}
			String oldPhoto = null;
			// An edit reuses the loaded track and remembers its old photo path; every other mode
			// starts a new track of type 1 in the current trip.
			if (mode == 2) {
				oldPhoto = track.photo;
			} else {
				track = new Track();
				track.tripId = trip.id;
				track.trackType = 1;
			}
			if (mode == 0) {
				track.text = textEdit.getText().toString();
			} else {
				track.text = contentText.getText().toString();
			}
			Logger.e("photoPath is " + photoPath);
			track.photoReady = true;
			// A new photo, as opposed to the unchanged stored one, is marked not ready, along with
			// the source MakePhotoService will read: the resolved file path for source 0, or the
			// text of photoUri for source 1.
			if (!"".equals(photoPath) && photoSource != -1) {
				track.photoReady = false;
				if (photoSource == 0) {
					track.sourcePath = getPhotoUri(sourcePhotoPath).getPath();
					track.sourceType = 0;
				}
				if (photoSource == 1) {
					track.sourcePath = photoUri.toString();
					track.sourceType = 1;
				}
			}
			track.photo = photoPath;
			track.shareFlags = snsBind.shareFlags;
			track.sync = Track.getSync(snsBind.shareFlags, false);
			// A POI with a server id is linked directly. A local POI is first added to the trip
			// and linked only if the store returns a positive id.
			if (netPoi != null) {
				if (netPoi.id > 0L) {
					track.poiId = netPoi.id;
				} else {
					netPoi.tripId = trip.id;
					long poiId = tripCenter.addPoi(netPoi);
					if (poiId > 0L) {
						track.poiId = poiId;
					}
				}
			}
			// Earth coordinates come from currentGeo; the map coordinates and time zone are
			// derived from them again instead of being taken from marsGeo.
			if (currentGeo != null) {
				Logger.e("currentGeo is " + String.valueOf(currentGeo));
				double latitude = currentGeo.getLatitudeE6() / 1E06;
				double longitude = currentGeo.getLongitudeE6() / 1E06;
				track.earthLatitude = latitude;
				track.earthLongitude = longitude;
				double[] mars = LocationUtility.toMars(longitude, latitude, getApplicationContext());
				track.marsLatitude = mars[1];
				track.marsLongitude = mars[0];
				track.timeZone = LocationUtility.getTimeZone(longitude, latitude, getApplicationContext());
			} else {
				Logger.e("No location");
				track.earthLatitude = 2000.0;
				track.earthLongitude = 2000.0;
				track.marsLatitude = 2000.0;
				track.marsLongitude = 2000.0;
				if (track.poiId > 0L && netPoi != null && netPoi.lat != 2000.0 && netPoi.lng != 2000.0) {
					double[] earth = LocationUtility.toEarth(netPoi.lng, netPoi.lat, getApplicationContext());
					track.timeZone = LocationUtility.getTimeZone(earth[0], earth[1], getApplicationContext());
				}
			}
			if (track.timeZone == null || track.timeZone.isEmpty()) {
				track.timeZone = TimeZone.getDefault().getID();
			}
			// The fields are parsed in the track's zone, so the same text names a different
			// instant in another zone.
			String time = dateText.getText().toString() + " " + timeText.getText().toString();
			track.dateTime = Utility.parseTime(time, track.timeZone, "yyyy.MM.dd HH:mm");
			// Only 0, 1 and 2 are copied to track.privacy; any other value leaves the track's
			// previous level.
			if (privacy == 0) {
				track.privacy = privacy;
				nextPrivacy = 0;
			} else if (privacy == 1) {
				track.privacy = privacy;
				nextPrivacy = 1;
			} else if (privacy == 2) {
				track.privacy = privacy;
				nextPrivacy = 2;
			}
			// Every save marks the track for upload; a successful upload callback clears the flag.
			track.needUpload = true;
			track.syncAction = 1;
			track.exif = exifJson;
			long result;
			boolean success;
			// The result is the local id of a new track, or a non-positive value on failure. An
			// edit of an edit-trip track returns -1 after saving; a local edit returns the track
			// id, or -1 when the update fails.
			if (mode != 2) {
				if (isEditTrip) {
					result = tripCenter.addEditTrack(track);
					track.id = (int) result;
				} else {
					result = tripCenter.addTrack(track);
				}
				success = result > 0L;
			} else if (isEditTrip) {
				tripCenter.saveTrack(track);
				success = true;
				result = -1L;
			} else if (!tripCenter.updateTrack(track)) {
				result = -1L;
				success = false;
			} else {
				// The comparison uses the photo path captured before this edit, so a trip cover
				// that pointed at the track's old photo is cleared.
				if (oldPhoto != null && trip.coverPhoto.equals(oldPhoto)) {
					trip.coverPhoto = "";
					tripCenter.updateTrip(trip);
				}
				result = track.id;
				Logger.e("updata track is succed");
				success = true;
			}
			Logger.e("add track photo = " + track.photo);
			Logger.e("track.sync = " + track.sync);
			// The photo service starts only after a successful save, and it gets the target path
			// stored on that track.
			if (success && !track.photoReady) {
				Logger.e("mak photo");
				Intent intent = new Intent();
				intent.setClass(activity, MakePhotoService.class);
				intent.setAction("task");
				intent.putExtra("sourcePath", track.sourcePath);
				intent.putExtra("sourceType", track.sourceType);
				intent.putExtra("targetPath", track.photo);
				startService(intent);
			}
			// Edit trips upload right away. The loop polls the stored track every 2 seconds,
			// restarts the photo service on the 5th poll, and gives up after 16 polls, about 32
			// seconds, sending code 26 instead of uploading. A photo first reported ready on the
			// 16th poll still counts as not ready.
			if (isEditTrip) {
				boolean photoReady = track.photoReady;
				int readTimes = 0;
				// wait for the photo service before uploading the track
				while (true) {
					boolean canUpload;
					if (!photoReady) {
						try {
							Thread.sleep(2000);
							readTimes++;
							Logger.e("read_time:" + readTimes);
							if (readTimes == 5) {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(), MakePhotoService.class);
								intent.setAction("task");
								intent.putExtra("sourcePath", track.sourcePath);
								intent.putExtra("sourceType", track.sourceType);
								intent.putExtra("targetPath", track.photo);
								startService(intent);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Track savedTrack = tripCenter.getTrack(track.id);
						if (savedTrack != null) {
							photoReady = savedTrack.photoReady;
						}
						Logger.e("sync track  = " + track.toString());
						if (readTimes <= 15) {
							continue;
						}
						canUpload = false;
					} else {
						canUpload = true;
					}
					// A track without a location takes the POI's position, treated as map
					// coordinates and converted to earth coordinates, so the address lookup has a
					// point.
					if (track.earthLatitude == 2000.0 && track.earthLongitude == 2000.0 && netPoi != null
							&& netPoi.lat != 2000.0 && netPoi.lng != 2000.0) {
						track.marsLongitude = netPoi.lng;
						track.marsLatitude = netPoi.lat;
						double[] earth = LocationUtility.toEarth(track.marsLongitude, track.marsLatitude, activity);
						track.earthLatitude = earth[1];
						track.earthLongitude = earth[0];
					}
					// The address is looked up even when the upload is then skipped.
					com.oblarel.bean.Location address = AMapLocationUtility.getAddress(track.marsLongitude,
							track.marsLatitude, activity);
					track.city = address.city;
					track.country = address.country;
					track.province = address.province;
					track.tripNetId = trip.netId;
					track.netPoi = netPoi;
					// The upload result comes back through eventListener with code 24 for a new
					// track and 25 for an edit.
					if (canUpload) {
						NetTrackManager manager = new NetTrackManager(getApplicationContext());
						if (mode != 2) {
							manager.addTrack(track, 24, eventListener, "sync_service");
						} else {
							manager.updateTrack(track, 25, eventListener, "sync_service");
						}
						if (UserCenter.getInstance(TripAddWayPointActivity.this).getUser().isBindSina) {
							ShareStatisitc.recordShare("2", "2002", String.valueOf(track.id), "101");
						} else if (UserCenter.getInstance(TripAddWayPointActivity.this).getUser().isBindTencent) {
							ShareStatisitc.recordShare("2", "2002", String.valueOf(track.id), "403");
						}
					} else {
						Message message = new Message();
						message.arg1 = 26;
						handler.sendMessage(message);
					}
					break;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Edit trips stay open here, and the handler closes them once the server answers.
			// Other trips close at once, with the local result as "track_id", boxed as a Long.
			if (!isEditTrip) {
				submitButton.setEnabled(true);
				progressDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("track_id", result);
				setResult(RESULT_OK, intent);
				finish();
				if (photoAction == 1) {
					TCAgent.onEvent(activity, getString(R.string.tc_trip_add_place), getString(R.string.tc_trip_add_place_photo));
				} else if (photoAction == 2) {
					TCAgent.onEvent(activity, getString(R.string.tc_trip_add_place), getString(R.string.tc_trip_add_place_text));
				}
			}
			super.onPostExecute(result);
		}
	}
}
