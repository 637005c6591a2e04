/*
 * Downloads an APK from the URL in the start intent, shows progress in a notification and, when
 * the download finishes, opens the package installer on the file. onStartCommand checks
 * connectivity and starts a background thread that runs downloadApk and writeStreamToFile. Each
 * state change goes through postStatus, which records it and uses a short-lived HttpThread to post
 * an HttpRunnable to the main-thread Handler. HttpRunnable updates the notification, opens the
 * file on finish, shows an error view on failure and tells the observer if one is set. The
 * volatile status keeps a second start from launching another download while one is connecting or
 * downloading.
 */
package com.oblarel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import com.oblarel.net.okhttp.OkHttpClientManager;

import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private NotificationManager notificationManager;
	private RemoteViews notificationViews;

	private Notification notification = null;
	/**
	 * When true, progress is posted every 1/100 of the file; when false, every 1/33.
	 */
	private boolean coarseProgress = false;
	
	private HttpObserver observer = null;
	private ConnectivityManager connectivityManager;
	/**
	 * The download is always saved under this name through PathUtility.getApkFile.
	 */
	private String apkFileName = "oblarel.apk";
	private String downloadUrl = null;
    private long progressBytes;
    private long totalBytes;
	/**
	 * Set by cancelNotification and checked between reads in writeStreamToFile; reset on every
	 * start command.
	 */
	private boolean cancelled = false;	
	
	/**
	 * volatile because the download thread writes it through postStatus while onStartCommand reads
	 * it on the main thread.
	 */
	private volatile int status;

	/**
	 * Created while the service is constructed on the main thread, so the runnables posted to it
	 * update the notification there.
	 */
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate() {
		super.onCreate();
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		status = UpdateStatus.STATUS_UNDOWNLOADED;		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null)
			return super.onStartCommand(intent, flags, startId);	
		// The URL is taken from the intent only when no download is under way, so a repeated start
		// cannot change it mid-download.
		if (status == UpdateStatus.STATUS_READY
			|| status == UpdateStatus.STATUS_UNDOWNLOADED
			|| status == UpdateStatus.STATUS_ERROR
			|| status == UpdateStatus.STATUS_NETWORK_ERROR
		) {
			downloadUrl = intent.getStringExtra("download_url");
		}
		
		cancelled = false;
		
		// With no connected network a toast is shown and the service stops; otherwise a download
		// starts unless one is connecting or downloading.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			Utility.showToast(this, R.string.toast_error_network);
			stopSelf();
		} else if (status != UpdateStatus.STATUS_CONNECTING
			&& status != UpdateStatus.STATUS_DOWNLOADING) {	
			showNotification();
			startDownload();		
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected void startDownload() {
		// Set before the thread starts, so a start command that arrives at once sees CONNECTING
		// and does not start another download.
		status = UpdateStatus.STATUS_CONNECTING;
		Thread thread = new Thread() {
	           public void run() {
	        	   downloadApk();
	        	   // Whatever downloadApk's outcome, READY is posted afterwards, which lets a
	        	   // later start command download again.
	        	   postStatus(UpdateStatus.STATUS_READY, 0, 0);      	   
	           }
	    };

       thread.start(); 	
	}
	
	/**
	 * The fields are written on the calling thread; HttpThread and HttpRunnable carry copies of
	 * the values to the handler's thread.
	 */
	private void postStatus(int status, long progressBytes, long totalBytes) {
		this.status = status;
		this.progressBytes = progressBytes;
		this.totalBytes = totalBytes;
		
        HttpThread thread = new HttpThread(this.status, this.progressBytes, this.totalBytes, apkFileName);
        thread.start();
	}

	public void updateProgress(long progressBytes, long totalBytes) {		
		int progress = 0;
		if (totalBytes > 0) {
			// For example, 512000 of 2048000 bytes gives 25; a total of 0 or the unknown -1 leaves
			// the bar at 0.
			progress = (int) (progressBytes * 100 / totalBytes);
			if (progress > 100) {
				progress = 100;
			}
		}
		
		notification.contentView.setProgressBar(R.id.pbSync, 100, progress, false);		
		notification.defaults = 0;
		notification.tickerText = this.getText(R.string.notifi_app_downloading);
		
		notificationManager.notify(R.string.notifi_app_downloading, notification);
	}
	
    /**
     * Does nothing if the file is missing; otherwise it starts the installer view as a new task
     * and stops the service.
     */
    public void openFile(String fileName) {
        File file = PathUtility.getApkFile(fileName);
        String path = file.getPath();
        if (!file.exists()) {
        	return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        startActivity(intent);
        
        stopSelf();
    }	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void showNotification() {				
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		notification = new Notification();
		notificationViews = new RemoteViews(this.getPackageName(), R.layout.syncing_notification);
		notificationViews.setTextViewText(R.id.tvSyncing, this.getText(R.string.notifi_app_downloading));
		notification.contentView = notificationViews;		
		notification.tickerText = this.getText(R.string.notifi_app_downloading);
		notification.icon = R.drawable.notification_icon;
		// The notification is dismissed when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentView.setProgressBar(R.id.pbSync, 100, 0, false);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		
		notificationManager.notify(R.string.notifi_app_downloading, notification);
	}

	private void downloadApk() {
		HttpURLConnection conn = null;
		try {
			URL url = OkHttpClientManager.toApiServer(okhttp3.HttpUrl.parse(downloadUrl)).url();
			conn = (HttpURLConnection) url.openConnection();
			// Connect and read each give up after 10 seconds, and the catch below reports the
			// timeout as NETWORK_ERROR.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			
			postStatus(UpdateStatus.STATUS_CONNECTING, 0, 0);
            conn.connect();						
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// Without a Content-length header, length stays -1; writeStreamToFile then gets a
				// step of 0, so it posts after every read and the bar shows 0.
				String lengthString = conn.getHeaderField("Content-length");
				long length = -1;
				if (lengthString != null && lengthString.length() > 0) {
					length = Integer.valueOf(Integer.parseInt(lengthString));
				}
				postStatus(UpdateStatus.STATUS_DOWNLOADING, 0, 0);
				
				InputStream is = conn.getInputStream();			
				File file = PathUtility.getApkFile(apkFileName);
				// Any earlier APK under the same name is removed before writing.
				if (file.exists()) {
					file.delete();
					Logger.e("file is exists");
				}				
				writeStreamToFile(is, apkFileName, length);				
				is.close();
			} else {
				// A non-200 response is reported as ERROR, while exceptions are reported as
				// NETWORK_ERROR.
				postStatus(UpdateStatus.STATUS_ERROR, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			postStatus(UpdateStatus.STATUS_NETWORK_ERROR, 0, 0);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeStreamToFile(InputStream is, String fileName, long totalBytes) {
		FileOutputStream outStream = null;
		try {
			try {
				File file = PathUtility.getApkFile(fileName);
				outStream = new FileOutputStream(file);
				// delta is the byte step between progress posts: a 3,300,000-byte file gives
				// 100,000 with 33 steps and 33,000 with 100 steps.
				long delta = totalBytes;
				if (coarseProgress) {
					delta /= 100;
				} else {
					delta /= 33;
				}
				long nextProgress = delta;
				long progressBytes = 0;
				int bytesRead = -1;
				byte[] buffer = new byte[1024];
				
				postStatus(UpdateStatus.STATUS_DOWNLOADING, 0, totalBytes);
				while ((bytesRead = is.read(buffer, 0, 1024)) != -1) {
					// A cancel ends the loop without posting FINISHED, so the installer is not
					// opened.
					if (cancelled) 
						return;
					
					outStream.write(buffer, 0, bytesRead);
					progressBytes += bytesRead;
					if(progressBytes >= nextProgress) {
						postStatus(UpdateStatus.STATUS_DOWNLOADING, progressBytes, totalBytes);	
						nextProgress += delta;
					}
				}
				// FINISHED makes HttpRunnable cancel the notification and open the installer.
				postStatus(UpdateStatus.STATUS_DOWNLOAD_FINISHED, progressBytes, totalBytes);
				outStream.close();
				is.close();
            } catch (Exception e) {
            	postStatus(UpdateStatus.STATUS_NETWORK_ERROR, 0, 0);
            }
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
				is.close();
    		} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Removes the progress notification and sets cancelled, which stops writeStreamToFile at its
	 * next read.
	 */
	public void cancelNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		notificationManager.cancel(R.string.notifi_app_downloading);
		cancelled = true;
	}
	
	/**
	 * Relies on showNotification having created notification and notificationManager; only the
	 * text changes to the error string.
	 */
	public void showErrorNotification() {
		notificationViews = new RemoteViews(this.getPackageName(), R.layout.syncing_notification);
		notificationViews.setTextViewText(R.id.tvSyncing, this.getText(R.string.notifi_downloading_error));
		notification.contentView = notificationViews;		
		notificationManager.notify(R.string.notifi_app_downloading, notification);
	}

    /**
     * Its only job is to post an HttpRunnable to the handler from a fresh thread, using values
     * copied at construction.
     */
    class HttpThread extends Thread{
    	public int status;
    	public long progress;
    	public long total;
    	public String fileName;

        public HttpThread(int status, long progress, long total, String fileName){   
        	this.status = status;
        	this.progress = progress;
        	this.total = total;
        	this.fileName = fileName;
        }

        public void run() {
        	HttpRunnable runnable = new HttpRunnable( this.status, this.progress, this.total, this.fileName);
        	handler.post(runnable);
        }
    }
    
    /**
     * Runs on the handler's thread and turns a status into notification work.
     */
    class HttpRunnable implements Runnable{
    	public int status;
    	public long progress;
    	public long total;
    	public String fileName;
    	public HttpRunnable(int status, long progress, long total, String fileName) {   
    		this.status = status;
    		this.progress = progress;
    		this.total = total;
    		this.fileName = fileName;
        }
        public void run() {
        	try {        		
	        	if (UpdateStatus.STATUS_DOWNLOAD_FINISHED == this.status) {
	                cancelNotification();
	                openFile(this.fileName);
	        	} else if (UpdateStatus.STATUS_DOWNLOADING == this.status) {
	        		updateProgress(this.progress, this.total);
	        	} else if (UpdateStatus.STATUS_ERROR == this.status
             		|| UpdateStatus.STATUS_NETWORK_ERROR == this.status ) {
	                showErrorNotification();
	        	}
	
	            if (observer != null) {
	        		observer.onStatusChanged(this.status, this.progress, this.total, this.fileName);
	        	}
        	} catch (Exception e){
        		postStatus(UpdateStatus.STATUS_NETWORK_ERROR, 0, 0);
        		e.printStackTrace();
         	}
        }
    }
    
    interface HttpObserver
    {
        /**
         * Gets the same values HttpRunnable handles, after the notification work for that status.
         */
        void onStatusChanged(int status, long progressBytes, long totalBytes, String fileName);
    }
    
    /**
     * Negative codes are failures; READY, UNDOWNLOADED and both errors let onStartCommand take a
     * new URL.
     */
    static class UpdateStatus {
        static final int STATUS_DOWNLOAD_FINISHED = 6;
        static final int STATUS_DOWNLOADING = 5;
        static final int STATUS_ERROR = -1;
        static final int STATUS_CONNECTING = 3;
        static final int STATUS_NETWORK_ERROR = -2;
        static final int STATUS_READY = 7;
        static final int STATUS_UNDOWNLOADED = 1;
    }
}
