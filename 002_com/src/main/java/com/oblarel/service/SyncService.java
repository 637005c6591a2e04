/*
 * Uploads the current trip and its unsent flights, hotels, photo tracks and path points to the
 * server, and shows progress in an ongoing notification and in package-local broadcasts. A start
 * request with action "action_sync" checks the network, counts the items waiting to upload and
 * starts a worker thread running SyncRunable. SyncRunable issues each request with a request code
 * that encodes the item kind and its list index. The one listener, eventListener, decodes that
 * code, saves the result locally and counts the reply. When the replies reach the pending count,
 * the sync ends, or the trip is first closed on the server if an end is pending. The static
 * syncing flag is shared by the main thread, the worker thread and the callbacks, and is rechecked
 * before each request so a stop halts the rest.
 */
package com.oblarel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.oblarel.R;
import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;
import com.oblarel.bean.Location;
import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.database.NetIdDBManager;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.map.MapUtil;
import com.oblarel.net.BeanFactory;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetJourneyManager;
import com.oblarel.net.NetTrackManager;
import com.oblarel.net.NetTripManager;
import com.oblarel.net.bean.NetTrip;
import com.oblarel.net.okhttp.OkHttpClientManager;
import com.oblarel.utility.AMapLocationUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.AMapTripEditActivity;
import com.oblarel.view.TripEditActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
	/**
	 * Registered in onCreate for connectivity changes and "action_stop". It either restarts this
	 * service for a sync when a usable network appears, or aborts a running sync.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			// A sync is requested only when there is a current trip and the network is Wi-Fi or
			// the trip allows other networks; onStartCommand checks the network again itself.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isConnected()) {
					String typeName = activeNetInfo.getTypeName();
					Trip currentTrip = tripCenter.getCurrentTrip();
					if (currentTrip != null && ("WIFI".equals(typeName) || !currentTrip.syncOnlyWifi)) {
						Intent syncIntent = new Intent();
						syncIntent.setClass(getApplicationContext(), SyncService.class);
						syncIntent.setAction("action_sync");
						startService(syncIntent);
					}
				}
			}
			// Stopping cancels the in-flight requests sent with the "sync_service" tag (the track
			// and path uploads in this class), clears syncing so the worker issues nothing more,
			// and broadcasts the cancel.
			if ("action_stop".equals(action)) {
				OkHttpClientManager.getInstance().cancelTag("sync_service");
				syncing = false;
				notification.tickerText = getText(R.string.termin_upload);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// 0xa is 10, the id of the upload progress notification, so this briefly shows the
				// terminated ticker on it and then removes it.
				notificationManager.notify(0xa, notification);
				notificationManager.cancel(0xa);
				cancelSync();
			}
		}

	};

	/**
	 * The worker body for one sync pass. It is static and reaches the service's managers and lists
	 * through the service field, and it is run again by the trip-add callback for a second pass.
	 */
	private static class SyncRunable implements Runnable {
		final SyncService service;

		SyncRunable(SyncService service) {
			this.service = service;
		}

		/**
		 * Either adds the trip alone (request 20) or, once the trip has a server id, updates it if
		 * needed (21) and then sends flights, hotels, tracks and paths. Each request's code lets
		 * eventListener find the item again.
		 */
		public void run() {
			Trip localTrip = this.service.tripCenter.getCurrentTrip();
			if (localTrip != null) {
				// Type 0 looks up the trip's server id; -1 means the server has none yet.
				long tripNetId = this.service.idDbManager.getNetId(localTrip.id, 0);
				// Children are sent only if the trip needs no upload or already has a server id.
				// Example: needUpload true with net id -1 goes to the else branch and only adds
				// the trip.
				if ((!localTrip.needUpload) || (tripNetId != -1)) {
					Logger.e("trip is needUpload" + localTrip.needUpload);

					// An existing server trip is updated with a freshly resolved country, province
					// and city for its start point.
					if (localTrip.needUpload) {
						Location location = AMapLocationUtility.getLocation(localTrip.startLongitude, localTrip.startLatitude, this.service);
						localTrip.netId = tripNetId;
						localTrip.country = location.country;
						localTrip.province = location.province;
						localTrip.city = location.city;
						this.service.tripManager.updateTrip(localTrip, 21,
								this.service.eventListener);
					}

					// The list is kept on the service because callbacks index into it by
					// requestCode minus the base, so it must not be replaced while replies for
					// this pass are pending.
					this.service.flights = this.service.tripCenter.getNeedUploadFlights();
					if ((this.service.flights != null)
							&& (this.service.flights.size() > 0)) {
						Logger.e("begin upload flights, the size is "
								+ this.service.flights.size());
						for (int i = 0; i < this.service.flights.size(); i++) {
							Flight localFlight = this.service.flights.get(i);
							long flightNetId = localFlight.netId;
							// A netId of 0 on the bean means it is not cached there, so the id
							// table is asked (type 3 for flights).
							if (flightNetId == 0) {
								flightNetId = this.service.idDbManager.getNetId(
										localFlight.id, 3);
							}
							// Rechecked per item so that a stop received mid-loop sends no more
							// requests.
							if (syncing) {
								// modifyStatus 1 sends the changed departure and arrival times and
								// 2 sends the scheduled ones. Both use the update range 150+i,
								// whose success handler resets modifyStatus to 0.
								if (localFlight.modifyStatus == 1) {
									this.service.journeyManager.updateFlightStatus(
											flightNetId, localFlight.changedDepartureTime,
											localFlight.changedArrivalTime, 150 + i, this.service.eventListener);
								}
								else if (localFlight.modifyStatus == 2) {
									this.service.journeyManager.updateFlightStatus(
											flightNetId, localFlight.departureTime,
											localFlight.arrivalTime, 150 + i, this.service.eventListener);
								}
								else if (flightNetId == -1) {
									// A flight with no server id is added under the trip's server
									// id with code 100+i. For example, index 2 becomes 102, and
									// the callback reads flights.get(102 - 100).
									this.service.journeyManager.addFlight(
											tripNetId, localFlight, 100 + i,
											this.service.eventListener);
								} else {
									this.service.journeyManager
											.updateFlight(flightNetId, localFlight, 150 + i, this.service.eventListener);
								}
							}
						}
					}

					// Hotels follow the flight pattern with table type 4. New hotels use 201+i and
					// existing ones use 250+i.
					this.service.hotels = this.service.tripCenter.getNeedUploadHotels();
					if ((this.service.hotels != null)
							&& (this.service.hotels.size() > 0)) {
						Logger.e("begin upload hotels, the size is "
								+ this.service.hotels.size());
						for (int i = 0; i < this.service.hotels.size(); i++) {
							Hotel localHotel = this.service.hotels.get(i);
							long hotelNetId = localHotel.netId;
							if (hotelNetId == 0) {
								hotelNetId = this.service.idDbManager.getNetId(
										localHotel.id, 4);
							}
							if (syncing) {
								if (hotelNetId == -1) {
									this.service.journeyManager.addHotel(
											tripNetId, localHotel, 201 + i,
											this.service.eventListener);
								} else {
									this.service.journeyManager.updateHotel(
											hotelNetId, localHotel, 250 + i,
											this.service.eventListener);
								}
							}
						}
					}

					// Tracks use type 1 ids and codes 1000+i for adds and 11000+i for updates.
					this.service.tracks = this.service.tripCenter.getNeedUploadTracks();

					int resonse_size = this.service.tracks.size();
					Logger.e("response tracks size:" + resonse_size);
					for (int i = 0; i < resonse_size; i++) {

						boolean dataReady = this.service.tracks.get(i).dataReady;
						boolean readyInTime = true;
						int read_time = 0;
						// wait for the photo to be processed, asking MakePhotoService again after a few tries
						while (!dataReady) {
							try {
								Thread.sleep(2000L);
								read_time++;
								Logger.e("read_time:" + read_time);
								// From the sixth poll on, each further wait re-sends the photo job
								// to MakePhotoService with the track's source, type and target
								// paths.
								if (read_time > 5) {
									Intent intent = new Intent();
									intent.setClass(
											this.service
													.getApplicationContext(),
											MakePhotoService.class);
									intent.setAction("task");
									intent.putExtra("sourcePath",
											this.service.tracks
													.get(i).photoSource);
									intent.putExtra("sourceType",
											this.service.tracks
													.get(i).sourceType);
									intent.putExtra("targetPath",
											this.service.tracks
													.get(i).photo);
									this.service.startService(intent);
								}
							} catch (InterruptedException localInterruptedException) {
								localInterruptedException.printStackTrace();
							}
							// The track is re-read from storage to see whether its data is ready.
							// If it has been deleted, the whole pass returns, so later tracks and
							// the paths are not sent in this pass.
							Track localTrack = this.service.tripCenter
									.getTrack(this.service.tracks.get(i).id);
							if (localTrack == null) {
								return;
							}
							dataReady = localTrack.dataReady;
							Logger.e("sync track  = "
									+ this.service.tracks.get(i).toString());
							// After the sixteenth two-second poll (about 32 seconds), the track is
							// given up as not ready in time.
							if (read_time > 15) {
								readyInTime = false;
								break;
							}
						}
						Track localTrack = this.service.tracks.get(i);
						long trackNetId = localTrack.netTrackId;
						if (trackNetId == 0) {
							trackNetId = this.service.idDbManager.getNetId(
									localTrack.id, 1);
						}
						// The code treats 2000.0 as an unset coordinate. When the track's own
						// coordinates are unset, the server POI's coordinates are used if both are
						// set.
						if ((localTrack.earthLatitude != 2000.0D)
								|| (localTrack.earthLongitude != 2000.0D)) {
						} else {
							if ((localTrack.netPoi != null)
									&& (localTrack.netPoi.lat != 2000.0D)
									&& (localTrack.netPoi.lng != 2000.0D)) {
								localTrack.earthLongitude = localTrack.netPoi.lng;
								localTrack.earthLatitude = localTrack.netPoi.lat;
							}
						}
						// Place names are resolved only when both coordinates are set. Otherwise
						// country, province and city keep their stored values.
						if ((localTrack.earthLongitude != 2000.0D)
								&& (localTrack.earthLatitude != 2000.0D)) {
							Location localLocation = AMapLocationUtility
									.getLocation(localTrack.earthLongitude, localTrack.earthLatitude,
											this.service);
							localTrack.country = localLocation.country;
							localTrack.province = localLocation.province;
							localTrack.city = localLocation.city;
							this.service.tracks.get(i).country = localLocation.country;
							this.service.tracks.get(i).province = localLocation.province;
							this.service.tracks.get(i).city = localLocation.city;
						}
						localTrack.tripNetId = tripNetId;
						// The track whose photo path equals the trip's non-empty cover path is
						// flagged "1" as the cover.
						if ((!"".equals(localTrip.cover))
								&& (localTrip.cover.equals(localTrack.photo))) {
							Logger.e("set cover-----");
							localTrack.isCover = "1";
						}
						if (syncing) {
							if (trackNetId == -1) {
								Logger.e("add track track name = "
										+ localTrack.notes);
								// A track that was not ready is not sent. Its failure is fed
								// straight to the listener with return code -1, so it is still
								// counted toward pendingCount and reported with the photo failure
								// message.
								if (readyInTime) {
									Logger.e("response minghao:" + localTrack.isCover);
									this.service.trackManager
											.addTrack(localTrack, i + 1000,
													this.service.eventListener,
													"sync_service");
								} else {
									this.service.eventListener
											.onReturnValues("", i + 1000, -1);
								}
							} else {
								localTrack.netTrackId = trackNetId;
								if (readyInTime) {
									this.service.trackManager
											.updateTrack(localTrack, i + 11000,
													this.service.eventListener,
													"sync_service");
								} else {
									this.service.eventListener
											.onReturnValues("", i + 11000, -1);
								}
							}
						}
					}
					// All pending path points go in one request, code 30, so the whole path counts
					// as one reply.
					List pendingPaths = this.service.tripCenter.getNeedUploadPaths();
					if ((pendingPaths != null) && (pendingPaths.size() > 0)) {
						Logger.e("begin upload path, the size is "
								+ pendingPaths.size());
						if (syncing) {
							this.service.trackManager.addPath(tripNetId, pendingPaths, 30,
									this.service.eventListener, "sync_service");
						}
					}
				} else {
					// The trip is added first with its start location resolved. The add callback
					// starts the pass that sends the children once the server id is known.
					Location location = AMapLocationUtility.getLocation(localTrip.startLongitude, localTrip.startLatitude, this.service);
					localTrip.country = location.country;
					localTrip.province = location.province;
					localTrip.city = location.city;
					this.service.tripManager.addTrip(localTrip, 20,
							this.service.eventListener);
				}

			}
		}
	}

	/**
	 * Records one item whose upload has started: its local id and kind (0 trip, 1 track, 2 path, 3
	 * flight, 4 hotel). It is added by notifyUploadStart and removed by notifyUploadEnd.
	 */
	public class SyncingTask {
		final SyncService service;
		public int taskId;
		public int taskType;

		public SyncingTask(SyncService service) {
			this.service = service;
		}
	}

	private final int retryIntervalMs = 2000;
	private final int maxRetries = 10;

	/**
	 * The managers and the trip center are created once in onCreate and shared by the worker
	 * thread and the callbacks.
	 */
	CurrentTripCenter tripCenter;
	NetTrackManager trackManager;
	NetTripManager tripManager;
	NetJourneyManager journeyManager;
	NetIdDBManager idDbManager;
	/**
	 * The last lists read by SyncRunable. Callbacks map request codes back to entries here by
	 * index.
	 */
	List<Track> tracks;
	List<Flight> flights;
	List<Hotel> hotels;
	ConnectivityManager connectivityManager;

	private RemoteViews notificationView;
	NotificationManager notificationManager;
	Notification notification;
	/**
	 * pendingCount is the number of replies that end the sync, and uploadedCount is the replies
	 * received so far. They also set the progress bar's maximum and position.
	 */
	int pendingCount;
	int uploadedCount;
	private PendingIntent contentIntent;
	private List<SyncingTask> syncingTasks;
	/**
	 * It is static so isSyncing can report it without the instance. It is volatile because the
	 * main thread, the worker and the callbacks all read and write it.
	 */
	static volatile boolean syncing;
	private Thread syncThread;

	@Override
	public void onCreate() {
		super.onCreate();

		this.trackManager = new NetTrackManager(this.getApplicationContext());
		this.tripManager = new NetTripManager(this.getApplicationContext());
		this.idDbManager = new NetIdDBManager(this.getApplicationContext());
		this.journeyManager = new NetJourneyManager(this.getApplicationContext());
		this.tripCenter = CurrentTripCenter.getInstance(this.getApplicationContext());
		this.connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification object is reused for every update, with the custom layout and progress
		// bar in R.layout.notification.
		this.notification = new Notification();
		this.notificationView = new RemoteViews(this.getPackageName(), R.layout.notification);
		this.notification.contentView = this.notificationView;
		this.notification.tickerText = this.getText(R.string.uploading);
		this.notification.icon = R.drawable.ic_launcher;
		Intent intent = null;
		// Tapping the notification opens the trip editor for the active map mode, reusing an
		// existing instance through CLEAR_TOP.
		if (MapUtil.isGoogleMapMode()) {
			intent = new Intent(this, TripEditActivity.class);
		} else {
			intent = new Intent(this, AMapTripEditActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification.contentIntent = this.contentIntent;
		this.notification.flags = Notification.FLAG_ONGOING_EVENT;
		syncing = false;
		this.syncingTasks = new ArrayList<SyncService.SyncingTask>();

		// The receiver lives as long as the service, and onDestroy unregisters it.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("action_stop");
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(this.networkReceiver, localIntentFilter);
	}

	public void onDestroy() {
		this.unregisterReceiver(this.networkReceiver);
		super.onDestroy();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Only "action_sync" does anything, and only when no sync is running. A null intent (a
	 * restarted service) falls straight to the default handling.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		String action = intent.getAction();
		boolean forcedPush = intent.getBooleanExtra("forcedPush", false);
		Logger.e("service is start");
		if ((action != null) && ("action_sync".equals(action))) {
			Logger.e("syncing is " + syncing);
			if (!syncing) {
				NetworkInfo localNetworkInfo = this.connectivityManager
						.getActiveNetworkInfo();
				// With no connected network, the service stops without syncing.
				if ((localNetworkInfo == null)
						|| (!localNetworkInfo.isConnected()))
					stopSelf();
				else {
					Trip localTrip = this.tripCenter.getCurrentTrip();
					// On Wi-Fi a sync always runs. On other networks it runs only with a current
					// trip that allows non-Wi-Fi sync, or when the caller set forcedPush.
					if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// With nothing pending, the service stops at once. Otherwise syncing is
						// set before the thread starts, so a second start request is ignored.
						this.pendingCount = this.tripCenter.getNeedUploadCount();
						if (this.pendingCount > 0) {
							syncing = true;
							this.uploadedCount = 0;
							notifySyncStart();
							this.notificationView.setProgressBar(
									R.id.progressBar, this.pendingCount, 0,
									false);
							this.notification.tickerText = this
									.getText(R.string.uploading);
							this.notificationManager.notify(10,
									this.notification);
							// The upload runs off the main thread because SyncRunable sleeps while
							// waiting for photos and resolves locations.
							this.syncThread = new Thread(new SyncRunable(this));
							this.syncThread.start();
						} else {
							stopSelf();
						}
					} else if ((localTrip != null)
							&& ((!localTrip.syncOnlyWifi) || (forcedPush))) {
						// Same start sequence as the Wi-Fi branch. If neither branch applies, the
						// service stays started without syncing.
						this.pendingCount = this.tripCenter.getNeedUploadCount();
						if (this.pendingCount > 0) {
							syncing = true;
							this.uploadedCount = 0;
							notifySyncStart();
							this.notificationView.setProgressBar(
									R.id.progressBar, this.pendingCount, 0,
									false);
							this.notification.tickerText = this
									.getText(R.string.uploading);
							this.notificationManager.notify(10,
									this.notification);
							this.syncThread = new Thread(new SyncRunable(this));
							this.syncThread.start();
						} else {
							stopSelf();
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Redraws the progress bar as uploadedCount of pendingCount, for example 2 of 5. It does
	 * nothing once syncing is cleared, so a late reply cannot bring the notification back.
	 */
	final void updateNotification() {
		if (syncing) {
			this.notificationView.setProgressBar(R.id.progressBar,
					this.pendingCount, this.uploadedCount, false);
			this.notification.contentView = this.notificationView;
			this.notification.icon = R.drawable.ic_launcher;
			this.notification.contentIntent = this.contentIntent;
			this.notification.flags = Notification.FLAG_ONGOING_EVENT;
			this.notificationManager.notify(10, this.notification);
			Logger.e("updateNotification !!! need = " + this.pendingCount
					+ "; uploadcount = " + uploadedCount);
		}
	}

	/**
	 * Broadcasts one item's outcome inside this package. The type codes are 0 trip, 1 track, 2
	 * path, 3 flight and 4 hotel, and id -1 stands for the path. It also drops the item from
	 * syncingTasks.
	 */
	final void notifyUploadEnd(int itemId, int type, boolean result, String msg) {
		Intent intent = new Intent();
		intent.setAction("action_upload_end");
		intent.setPackage(this.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("id", itemId);
		intent.putExtra("result", result);
		intent.putExtra("value", msg);
		this.removeSyncingTask(itemId, type);
		this.sendBroadcast(intent);
	}

	/**
	 * Mirror of notifyUploadEnd: it records the item as in flight and then broadcasts the start.
	 */
	private void notifyUploadStart(int itemId, int type) {
		Intent intent = new Intent();
		intent.setAction("action_upload_start");
		intent.setPackage(this.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("id", itemId);
		this.addSyncingTask(itemId, type);
		this.sendBroadcast(intent);
	}

	/**
	 * Reports a track's upload percentage, keyed by the track's local id.
	 */
	final void notifyUploadProgress(int itemId, int progress) {
		Intent intent = new Intent();
		intent.setAction("action_upload_progress");
		intent.setPackage(this.getPackageName());
		intent.putExtra("id", itemId);
		intent.putExtra("value", progress);
		this.sendBroadcast(intent);
	}

	private void notifySyncStart() {
		Intent intent = new Intent();
		intent.setAction("action_sync_start");
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
	}

	/**
	 * Stops the service and tells listeners the sync finished normally.
	 */
	final void endSync() {
		this.stopSelf();
		Intent intent = new Intent();
		intent.setAction("action_sync_end");
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
	}

	/**
	 * Reports the result of closing the trip on the server, with the parsed NetTrip on success or
	 * null on failure. In both cases it removes "trip_name" from the "application" preferences.
	 */
	private void notifyTripEnd(boolean result, NetTrip netTrip) {
		Intent intent = new Intent();
		intent.setAction("action_trip_end");
		intent.setPackage(getPackageName());
		intent.putExtra("netTrip", netTrip);
		intent.putExtra("result", result);
		SharedPreferences sp = getSharedPreferences("application", MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.remove("trip_name");
		e.commit();
		this.sendBroadcast(intent);
	}

	/**
	 * Called after an "action_stop". It broadcasts the cancel and stops the service.
	 */
	final void cancelSync() {
		Intent intent = new Intent();
		intent.setAction("action_sync_cancel");
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
		stopSelf();
	}

	public static boolean isSyncing() {
		return syncing;
	}

	private void addSyncingTask(int taskId, int taskType) {
		SyncingTask newTask = new SyncingTask(this);
		newTask.taskId = taskId;
		newTask.taskType = taskType;
		this.syncingTasks.add(newTask);
	}

	/**
	 * Removes every entry matching both id and type. An unknown pair removes nothing.
	 */
	private void removeSyncingTask(int taskId, int taskType) {
		Iterator<SyncingTask> iterator = this.syncingTasks.iterator();
		while (iterator.hasNext()) {
			SyncingTask task = iterator.next();
			if (task.taskId == taskId && task.taskType == taskType) {
				iterator.remove();
			}
		}
	}

	/**
	 * Receives every reply from the trip, journey and track managers. Request codes: 20 add trip,
	 * 21 update trip, 22 end trip, 30 paths, 100–149 add flight, 150–199 update flight, 201–249
	 * add hotel, 250–299 update hotel, 1000–10999 add track, 11000 and up update track.
	 */
	HttpTask.EventListenerV2 eventListener = new HttpTask.EventListenerV2() {

		@Override
		public void onReturnStream(InputStream stream, int requestCode, int returnCode) {
		}

		@Override
		public void onReturnValues(String values, int requestCode, int returnCode) {
			Logger.e("return values requestCode = " + requestCode);
			// The server's reply holds the new trip id. It is saved on the trip and in the id
			// table (type 0), so later passes take the update path.
			if (requestCode == 20) {
				Logger.e("return values trip_add");
				Trip trip = tripCenter.getCurrentTrip();
				JSONObject json = null;
				// A reply that is not valid JSON is only printed. The trip keeps needUpload and
				// sends no end broadcast, but the reply is still counted below.
				if (returnCode == 200) {
					Logger.e("Trip add is succeed : " + values);
					try {
						json = new JSONObject(values);
						long netId = json.getLong("id");
						if (trip != null) {
							trip.needUpload = false;
							trip.netId = netId;
							tripCenter.saveTrip(trip);
							idDbManager.insertNetId(trip.id, netId, 0);
							notifyUploadEnd(trip.id, 0, true, "");

							// The trip now has a server id, so a second pass uploads the flights,
							// hotels, tracks and paths this sync counted under it. With none
							// counted the sync ends here, and what was added since is left to the
							// next sync rather than sent by both.
							if (uploadedCount + 1 < pendingCount) {
								new Thread(new SyncRunable(SyncService.this)).start();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// On failure the trip's children are not sent in this sync, because the second
					// pass starts only on success.
					String error = Utility.getErrorMessage(values);
					if (trip != null)
						notifyUploadEnd(trip.id, 0, false, error);
				}
				// Every reply, success or failure, counts once toward pendingCount.
				uploadedCount++;
				updateNotification();
			} else if (requestCode == 21) {
				// Successful update clears needUpload so the trip is not sent again.
				Trip trip = tripCenter.getCurrentTrip();
				if (returnCode == 200) {
					trip.needUpload = false;
					tripCenter.saveTrip(trip);
					notifyUploadEnd(trip.id, 0, true, "");
				} else {
					String error = Utility.getErrorMessage(values);
					notifyUploadEnd(trip.id, 0, false, error);
				}
				uploadedCount++;
				updateNotification();
				Logger.e("trip updata values = " + values);
			} else if (requestCode == 22) {
				NetTrip netTrip = null;
				boolean result = true;
				// On success the trip is finished locally and the reply parsed. On failure
				// pendingEnd is cleared and saved, so the end is not retried automatically at the
				// end of the next sync.
				if (returnCode == 200) {
					tripCenter.finishTrip();
					netTrip = BeanFactory.parseTrip(values);
				} else {
					Trip currTrip = tripCenter.getCurrentTrip();
					currTrip.pendingEnd = false;
					tripCenter.saveTrip(currTrip);
					result = false;
				}
				// Returns before the count check below, because the end request is sent after that
				// check has already passed.
				notifyTripEnd(result, netTrip);
				return;
			} else if (requestCode == 30) {
				Logger.e("path add end, return code = " + returnCode + "; values = " + values);
				// Success clears the path's need-upload flag for all pending points at once.
				if (returnCode == 200) {
					tripCenter.setPathNeedUpload(false);
					notifyUploadEnd(-1, 2, true, "");
				} else {
					String error = Utility.getErrorMessage(values);
					notifyUploadEnd(-1, 2, false, error);
				}
				uploadedCount++;
				updateNotification();
			} else if ((requestCode >= 100) && (requestCode < 200)) {
				// The code range tells add from update, and subtracting the base gives the index
				// into flights.
				Flight cacheFlight = null;
				JSONObject json = null;
				// Adds also store the new server id (type 3), so a later edit goes through
				// updateFlight.
				if (requestCode < 150) {
					int writeAheadIndex = requestCode - 100;
					cacheFlight = flights.get(writeAheadIndex);
					if (returnCode == 200) {
						try {
							json = new JSONObject(values);
							long netId = json.getLong("id");
							idDbManager
									.insertNetId(cacheFlight.id, netId, 3);
							cacheFlight.needUpload = false;
							cacheFlight.netId = netId;
							tripCenter.saveFlight(cacheFlight);
							notifyUploadEnd(cacheFlight.id, 3, true, "");
							Logger.e("track add values = " + values);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Logger.e("add fileds values = " + values);
						String error = Utility.getErrorMessage(values);
						notifyUploadEnd(cacheFlight.id, 3, false, error);
					}
				} else if (requestCode >= 150) {
					int writeAheadIndex = requestCode - 150;
					cacheFlight = flights.get(writeAheadIndex);

					if (returnCode == 200) {
						Logger.e("updata local is " + writeAheadIndex);
						Logger.e("flight needUpload = " + cacheFlight.needUpload);
						// Resetting modifyStatus to 0 makes the next sync send a full update
						// again, not a time-only status change.
						cacheFlight.needUpload = false;
						cacheFlight.modifyStatus = 0;
						tripCenter.saveFlight(cacheFlight);
						notifyUploadEnd(cacheFlight.id, 3, true, "");
						Logger.e("flight updata values = " + values);
					} else {
						String error = Utility.getErrorMessage(values);
						notifyUploadEnd(cacheFlight.id, 3, false, error);
					}
				}
				uploadedCount++;
				updateNotification();
			} else if ((requestCode >= 201) && (requestCode < 300)) {
				// Hotels mirror flights: 201–249 are adds that store a type 4 server id, and
				// 250–299 are updates.
				Hotel cacheHotel = null;
				JSONObject json = null;
				if (requestCode < 250) {
					int writeAheadIndex = requestCode - 201;
					cacheHotel = hotels.get(writeAheadIndex);
					if (returnCode == 200) {
						try {
							json = new JSONObject(values);
							long netId = json.getLong("id");
							idDbManager
									.insertNetId(cacheHotel.id, netId, 4);
							cacheHotel.netId = netId;
							cacheHotel.needUpload = false;
							tripCenter.saveHotel(cacheHotel);
							notifyUploadEnd(cacheHotel.id, 4, true, "");
							Logger.e("track add values = " + values);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Logger.e("add fileds values = " + values);
						String error = Utility.getErrorMessage(values);
						notifyUploadEnd(cacheHotel.id, 4, false, error);
					}
				} else if (requestCode >= 250) {
					int writeAheadIndex = requestCode - 250;
					cacheHotel = hotels.get(writeAheadIndex);
					if (returnCode == 200) {
						Logger.e("updata local is " + writeAheadIndex);
						Logger.e("track needUpload = " + cacheHotel.needUpload);
						cacheHotel.needUpload = false;
						tripCenter.saveHotel(cacheHotel);
						notifyUploadEnd(cacheHotel.id, 4, true, "");
						Logger.e("track updata values = " + values);
					} else {
						String error = Utility.getErrorMessage(values);
						notifyUploadEnd(cacheHotel.id, 4, false, error);
					}
				}
				uploadedCount++;
				updateNotification();
			} else {
				// Anything not matched above is treated as a track reply.
				Track cacheTrack = null;
				JSONObject json = null;
				// A successful add stores the server id (type 1) and the server's mileage_added.
				// optDouble gives NaN when that field is missing.
				if ((requestCode >= 1000) && (requestCode < 11000)) {
					int writeAheadIndex = requestCode - 1000;
					cacheTrack = tracks.get(writeAheadIndex);
					if (returnCode == 200) {
						try {
							json = new JSONObject(values);
							long netId = json.getLong("id");
							Logger.e("updata local is " + writeAheadIndex);
							idDbManager
									.insertNetId(cacheTrack.id, netId, 1);
							cacheTrack.needUpload = false;
							cacheTrack.mileage_added = json.optDouble("mileage_added");
							cacheTrack.netTrackId = netId;
							tripCenter.saveTrack(cacheTrack);
							notifyUploadEnd(cacheTrack.id, 1, true, "");
							Logger.e("track add values = " + values);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else if (returnCode == -1) {
						// -1 is the code SyncRunable feeds in for a track whose photo was never
						// ready, so it gets the photo failure message instead of a server error.
						String error = getString(R.string.photo_get_failure);
						notifyUploadEnd(cacheTrack.id, 1, false, error);
					}
					else {
						Logger.e("add fileds values = " + values);
						String error = Utility.getErrorMessage(values);
						notifyUploadEnd(cacheTrack.id, 1, false, error);
					}
				} else {
					// Updates accept a reply whose JSON fails to parse: the track is still marked
					// uploaded, and only mileage_added is left unchanged.
					int writeAheadIndex = requestCode - 11000;
					cacheTrack = tracks.get(writeAheadIndex);
					if (returnCode == 200) {
						try {
							json = new JSONObject(values);
							cacheTrack.mileage_added = json.optDouble("mileage_added");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Logger.e("updata local is " + writeAheadIndex);
						Logger.e("track needUpload = " + cacheTrack.needUpload);
						cacheTrack.needUpload = false;
						tripCenter.saveTrack(cacheTrack);
						notifyUploadEnd(cacheTrack.id, 1, true, "");
						Logger.e("track updata values = " + values);
					} 
					else if (returnCode == -1) {
						String error = getString(R.string.photo_get_failure);
						notifyUploadEnd(cacheTrack.id, 1, false, error);
					}
					else {
						String error = Utility.getErrorMessage(values);
						notifyUploadEnd(cacheTrack.id, 1, false, error);
					}
				}
				uploadedCount++;
				updateNotification();
			}
			// When every counted reply has arrived, the notification is removed. The sync either
			// closes a trip marked pendingEnd on the server (request 22) or ends normally.
			if (uploadedCount == pendingCount) {
				SyncService.syncing = false;
				Logger.e("remove notifacation");
				notificationManager.cancel(10);
	    		Trip trip = tripCenter.getCurrentTrip();
	    		if (trip != null && trip.pendingEnd) {
	    			NetTripManager tripManager = new NetTripManager(getApplicationContext());
	    			NetIdDBManager idDbManager = new NetIdDBManager(getApplicationContext());
	    			if (trip != null) {
	    				trip.endTime = System.currentTimeMillis();
	    				// The trip's server id is read again from the id table, which the add
	    				// callback filled if the trip was new in this sync.
	    				trip.netId = idDbManager.getNetId(trip.id, 0);
	    				tripManager.endTrip(trip, 22, eventListener);
	    			}
	    		} else {
	    			endSync();
	    		}
			}
		}

		@Override
		public void onStart(int requestCode) {
			if (requestCode == 20) {
			} else if (requestCode == 21) {
			} else if (requestCode == 22) {
			} else if (requestCode == 30) {
				Logger.e("PATH_START");
				notifyUploadStart(-1, 2);
			} else if ((requestCode >= 100) && (requestCode < 200)) {
				if (requestCode < 150) {
					int writeAheadIndex = requestCode - 100;
					Flight cacheFlight = flights.get(writeAheadIndex);
					notifyUploadStart(cacheFlight.id, 3);
					Logger.e("ADD FLIGHT START");
				} else if (requestCode >= 150) {
					int writeAheadIndex = requestCode - 150;
					if (flights != null) {
						Logger.e("updata flights local is " + writeAheadIndex);
						Logger.e("flights size = " + flights.size());
						Flight cacheFlight = flights.get(writeAheadIndex);
						notifyUploadStart(cacheFlight.id, 3);
						Logger.e("UPDATA HOTEL START");
					}
				}
			} else if ((requestCode >= 201) && (requestCode < 300)) {
				if (requestCode < 250) {
					int writeAheadIndex = requestCode - 201;
					Hotel cacheHotel = hotels.get(writeAheadIndex);
					notifyUploadStart(cacheHotel.id, 4);
					Logger.e("ADD HOTEL START");
				} else if (requestCode >= 250) {
					int writeAheadIndex = requestCode - 250;
					if (hotels != null) {
						Logger.e("updata hotels local is " + writeAheadIndex);
						Logger.e("hotels size = " + hotels.size());
						Hotel cacheHotel = hotels.get(writeAheadIndex);
						notifyUploadStart(cacheHotel.id, 4);
						Logger.e("UPDATA HOTEL START");
					}

				}
			} else if ((requestCode >= 1000) && (requestCode < 11000)) {
				// Codes from 1000 up to 10999 are track adds, and anything past them is decoded as
				// a track update at code minus 11000.
				int writeAheadIndex = requestCode - 1000;
				Track cacheTrack = tracks.get(writeAheadIndex);
				notifyUploadStart(cacheTrack.id, 1);
				Logger.e("ADD TRACK START");
			} else {
				int writeAheadIndex = requestCode - 11000;
				if (tracks != null) {
					Logger.e("updata track local is " + writeAheadIndex);
					Logger.e("track size = " + tracks.size());
					Track cacheTrack = tracks.get(writeAheadIndex);
					notifyUploadStart(cacheTrack.id, 1);
					Logger.e("UPDATA TRACK START");
				}
			}
		}

		@Override
		public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
		}

		@Override
		public void onProgress(int progress, int requestCode) {
			Track track = null;
			if (requestCode >= 1000 && requestCode < 11000) {
				track = tracks.get(requestCode - 1000);
			} else {
				track = tracks.get(requestCode - 11000);
			}
			if (track != null) {
				notifyUploadProgress(track.id, progress);
			}
		}

	};
}
