/*
 * Downloads the photos of a trip's tracks to local storage, writes a thumbnail for each one and
 * broadcasts progress. onHandleIntent loads the tracks. A file that is already cached becomes a
 * local path straight away. Every other URL goes to HttpCommCenter with its list index as the
 * request code. TripEventListener writes each returned body to disk, updates the matching track
 * and counts it through postCompleted. completedCount and totalCount are shared between the worker
 * thread and the handler's thread, and the static downloading flag stops a second intent from
 * starting a batch while one is running. When the count reaches the total, the tracks are deleted
 * from the trip center, 100 is broadcast and the service stops itself.
 */
package com.oblarel.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;

import com.oblarel.bean.Track;
import com.oblarel.bean.Trip;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.net.HttpCommCenter;
import com.oblarel.net.HttpTask;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResumableTripService extends IntentService {
	public class TripTask {

	}
	/**
	 * Tracks of the current batch; index i matches photoUrls index i and the request code given to
	 * downloadBytes.
	 */
	private List<Track> tracks;
	private Trip trip;
	/**
	 * Changed under the service's monitor both from onHandleIntent and from postCompleted.
	 */
	private int completedCount;
	private int totalCount;
	private Handler handler;
	/**
	 * Static so isDownloading can read it without an instance; it is set when a batch starts and
	 * cleared when it ends.
	 */
	private static boolean downloading;
	private CurrentTripCenter tripCenter;
	private HttpCommCenter httpCenter;
	/**
	 * Written to Track.sourceType once a track's photo points at a local file.
	 */
	private final int localSourceType = 1;
	private String imageExtension = ".jpg";
	/**
	 * Receives each download result; the what argument is the index into photoUrls and tracks.
	 */
	public class TripEventListener implements HttpTask.EventListener {
		File photoDir;
		long tripId;
		List<String> photoUrls;
		int totalCount;
		@Override
		public void onReturnBytes(final byte[] value, final  int what, final int statusCode) {		
			// A non-200 status still counts the track as completed so the batch can finish; that
			// track keeps its remote URL.
			if (statusCode == 200) {  			
				final String url = photoUrls.get(what);
				// The local name is the MD5 of the URL plus .jpg, the same name onHandleIntent
				// checks for a cached copy.
				final File file = new File(photoDir, Utility.md5(url) + imageExtension);
				if (file.exists()) {
					file.delete();
					Logger.e("file is exists");
				}
				FileOutputStream photoStream = null;
				try {
					file.createNewFile();
					photoStream = new FileOutputStream(file);
					photoStream.write(value);
					photoStream.flush();
					photoStream.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// A failed write removes the partial file, so the decode below returns null
					// and the track stays unchanged.
					file.delete();
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
				} finally {
					if (photoStream != null) {
						try {
							photoStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
                
				// This first decode only checks that the file is a readable image and gets its
				// size; RGB_565 uses two bytes per pixel.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
				// Only a decodable file replaces the track's remote URL with the local path.
				if (bitmap != null) {
				tracks.get(what).photo = file.getPath();
				Logger.e("ResumableTripService file: "+file.getPath());
				tracks.get(what).sourceType = localSourceType;
				// If this photo is the trip's cover, the cover moves to the local path and the
				// trip is saved.
				if (url.equalsIgnoreCase(trip.cover)) {
					trip.cover = file.getPath();
					tripCenter.updateTrip(trip);
				}
				File thumbnailFile = new File(PathUtility.getTrackThumbnailDir((int)tripId),Utility.md5(url) + imageExtension);
				// The second decode reuses the same options, with a sample size derived from the
				// full size and a 250x250 target.
				options.inSampleSize = ImageUtility.computeSampleSize(
						bitmap.getHeight(), bitmap.getWidth(), 250, 250);
				Bitmap thumbnail = BitmapFactory.decodeFile(file.getPath(), options);
				try {
					// createNewFile returns false if the thumbnail already exists, so an existing
					// thumbnail is kept.
					if (thumbnailFile.createNewFile()) {
						FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
						thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} 
				}

				postCompleted();

			} else {
				postCompleted();
			}

		}
		
		/**
		 * Counts one finished track on the handler's thread under the service's lock, then either
		 * ends the batch or broadcasts progress.
		 */
		private void postCompleted() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					synchronized (ResumableTripService.this) {
						completedCount++;
						if(completedCount == ResumableTripService.this.totalCount){
							tripCenter.deleteTracks(tracks);
							stopSelf();
							sendProgressBroadcast(tripId, 100);
							downloading = false;
						}else{
							// Progress runs from 2 to 100: with 4 tracks, one done gives 1*98/4+2
							// = 26 and three done give 75.
							int value = completedCount * 98 / ResumableTripService.this.totalCount + 2;
							sendProgressBroadcast(tripId, value);
						}
					}
				}
			});
		}

		@Override
		public void onStart(int what) {
			
		}

		@Override
		public void onReturnValues(String value, int what, int statusCode) {
			
		} 
	}
	public ResumableTripService() {
		super("ResumableTripService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		httpCenter = new HttpCommCenter(this.getApplicationContext());
		// The Handler binds to the thread that runs onCreate, the main thread, so postCompleted's
		// runnables run there.
		tripCenter = CurrentTripCenter.getInstance(this);
		handler = new Handler();
		Logger.e("ResumableTripService onCreate downlaoding: "+downloading);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.e("ResumableTripService onStartCommand downlaoding: "+downloading);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			Logger.debug("debug","intent != null!!");
			final String action = intent.getAction();
			// A missing trip_id reads as 0.
			final long tripId = intent.getLongExtra("trip_id",0);
			if(action.equals("com.oblarel.service.resumable_trip")){
				tracks = tripCenter.getTracksInRange((int)tripId, 3);
				ArrayList<String>photoUrls = new ArrayList<String>();
				// track.photo is read as the URL to fetch.
				for(Track track : tracks){
					photoUrls.add(track.photo);
				}
				// An intent that arrives with tracks while a batch is running does nothing
				// further.
				if(photoUrls.size() > 0 && downloading == false){
					
					downloading = true;
					File photoDir = PathUtility.getTrackPhotoDir((int)tripId);
					trip = tripCenter.loadCurrentTrip();
					completedCount = 0;
					totalCount = photoUrls.size();
	
					TripEventListener listener = new TripEventListener();
					listener.photoDir = photoDir;
					listener.tripId = tripId;
					listener.photoUrls = photoUrls;
					listener.totalCount = completedCount + photoUrls.size();
					int len = photoUrls.size();
					for(int i=0;i<len;i++){
						String url = photoUrls.get(i);
						final File file = new File(photoDir, Utility.md5(url) + imageExtension);
						// A file already present under the MD5 name counts as done at once, with
						// no request.
						if (file.exists()) {
							synchronized (ResumableTripService.this) {
							completedCount++;
		
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inPurgeable = true;
							options.inInputShareable = true;
							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
							tracks.get(i).photo = file.getPath();
							tracks.get(i).sourceType = localSourceType;
							File thumbnailFile = new File(PathUtility.getTrackThumbnailDir((int)tripId),Utility.md5(url) + imageExtension);
							if(bitmap != null){
								options.inSampleSize = ImageUtility.computeSampleSize(
										bitmap.getHeight(), bitmap.getWidth(), 250, 250);
								Bitmap thumbnail = BitmapFactory.decodeFile(file.getPath(), options);
		
								try {
									if (thumbnailFile.createNewFile()) {
										FileOutputStream outputStream;
										outputStream = new FileOutputStream(thumbnailFile);
										thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
										outputStream.flush();
										outputStream.close();
									}
								} catch (IOException e) {
		
									e.printStackTrace();
								} 
							}else{
								// the cached file is unreadable, fetch it again
								completedCount--;
								httpCenter.downloadBytes(url, listener, i);
							}

							// When every file was cached, the batch ends here on the worker thread
							// rather than in postCompleted.
							if (completedCount == totalCount) {
								stopSelf();
								tripCenter.deleteTracks(tracks);
								sendProgressBroadcast(tripId,100);
								downloading = false;
			
							} else {
								// progress is reported in the range 2..100
								int value = completedCount * 98 / totalCount + 2;
								sendProgressBroadcast(tripId, value);
							}
							}
						} else {
							httpCenter.downloadBytes(url, listener, i);
						}
					}
				}else if(photoUrls.size() == 0){
					
					// With no tracks there is nothing to fetch, so completion is reported right
					// away.
					sendProgressBroadcast(tripId, 100);
					downloading = false;
					stopSelf();
				}
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Logger.e("ResumableTripService onDestroy: downlaoding "+downloading);
	}

	public static boolean isDownloading(){
		return downloading;
	}
	/**
	 * Sent for every step, not only the last, as a broadcast with action resumable_end carrying
	 * trip_id and progress_value.
	 */
	private synchronized void sendProgressBroadcast(long tripId,int value){
		Intent intent = new Intent();
		intent.setAction("com.oblarel.service.resumable_end");
		intent.putExtra("trip_id", tripId);
		intent.putExtra("progress_value", value);
		sendBroadcast(intent);
	}
}
