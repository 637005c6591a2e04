/*
 * Turns gallery images picked for a trip into photo tracks on a background thread while a loading
 * dialog counts progress. onPreExecute shows or reuses the activity's dialog. doInBackground hands
 * each image of each PhotoPoi to saveImageTrack with a running index. saveImageTrack writes a
 * rotated thumbnail, fills a Track and stores it, then starts MakePhotoService. onPostExecute
 * clears the activity's pending photos and loading flag. Most shared state lives on the activity:
 * the dialog, status text, trip, cached tracks and the edit-mode flag.
 */
package com.oblarel.view;

import com.oblarel.R;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oblarel.bean.PhotoPoi;
import com.oblarel.bean.Track;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.gallery.Image;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.MakePhotoService;
import com.oblarel.utility.LocationUtility;
import com.oblarel.utility.PathUtility;
import com.oblarel.utility.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONObject;

class TripEditActivity$GalleryAsyncTask extends
        AsyncTask<ArrayList<PhotoPoi>, String, Void> {
    final TripEditActivity activity;

    TripEditActivity$GalleryAsyncTask(final TripEditActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(final ArrayList<PhotoPoi>... arrayLists) {
        return saveGalleryImages(arrayLists);
    }

    @Override
    protected void onPostExecute(final Void nothing) {
        finishLoading(nothing);

    }

    @Override
    protected void onPreExecute() {
        // The dialog is built once and kept on the activity, so later runs only reset the counter
        // to 0 of photoTotal and show it again.
        if (this.activity.loadingDialog == null) {
            this.activity.loadingDialog = new AlertDialog.Builder(this.activity.activity).create();
            final View layout = LayoutInflater.from(this.activity.activity).inflate(R.layout.loading_with_status, null);
            this.activity.statusText = (TextView) layout.findViewById(R.id.tv_status);
            this.activity.statusText.setText(" 0/" + this.activity.photoTotal);
            this.activity.loadingDialog.show();
            this.activity.loadingDialog.setContentView(layout);
        } else {
            this.activity.statusText.setText(" 0/" + this.activity.photoTotal);
            this.activity.loadingDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(final String... values) {
        updateProgressText(values);
    }

    /**
     * Only the first list passed to execute is used. Each POI's images are reversed in place
     * before saving. index counts across all POIs, so POIs with 2 and 3 images get indexes 0 to 4.
     * A null or empty image list uses no index.
     */
    protected Void saveGalleryImages(final ArrayList<PhotoPoi>... arrayLists) {
        final ArrayList<PhotoPoi> poiPhotos = arrayLists[0];
        final int size = poiPhotos.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            final PhotoPoi photoPoi = poiPhotos.get(i);
            if (photoPoi.images != null && photoPoi.images.size() > 0) {
                Collections.reverse(photoPoi.images);
                for (Image image : photoPoi.images) {
                    saveImageTrack(image, photoPoi.poi, index++);
                }
            }
        }

        return null;
    }

    /**
     * AsyncTask delivers progress on the UI thread; only the first string, a "done/total" text, is
     * shown.
     */
    protected void updateProgressText(final String... values) {
        this.activity.statusText.setText(values[0]);
    }

    /**
     * In edit mode the dialog is left open and the trip view is not refreshed here; otherwise the
     * dialog is dismissed if showing and the view rebuilt. galleryLoading is cleared in both
     * modes.
     */
    protected void finishLoading(final Void nothing) {
        this.activity.poiPhotos = null;

        if (!this.activity.isEditTrip) {
            if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                this.activity.loadingDialog.dismiss();
            }
            this.activity.refreshTripView();
        }
        this.activity.galleryLoading = false;
        super.onPostExecute(nothing);
    }

    //批量添加图片
    public void saveImageTrack(final Image image, final NetPoi netPoi, int photoIndex) {
        final BitmapFactory.Options dbfo = new BitmapFactory.Options();
        dbfo.inDither = false;
        dbfo.inPreferredConfig = Bitmap.Config.RGB_565;
        dbfo.inPurgeable = true;
        dbfo.inInputShareable = true;
        dbfo.inJustDecodeBounds = false;

        // A null thumbnail skips the whole image: no file, no track and no progress update, though
        // its index was already used, so the shown count can stay below photoTotal.
        final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), image.id,
                MediaStore.Images.Thumbnails.MINI_KIND, dbfo);

        Bitmap targetBitmap = null;
        final Matrix matrix = new Matrix();

        // One millisecond timestamp names both the thumbnail and the full photo, so the two files
        // share a name in different trip directories.
        final long fileName = System.currentTimeMillis();
        if (bitmap != null) {
            final Track returnTrackTemp = new Track();

            matrix.postRotate(image.orientation);
            targetBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            final File bigImageFile = new File(PathUtility.getThumbnailDir(activity.currentTrip.id),
                    fileName + activity.imageSuffix);

            try {
                // The JPEG is written at quality 100 only when createNewFile makes a new file. An
                // IOException is printed and the track is still built.
                if (bigImageFile.createNewFile()) {
                    final FileOutputStream fos = new FileOutputStream(bigImageFile);
                    try {
                        targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    } finally {
                        fos.close();
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }

            // The full photo is not written here; its path goes on the track and later to
            // MakePhotoService as targetPath.
            final File detailImageFile = new File(PathUtility.getPhotoDir(activity.currentTrip.id),
                    fileName + activity.imageSuffix);
            returnTrackTemp.tripId = activity.currentTrip.id;
            returnTrackTemp.type = 0x01;
            returnTrackTemp.needUpload = true;
            returnTrackTemp.photoState = 0x01;
            returnTrackTemp.photo = detailImageFile.getPath();
            returnTrackTemp.tripStatus = activity.currentTrip.status;
            returnTrackTemp.photoSource = image.uri.toString();
            returnTrackTemp.sourceType = 1;
            returnTrackTemp.deleted = false;

            // Image coordinates are used only when both are non-zero, so latitude exactly 0 takes
            // the fallback path. The offset result is read as longitude at index 0 and latitude at
            // index 1.
            if (image.latitude != 0 && image.longitude != 0) {
                returnTrackTemp.earthLatitude = image.latitude;
                returnTrackTemp.earthLongitude = image.longitude;
                double[] latLng = LocationUtility.offsetLocation(image.longitude, image.latitude, activity.getApplicationContext());
                returnTrackTemp.marsLatitude = latLng[1];
                returnTrackTemp.marsLongitude = latLng[0];
                returnTrackTemp.timeZone = LocationUtility.getTimeZoneId(returnTrackTemp.earthLongitude, returnTrackTemp.earthLatitude, activity.getApplicationContext());
            } else {
                // Without image coordinates, the track nearest the capture time supplies all four
                // coordinates; with none found, all four are set to 2000 and the device time zone
                // is used.
                Track locatedTrack = activity.currentTripCenter.getNearestTrack(image.dateTaken);
                if (locatedTrack != null) {
                    returnTrackTemp.earthLatitude = locatedTrack.earthLatitude;
                    returnTrackTemp.earthLongitude = locatedTrack.earthLongitude;
                    returnTrackTemp.marsLatitude = locatedTrack.marsLatitude;
                    returnTrackTemp.marsLongitude = locatedTrack.marsLongitude;
                    returnTrackTemp.timeZone = LocationUtility.getTimeZoneId(returnTrackTemp.earthLongitude, returnTrackTemp.earthLatitude, activity.getApplicationContext());
                } else {
                    returnTrackTemp.earthLatitude = 2000;
                    returnTrackTemp.earthLongitude = 2000;
                    returnTrackTemp.marsLatitude = 2000;
                    returnTrackTemp.marsLongitude = 2000;
                    returnTrackTemp.timeZone = TimeZone.getDefault().getID();
                }
            }
            // A null or empty zone from either lookup falls back to the device default, so
            // timeZone is set from here on.
            if (returnTrackTemp.timeZone == null || returnTrackTemp.timeZone.isEmpty()) {
                returnTrackTemp.timeZone = TimeZone.getDefault().getID();
            }


            // Every EXIF attribute is copied into a "{TIFF}" object beside a VERSION of "ANDROID"
            // and stored as JSON text. Any exception leaves exif unset and time null.
            String time = null;
            try {
                ExifInterfaceImpl exif = new ExifInterfaceImpl(image.path);
                Iterator<String> iterator = java.util.Arrays.asList(exif.getAttributeNames()).iterator();
                JSONObject tiff = new JSONObject();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    tiff.put(key, exif.getAttribute(key));
                }
                JSONObject exifJsonObject = new JSONObject();
                exifJsonObject.put("VERSION", "ANDROID");
                exifJsonObject.put("{TIFF}", tiff);
                returnTrackTemp.exif = exifJsonObject.toString();
                time = exif.getAttribute("DateTime");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // DateTime is parsed with the pattern "yyyy:MM:dd HH:mm:ss" in the track's time zone;
            // without it the gallery's dateTaken is used, and a result of -1 becomes the current
            // time.
            if (time != null && !time.isEmpty()) {
                returnTrackTemp.time = Utility.parseTime(time, returnTrackTemp.timeZone, "yyyy:MM:dd HH:mm:ss");
            } else {
                returnTrackTemp.time = image.dateTaken;
            }

            if (returnTrackTemp.time == -1) {
                returnTrackTemp.time = System.currentTimeMillis();
            }

            // The POI is tied to the current trip before insertion and linked to the track only
            // when insertPoi returns an id above 0.
            if (netPoi != null) {
                netPoi.tripId = activity.currentTrip.id;
                long poiId = activity.currentTripCenter.insertPoi(netPoi);
                if (poiId > 0) {
                    returnTrackTemp.netPoi = netPoi;
                    returnTrackTemp.poi_id = poiId;
                }
            }

            // In edit mode the track is inserted directly, its id cast to int, and added to
            // cachedTracks on this background thread, with no progress published. Otherwise
            // progress is published, addTrack stores it and the handler adds it to cachedTracks.
            if (activity.isEditTrip) {
                returnTrackTemp.id = (int) activity.currentTripCenter.insertTrack(returnTrackTemp);
                activity.cachedTracks.add(returnTrackTemp);
            } else {
                publishProgress(String.valueOf(photoIndex + 1) + "/" + activity.photoTotal);
                activity.currentTripCenter.addTrack(returnTrackTemp);
                activity.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        activity.cachedTracks.add(returnTrackTemp);
                    }
                });
            }

            Intent intent = new Intent();
            intent.setClass(activity.activity, MakePhotoService.class);
            intent.setAction("task");
            intent.putExtra("sourcePath", returnTrackTemp.photoSource);
            intent.putExtra("sourceType", returnTrackTemp.sourceType);
            intent.putExtra("targetPath", returnTrackTemp.photo);
            activity.startService(intent);

            // Only in edit mode is the new track synced at once, with its running index.
            if (activity.isEditTrip) {
                activity.syncTrackToNet(returnTrackTemp, photoIndex);
            }
        }
    }

}
