/*
 * Imports gallery photos into the current trip in the background, turning each image into a saved
 * Track. importPhotos walks the PhotoPoi lists in order and passes each image to saveImage.
 * saveImage writes a rotated thumbnail and fills in the track's location, time zone, EXIF JSON and
 * time. It then stores the track, optionally links a POI, and starts MakePhotoService to build the
 * full photo. Progress appears in the activity's shared promptDialog and statusView. onPreExecute
 * shows it, updateProgress updates its label, and finishImport resets galleryLoading and
 * poiImages.
 */
package com.oblarel.view;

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

import com.oblarel.R;
import com.oblarel.bean.PhotoPoi;
import com.oblarel.bean.Track;
import com.oblarel.exif.ExifInterfaceImpl;
import com.oblarel.gallery.Image;
import com.oblarel.net.bean.NetPoi;
import com.oblarel.service.MakePhotoService;
import com.oblarel.utility.AMapLocationUtility;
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

/**
 * Takes a single list of PhotoPoi as params[0], publishes progress labels of the form
 * "n/photoCount", and produces no result.
 */
class AMapTripEditActivity$GalleryAsyncTask extends AsyncTask<ArrayList<PhotoPoi>, String, Void> {
    /**
     * The owning activity, whose fields this task reads and writes on both the background and UI
     * threads.
     */
    final AMapTripEditActivity activity;

