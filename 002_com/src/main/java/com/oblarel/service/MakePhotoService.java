/*
 * Turns queued source photos into resized, rotated JPEGs on one worker thread and reports each one
 * it writes. Work enters in two ways: onCreate queues the unready tracks the trip center returns,
 * and onStartCommand queues one task for each "task" intent whose targetPath is not already
 * pending. Tasks wait in a synchronized list and are taken from index 0, while pendingPaths holds
 * the target paths of queued tasks so the same target is not queued twice. The processing flag,
 * tested and set under the service's lock, lets onStartCommand start a new MakePhotos thread only
 * when none is marked as running. The service stops itself once the worker finds the list empty or
 * gives up on a task.
 */
package com.oblarel.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.oblarel.bean.Track;
import com.oblarel.datacenter.CurrentTripCenter;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.utility.ImageUtility;
import com.oblarel.utility.Logger;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑照片服务
 */
public class MakePhotoService extends Service {
	/**
	 * Work queue read in order: the worker only reads and removes index 0, and only the worker
	 * removes, so tasks run in the order they were added.
	 */
	private List<Task> tasks;

	/**
	 * Target paths of tasks that are queued or in progress; only the keys matter. An entry is
	 * removed when its task ends, whether or not the photo was written, so the same target can be
	 * queued again afterwards.
	 */
	private Map<String, Boolean> pendingPaths;

	/**
	 * True while a worker is running or about to start; volatile so the worker's final write is
	 * seen by onStartCommand on the main thread.
	 */
	private volatile boolean processing;

	/**
	 * Passed to the sample-size calculation, and also the cap that the scale step applies to both
	 * portrait height and landscape width.
	 */
	private final int maxWidth = 1600;

	/**
	 * Used only for the sample-size calculation.
	 */
	private final int maxHeight = 1600;

	/**
	 * Supplies the unready tracks at creation and is told when a target photo has been saved.
	 */
	private CurrentTripCenter tripCenter;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.e("MakePhotoService onCreate");
		this.processing = false;
		this.tripCenter = CurrentTripCenter.getInstance(
				getApplicationContext());
		// Both collections are wrapped because onStartCommand adds on the main thread while the
		// worker reads and removes.
		this.pendingPaths = Collections.synchronizedMap(new HashMap<String, Boolean>());

		this.tasks = Collections.synchronizedList(new ArrayList<Task>());

		// Queues the unready tracks from both trip-center queries, each carrying its earth
		// coordinates for the GPS tags written later.
		List<Track> tracks = tripCenter.getUnreadyTracks();
		tracks.addAll(tripCenter.getUnreadyTracksOfLatestTrip());

		if (tracks != null) {
			int size = tracks.size();
			Logger.e("MakePhotoService track count:" + size);

			for (int i = 0; i < size; i++) {
				Track track = tracks.get(i);

				Task task = new Task();
				task.sourcePath = track.photoSource;
				task.sourceType = track.sourceType;
				task.targetPath = track.photo;
				task.latitude = track.earthLatitude;
				task.longitude = track.earthLongitude;

				this.tasks.add(task);
				this.pendingPaths.put(task.targetPath, true);
			}
		}

		// With nothing queued the service stops at once; otherwise processing is raised before the
		// thread starts, so a later onStartCommand sees a worker running.
		if (this.tasks.size() > 0) {
			processing = true;
			new MakePhotos().start();
		} else {
			this.stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				Logger.e("MakePhotoService track action:" + action);
				if ("task".equals(action)) {
					String targetPath = intent.getStringExtra("targetPath");
					// A target that is already pending is ignored, so repeated intents for one
					// photo make one task. Tasks built here set no coordinates, so latitude and
					// longitude stay 0.0.
					if (this.pendingPaths.get(targetPath) == null) {
						String sourcePath = intent.getStringExtra("sourcePath");
						// Falls back to -1 when the extra is missing; the worker has branches only
						// for type 0 (file path) and type 1 (content Uri).
						int sourceType = intent.getIntExtra("sourceType", -1);

						Task task = new Task();
						task.sourcePath = sourcePath;
						task.sourceType = sourceType;
						task.targetPath = targetPath;

						// Adding the task and testing the flag happen together under the lock the
						// worker holds for its empty check.
						synchronized (this) {
							tasks.add(task);
							pendingPaths.put(task.targetPath, true);
							if (!processing) {
								processing = true;
								new MakePhotos().start();
							}
						}
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Takes the head task, decodes the source at reduced size, rotates and scales it, writes it as
	 * JPEG to targetPath, then updates the trip center, removes the task and broadcasts.
	 */
	private class MakePhotos extends Thread {
		public void run() {
			while (true) {
				synchronized (MakePhotoService.this) {
					// Checked under the lock that onStartCommand holds, so a task queued from here
					// on finds the flag cleared and starts a new thread.
					if (tasks.size() == 0) {
						MakePhotoService.this.stopSelf();
						processing = false;
						return;
					}
				}
				// Reading the size and index 0 outside the lock is sound because the list is
				// non-empty here and no other code removes tasks.
				Logger.e("tasks size = " + tasks.size());
				Task task = tasks.get(0);
				long start = System.currentTimeMillis();
				Bitmap resizedBitmap = null;
				Bitmap rotatedBitmap = null;
				// Type 1: sourcePath is a content Uri, and the orientation and file path come from
				// its MediaStore row.
				if (task.sourceType == 1) {
					Uri imageUri = Uri.parse(task.sourcePath);
					Cursor cursor = MediaStore.Images.Media.query(
							getContentResolver(), imageUri, new String[] {});

					if (cursor != null && cursor.moveToNext()) {
						int rotationAngle = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();

						Logger.i("MakePhotoService", "path = " + path);
						// 設置你要轉的角度
						Matrix matrix = new Matrix();
						// Rotation goes in first and the scale is appended later with postScale,
						// so the bitmap is rotated and then scaled.
						matrix.postRotate(rotationAngle);
						BitmapFactory.Options options = new BitmapFactory.Options();
						Bitmap tempBitmap = null;

						try {
							// The stream is opened so that a missing file throws here and leaves
							// tempBitmap null; the decoding itself reads from path.
							FileInputStream fis = new FileInputStream(path);
							// The first pass reads only the dimensions, so inSampleSize can be
							// chosen without allocating pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(path, options);
							options.inSampleSize = ImageUtility
									.calculateInSampleSize(options, maxWidth,
											maxHeight);
							Logger.e("inSampleSize:" + options.inSampleSize);
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;
							options.inPurgeable = true;// 同时設置才會有效
							options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
							options.inTempStorage = new byte[16 * 1024];

							tempBitmap = BitmapFactory.decodeFile(path, options);

							fis.close();
						} catch (Exception e) {
							Logger.e("Make Photo Failure");
						}

						// A failed step drops the head task and leaves the loop, which ends this
						// worker and stops the service.
						if (tempBitmap == null) {
							pendingPaths.remove(task.targetPath);
							tasks.remove(0);
							break;
						}

						float tempBitmapH = tempBitmap.getHeight();
						float tempBitmapW = tempBitmap.getWidth();

						Logger.i("MakePhotoService", "tempBitmapH = "
								+ tempBitmapH + "; tempBitmapW" + tempBitmapW);

						// Equivalent to height > width because both sides share the denominator,
						// so a square image counts as landscape. Example: 1200 high by 900 wide
						// gives 0.571 > 0.429, which is portrait.
						boolean isPortrait = tempBitmapH
								/ (tempBitmapH + tempBitmapW) > tempBitmapW
								/ (tempBitmapH + tempBitmapW);

						try {
							// Asks for a thumbnail at the decoded size with OPTIONS_RECYCLE_INPUT,
							// so later steps use only resizedBitmap and the dimensions saved
							// above.
							resizedBitmap = ThumbnailUtils.extractThumbnail(
									tempBitmap, (int) tempBitmapW,
									(int) tempBitmapH,
									ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
						} catch (OutOfMemoryError e) {
							Logger.e("MakePhotoService OutOfMemoryError");
						}

						if (resizedBitmap == null) {
							pendingPaths.remove(task.targetPath);
							tasks.remove(0);
							break;
						}

						// Caps the longer side at maxWidth. Example: a portrait 2400 high gives
						// 1600 / 2400 ≈ 0.667, while a landscape 1200 wide keeps 1.0.
						float scale = 1.0f;
						if (isPortrait) {
							// portrait
							if (tempBitmapH > maxWidth)
								scale = (float) maxWidth / tempBitmapH;
						} else {
							// landscape
							if (tempBitmapW > maxWidth)
								scale = (float) maxWidth / tempBitmapW;
						}

						Logger.i("photoO",
								"in h = "
										+ tempBitmapH
										+ "; in w = "
										+ tempBitmapW
										+ "; out h = "
										+ resizedBitmap
												.getHeight()
										+ "; out w = "
										+ resizedBitmap
												.getWidth());
						matrix.postScale(scale, scale);
						try {
							rotatedBitmap = Bitmap.createBitmap(resizedBitmap,
									0, 0, resizedBitmap.getWidth(),
									resizedBitmap.getHeight(), matrix, true);

						} catch (OutOfMemoryError e) {
							Logger.e("MakePhotoService OutOfMemoryError");
						}

						if (rotatedBitmap == null) {
							pendingPaths.remove(task.targetPath);
							tasks.remove(0);
							break;
						}

						Logger.i("photoO", "orientation = " + rotationAngle);
						Logger.i("photoO", "rotatedBitmap h = "
								+ rotatedBitmap.getHeight() + "; w = "
								+ rotatedBitmap.getWidth());
					} else {
						if (cursor != null) {
							cursor.close();
						}
						pendingPaths.remove(task.targetPath);
						tasks.remove(0);
						break;
					}
				}

				// Type 0: sourcePath is a file path and the rotation comes from its EXIF data; the
				// decode, scale and rotate steps match type 1.
				if (task.sourceType == 0) {
					String path = task.sourcePath;
					BitmapFactory.Options options = new BitmapFactory.Options();
					Bitmap tempBitmap = null;

					try {
						FileInputStream fis = new FileInputStream(path);
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						options.inSampleSize = ImageUtility
								.calculateInSampleSize(options, maxWidth,
										maxHeight);
						Logger.e("inSampleSize:" + options.inSampleSize);
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						options.inPurgeable = true;// 同时設置才會有效
						options.inInputShareable = true;// 当系统内存不够时候图片自动被回收
						options.inTempStorage = new byte[16 * 1024];

						tempBitmap = BitmapFactory.decodeFile(path, options);

						fis.close();
					} catch (Exception e) {
						Logger.e("Make Photo Failure");
					}

					if (tempBitmap == null) {
						pendingPaths.remove(task.targetPath);
						tasks.remove(0);
						break;
					}

					float tempBitmapH = tempBitmap.getHeight();
					float tempBitmapW = tempBitmap.getWidth();

					boolean isPortrait = tempBitmapH
							/ (tempBitmapH + tempBitmapW) > tempBitmapW
							/ (tempBitmapH + tempBitmapW);

					resizedBitmap = ThumbnailUtils.extractThumbnail(tempBitmap,
							(int) tempBitmapW, (int) tempBitmapH,
							ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					if (resizedBitmap == null) {
						pendingPaths.remove(task.targetPath);
						tasks.remove(0);
						break;
					}

					float scale = 1.0f;
					if (isPortrait) {
						// portrait
						if (tempBitmapH > maxWidth)
							scale = (float) maxWidth / tempBitmapH;
					} else {
						// landscape
						if (tempBitmapW > maxWidth)
							scale = (float) maxWidth / tempBitmapW;
					}

					Logger.i("photoO", "in h = " + tempBitmapH + "; in w = "
							+ tempBitmapW + "; out h = "
							+ resizedBitmap.getHeight() + "; out w = "
							+ resizedBitmap.getWidth());

					Matrix matrix = new Matrix();
					matrix.postRotate(ImageUtility.getExifRotation(path));
					matrix.postScale(scale, scale);
					try {
						rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
								resizedBitmap.getWidth(),
								resizedBitmap.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						Logger.e("MakePhotoService OutOfMemoryError");
					}

					if (rotatedBitmap == null) {
						pendingPaths.remove(task.targetPath);
						tasks.remove(0);
						break;
					}

					Logger.i("photoO", "rotatedBitmap h = "
							+ rotatedBitmap.getHeight() + "; w = "
							+ rotatedBitmap.getWidth());
				}
				Logger.e("rotated h = " + rotatedBitmap.getHeight() + "; w = "
						+ rotatedBitmap.getWidth());
				File f = new File(task.targetPath);
				FileOutputStream fos = null;
				FileOutputStream albumFos = null;
				// Set only after the target JPEG has been fully written; it gates the trip-center
				// update and the broadcast.
				boolean saved = false;

				try {
					fos = new FileOutputStream(f);
					long saveStart = System.currentTimeMillis();
					// Quality 85. A Bitmap carries no EXIF, so the target gets none of the
					// source's metadata.
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
					fos.flush();
					fos.close();
					saved = true;

					// Only file-path sources also get a copy in the album directory, under the
					// target's file name.
					if (task.sourceType == 0) {
						File file = PathUtility.getAlbumFile(f.getName());
						Logger.e("file path = " + file.getPath());
						// createNewFile returns false when the file already exists, so an existing
						// album file is left as is and gets no EXIF and no media scan.
						if (file.createNewFile()) {
							albumFos = new FileOutputStream(file);
							rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,
									85, albumFos);
							albumFos.flush();
							albumFos.close();
							// Lets the media scanner index the new album file so gallery apps list
							// it.
							scanMedia(file.getAbsolutePath());
							// 把原图Exif信息写入编辑图内
							ExifInterfaceImpl srcExif = new ExifInterfaceImpl(
									task.sourcePath);
							ExifInterfaceImpl destExif = new ExifInterfaceImpl(
									file.getPath());
							String[] attritNames = srcExif.getAttributeNames();
							// Copies every attribute name the source reports onto the album copy.
							for (String name : attritNames) {
								destExif.setAttribute(name,
										srcExif.getAttribute(name));
							}

							// GPS tags are written unless a coordinate equals 2000. Zero counts as
							// S or W, because only values above 0 give N or E.
							if (task.latitude != 2000
									&& task.longitude != 2000) {
								destExif.setAttribute(
										ExifInterface.TAG_GPS_LATITUDE,
										Utility.toGpsCoordinate(task.latitude));
								destExif.setAttribute(
										ExifInterface.TAG_GPS_LONGITUDE,
										Utility.toGpsCoordinate(task.longitude));
								if (task.latitude > 0) {
									destExif.setAttribute(
											ExifInterface.TAG_GPS_LATITUDE_REF,
											"N");
								} else {
									destExif.setAttribute(
											ExifInterface.TAG_GPS_LATITUDE_REF,
											"S");
								}
								if (task.longitude > 0) {
									destExif.setAttribute(
											ExifInterface.TAG_GPS_LONGITUDE_REF,
											"E");
								} else {
									destExif.setAttribute(
											ExifInterface.TAG_GPS_LONGITUDE_REF,
											"W");
								}
							}
						}
					}
					Logger.e("saveBitmap time is = "
							+ (System.currentTimeMillis() - saveStart));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The streams may still be open if compress or flush threw; errors on close
					// are only printed.
					closeStream(fos);
					closeStream(albumFos);
				}

				// Both bitmaps are recycled whether or not the write succeeded; a write failure
				// does not stop the loop.
				resizedBitmap.recycle();
				rotatedBitmap.recycle();
				System.gc();

				// The trip center marks the track ready only when the target file was written.
				if (saved) {
					tripCenter.updateTrackState(task.targetPath, true);
				}

				Logger.e("task.targetPath = " + task.targetPath);
				Logger.e("pro bitmap = " + (System.currentTimeMillis() - start));

				// The task is removed only after processing, so its pendingPaths entry lasts the
				// whole run and a duplicate intent during it is ignored.
				pendingPaths.remove(task.targetPath);
				tasks.remove(0);

				if (saved) {
					this.sendBroadcast(task);
				}

			}

			// Reached only by a break after a failed step.
			MakePhotoService.this.stopSelf();
			processing = false;
		}

		/**
		 * Announces a finished photo with the action makePhotoEnd and the target path as an extra.
		 */
		private void sendBroadcast(Task task) {
			Intent intent = new Intent();
			intent.setAction("makePhotoEnd");
			intent.putExtra("targetPath", task.targetPath);
			MakePhotoService.this.sendBroadcast(intent);
		}

		private void closeStream(FileOutputStream stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * No callback is passed, so the service does not wait for the scan to finish.
	 */
	private void scanMedia(String path) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
	}

	/**
	 * One photo job; longitude and latitude are used only for the GPS tags on type-0 album copies.
	 */
	private class Task {
		public String sourcePath;
		public int sourceType;
		public String targetPath;
		public double longitude;
		public double latitude;
	}
}