    AMapTripEditActivity$GalleryAsyncTask(AMapTripEditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(ArrayList<PhotoPoi>[] params) {
        return importPhotos(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishImport(result);
    }

    @Override
    protected void onProgressUpdate(String[] values) {
        updateProgress(values);
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created only on the first run and reused later, so it keeps the same
        // statusView. setContentView is called after show so the inflated progress layout replaces
        // the content the AlertDialog sets up when it is first shown.
        if (this.activity.promptDialog == null) {
            this.activity.promptDialog = new AlertDialog.Builder(this.activity.activity).setCancelable(false).create();
            View view = LayoutInflater.from(this.activity.activity).inflate(R.layout.trip_import_progress, null);
            this.activity.statusView = ((TextView) view.findViewById(R.id.trip_import_status));
            // The label starts at "0/photoCount", with a leading space.
            this.activity.statusView.setText(" " + 0 + "/" + this.activity.photoCount);
            this.activity.promptDialog.show();
            this.activity.promptDialog.setContentView(view);
        } else {
            this.activity.statusView.setText(" " + 0 + "/" + this.activity.photoCount);
            this.activity.promptDialog.show();
        }
    }

    /**
     * imageIndex keeps counting across all PhotoPois, so it is a global position. For example, a
     * POI with 2 images followed by one with 3 gives indices 0,1 and then 2,3,4, and progress
     * shows index+1.
     */
    protected Void importPhotos(ArrayList<PhotoPoi>[] params) {
        ArrayList<PhotoPoi> photoPois = params[0];
        int count = photoPois.size();
        int imageIndex = 0;
        for (int i = 0; i < count; i++) {
            PhotoPoi photoPoi = photoPois.get(i);
            // PhotoPois with a null or empty image list add nothing and do not advance imageIndex.
            if ((photoPoi.images == null) || (photoPoi.images.size() <= 0))
                continue;
            // Reverses the caller's list in place, so images are saved in the reverse of their
            // stored order, and the list itself stays reversed afterwards.
            Collections.reverse(photoPoi.images);
            Iterator iterator = photoPoi.images.iterator();
            while (iterator.hasNext()) {
                Image image = (Image) iterator.next();
                saveImage(image, photoPoi.poi, imageIndex);
                imageIndex++;
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread with the single label passed to publishProgress.
     */
    protected void updateProgress(String[] values) {
        this.activity.statusView.setText(values[0]);
    }

    /**
     * Runs on the UI thread. In non-edit mode it closes the dialog and reloads the trip. In edit
     * mode the dialog is left as it is, but galleryLoading is cleared in both modes.
     */
    protected void finishImport(Void result) {
        this.activity.poiImages = null;
        if (!this.activity.isEditTrip) {
            if ((this.activity.promptDialog != null) && (this.activity.promptDialog.isShowing()))
                this.activity.promptDialog.dismiss();
            this.activity.refreshTrip();
        }
        this.activity.galleryLoading = false;
        super.onPostExecute(result);
    }

    /**
     * The whole save depends on getting a mini thumbnail. If getThumbnail returns null, nothing is
     * written, no track is stored and no progress is published for this index.
     */
    public void saveImage(Image image, NetPoi netPoi, int index) {
        Object nearestTrack;
        // RGB_565 with no dithering keeps the thumbnail bitmap small, since only a preview is
        // needed.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(this.activity.getContentResolver(), image.id,
                MediaStore.Images.Thumbnails.MINI_KIND, options);
        Matrix matrix = new Matrix();
        // One timestamp names both the thumbnail and the photo file, so the two share a file name
        // in different trip directories.
        long time = System.currentTimeMillis();
        if (thumbnail != null) {
            // Rotates the thumbnail by the image's orientation in degrees, with filtering, so the
            // saved JPEG is upright.
            matrix.postRotate(image.orientation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(),
                    matrix, true);
            File thumbnailFile = new File(PathUtility.getThumbnailDir(this.activity.currentTrip.id), time + this.activity.photoSuffix);
            try {
                // createNewFile returns false when a file with this name already exists. In that
                // case the existing file is kept and nothing is written.
                if (thumbnailFile.createNewFile()) {
                    FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
                    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The photo file is not written here. Its path becomes track.photo and is passed to
            // MakePhotoService as the target.
            File photoFile = new File(PathUtility.getPhotoDir(this.activity.currentTrip.id), time + this.activity.photoSuffix);
            final Track track = new Track();
            track.tripId = this.activity.currentTrip.id;
            track.type = 1;
            track.needUpload = true;
            track.mode = 1;
            track.photo = photoFile.getPath();
            track.tripStatus = this.activity.currentTrip.status;
            track.photoSource = image.uri.toString();
            track.sourceType = 1;
            track.uploaded = false;
            // A zero in either coordinate counts as no location. A photo lying exactly on the
            // equator or the prime meridian therefore takes the nearest-track branch.
            if ((image.latitude != 0.0D) && (image.longitude != 0.0D)) {
                track.earthLatitude = image.latitude;
                track.earthLongitude = image.longitude;
                // convertCoordinates takes longitude first and returns an array that is read as
                // [longitude, latitude].
                double[] convertedCoordinates = AMapLocationUtility.convertCoordinates(image.longitude, image.latitude,
                        this.activity.getApplicationContext());
                track.marsLatitude = convertedCoordinates[1];
                track.marsLongitude = convertedCoordinates[0];
                track.timeZone = AMapLocationUtility.getTimeZoneId(track.earthLongitude, track.earthLatitude,
                        this.activity.getApplicationContext());
            } else {
                // Borrow the location of a track recorded at the photo's time
                nearestTrack = this.activity.currentTripCenter.getNearestTrack(image.dateTaken);
                // getNearestTrack returns an Object, so each field is read through a cast to
                // Track.
                if (nearestTrack != null) {
                    track.earthLatitude = ((Track) nearestTrack).earthLatitude;
                    track.earthLongitude = ((Track) nearestTrack).earthLongitude;
                    track.marsLatitude = ((Track) nearestTrack).marsLatitude;
                    track.marsLongitude = ((Track) nearestTrack).marsLongitude;
                    track.timeZone = AMapLocationUtility.getTimeZoneId(track.earthLongitude, track.earthLatitude,
                            this.activity.getApplicationContext());
                } else {
                    // With neither image GPS nor a nearby track, all four coordinates get the
                    // fixed value 2000.0 and timeZone stays unset.
                    track.earthLatitude = 2000.0;
                    track.earthLongitude = 2000.0;
                    track.marsLatitude = 2000.0;
                    track.marsLongitude = 2000.0;
                }
            }
            // Applies when no location was found or getTimeZoneId returned nothing, so parseTime
            // and later formatting always get a zone.
            if ((track.timeZone == null) || (track.timeZone.isEmpty()))
                track.timeZone = TimeZone.getDefault().getID();
            String dateTimeAttribute = null;
            try {
                // Copies every EXIF attribute into JSON shaped as
                // {"VERSION":"ANDROID","{TIFF}":{name:value,...}}. Any exception leaves track.exif
                // unset and dateTimeAttribute null, so the time falls back to image.dateTaken.
                ExifInterfaceImpl exif = new ExifInterfaceImpl(image.path);
                Iterator attributeIterator = java.util.Arrays.asList(exif.getAttributeNames()).iterator();
                JSONObject tiffObject = new JSONObject();
                while (attributeIterator.hasNext()) {
                    String attributeName = (String) attributeIterator.next();
                    tiffObject.put(attributeName, exif.getAttribute(attributeName));
                }
                JSONObject exifObject = new JSONObject();
                exifObject.put("VERSION", "ANDROID");
                exifObject.put("{TIFF}", tiffObject);
                track.exif = exifObject.toString();
                dateTimeAttribute = exif.getAttribute("DateTime");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((dateTimeAttribute != null) && (!dateTimeAttribute.isEmpty())) {
                // EXIF DateTime uses colons in the date part, hence this pattern. It is read as
                // local time in the track's time zone.
                track.time = Utility.parseTime(dateTimeAttribute, track.timeZone, "yyyy:MM:dd HH:mm:ss");
            } else {
                track.time = image.dateTaken;
            }
            // A time of -1, whether from parseTime or from dateTaken, is replaced by the current
            // time.
            if (track.time == -1L)
                track.time = System.currentTimeMillis();
            long rowId;
            // The POI is linked to the track only when its insert returns a positive row id.
            // Otherwise the track is saved with no POI.
            if (netPoi != null) {
                netPoi.tripId = this.activity.currentTrip.id;
                rowId = this.activity.currentTripCenter.insertPoi(netPoi);
                if (rowId > 0L) {
                    track.netPoi = netPoi;
                    track.poi_id = rowId;
                }
            }
            // In edit mode the track is inserted on this background thread. Otherwise saveTrack
            // runs here. In both modes the list add is posted to the handler.
            if (this.activity.isEditTrip) {
                // The row id is narrowed to int for track.id.
                rowId = this.activity.currentTripCenter.insertTrack(track);
                track.id = (int) rowId;
                // The list add is posted to the activity's handler, so trackList is only changed
                // on that handler's thread and not on this background thread.
                this.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.trackList.add(track);
                    }
                });
            } else {
                // Progress is published only in non-edit mode, which is also the only mode where
                // finishImport dismisses the dialog.
                publishProgress(new String[] { index + 1 + "/" + this.activity.photoCount });
                this.activity.currentTripCenter.saveTrack(track);
                this.activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.trackList.add(track);
                    }
                });
            }
            // Asks MakePhotoService to build the photo from the gallery URI at track.photoSource
            // into track.photo. PhotoReadyReceiver listens for its "makePhotoEnd" broadcast.
            Intent intent = new Intent();
            intent.setClass(this.activity.activity, MakePhotoService.class);
            intent.setAction("task");
            intent.putExtra("sourcePath", track.photoSource);
            intent.putExtra("sourceType", track.sourceType);
            intent.putExtra("targetPath", track.photo);
            this.activity.startService(intent);
            if (this.activity.isEditTrip) {
                // In edit mode, syncTrack is called for each saved image, after the service has
                // been started.
                this.activity.syncTrack(track, index);
            }
        }
    }

}
