/*
 * Builds File objects for the app's folders on shared external storage, most under one app root
 * folder and a few under the public DCIM folder, and creates each folder on first request. Nearly
 * every getter follows one pattern: build the path, call mkdirs when it is missing, and return the
 * File whether or not creation worked, so callers must not assume the folder exists. The long-id
 * and alias methods near the end only forward to the int-keyed and name-keyed getters, and
 * deleteRecursively removes a tree depth first.
 */
package com.oblarel.utility;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtility {

    public static final File getCacheDir() {
        // The child path starts with a separator, and File joins it to the storage root as a
        // relative child, giving root/exampleco/exampleapp/.cache.
        File destDir = new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/.cache/");
        if (!destDir.exists()) {
            // mkdirs also creates any missing parents; its boolean result is ignored.
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getBrowseCacheDir() {
        File destDir = new File(Environment.getExternalStorageDirectory(),
                "/exampleco/exampleapp/.cache/.browse/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getThumbnailCacheDir() {
        File destDir = new File(Environment.getExternalStorageDirectory(),
                "/exampleco/exampleapp/.cache/.thumbnail");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getSplashCacheDir() {
        File destDir = new File(Environment.getExternalStorageDirectory(),
                "/exampleco/exampleapp/.cache/.splashscreen");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getTrackPhotoDir(int trackId) {
        // There is one folder per track id, e.g. trackId 7 gives .../.track/photo/7/.
        File destDir = new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/.track/photo/" + trackId + "/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static File getDefaultTrackPhotoDir() {
        return getTrackPhotoDir(2);
    }

    public static File getTrackPhotoDirThree() {
        return getTrackPhotoDir(3);
    }

    public static final File getEvaluatePhotoDir() {
        File destDir = new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/evaluate" + "/photo/" + "/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static File getEvaluateDir() {
        return getEvaluatePhotoDir();
    }

    /**
     * Thumbnails sit in a .thumbnail folder beside the numbered photo folders and are keyed by the
     * same track id, e.g. trackId 7 gives .../.track/photo/.thumbnail/7/.
     */
    public static final File getTrackThumbnailDir(int trackId) {
        File destDir = new File(Environment.getExternalStorageDirectory(),
                "/exampleco/exampleapp/.track/photo/.thumbnail/" + trackId + "/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getDbDir() {
        File destDir = new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + ".db/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final boolean isExternalStorageMounted() {
        // True only for the fully mounted state; a read-only mount or absent media yields false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static final File getUserDir() {
        File destDir = new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + ".user/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getApkFile(String apk_name) {
        // Makes sure the .apk folder exists but only builds the file path; the file itself is not
        // created.
        File destDir =  new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + ".apk/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + ".apk/"+ apk_name);
    }

    public static final File getAlbumFile(String fileName) {
        // makes sure the album directory exists
        getAlbumDir();
        // The name is appended to the album folder, so a fileName containing separators points
        // into subfolders that are not created here.
        File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/ExampleAlbum/" + fileName);
        return destDir;
    }

    public static final File getAlbumDir() {
        File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/ExampleAlbum/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getOffTripDir(String name) {
        File destDir =  new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + ".offtrip/" + name + "/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getOffMapDir(String name) {
        File destDir =  new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + ".offmap/" + name + "/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static final File getOffRouteDir(String name) {
        // An empty or null name returns the offroute parent folder itself instead of a per-name
        // subfolder.
        File destDir = TextUtils.isEmpty(name)?new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + "offroute" + "/"):
                new File(Environment.getExternalStorageDirectory(), "/exampleco/exampleapp/" + "offroute" + "/" + name + "/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static File getAmapDir() {
        // Unlike the other getters, this one never creates the folder.
        return new File(Environment.getExternalStorageDirectory(),"/Amap/");
    }

    /**
     * Deletes children before their parent, because a directory must be empty before it can be
     * removed.
     */
    public static boolean deleteRecursively(File fold) {
        if (fold.isDirectory()) {
            String entries[] = fold.list();
            // list() returns null on an I/O error or when the path is not a directory; that case
            // goes straight to delete, which fails for a non-empty folder.
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    // Stops at the first child that cannot be deleted and returns false, leaving
                    // the remaining entries and the folder in place.
                    if (!deleteRecursively(new File(fold, entries[i]))) {
                        return false;
                    }
                }
            }
        }
        // Handles a plain file or a folder emptied above; it also returns false when the path does
        // not exist.
        return fold.delete();
    }

    public static String createImageFilePath() {
        // Names are unique per millisecond only, so two calls in the same millisecond return the
        // same path. The cache folder is created here, the file is not.
        String time = String.valueOf(System.currentTimeMillis());
        File file = new File(PathUtility.getCacheDir(), "im_" + time);
        return file.getAbsolutePath();
    }

    /** Downloaded images of the image store. */
    public static File getImageDir() {
        File destDir = new File(getCacheDir(), ".image/");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static File getOfflineDir(String name) {
        return getOffTripDir(name);
    }

    public static File getOfflineMapDir(String name) {
        return getOffMapDir(name);
    }

    /** A file of the offline map with the id. */
    public static File getOfflineFile(long mapId, String fileName) {
        // The id becomes the folder name in decimal, e.g. mapId 42 gives .offmap/42/fileName.
        return new File(getOffMapDir(String.valueOf(mapId)), fileName);
    }

    public static File getOfflineTripPath(String name) {
        return getOffTripDir(name);
    }

    public static File getOfflineMapPath(String name) {
        return getOffMapDir(name);
    }

    public static File getOfflineRoutePath(String name) {
        return getOffRouteDir(name);
    }

    public static boolean deleteDirectory(File folder) {
        return deleteRecursively(folder);
    }

    public static File getPhotoDir(long tripId) {
        // The long id is narrowed to int, which keeps the low 32 bits: 4294967297L becomes folder
        // 1. The other tripId forwarders below behave the same way.
        return getTrackPhotoDir((int) tripId);
    }

    public static File getSourceDirectory(long tripId) {
        return getTrackPhotoDir((int) tripId);
    }

    public static File getThumbnailDir(long tripId) {
        return getTrackThumbnailDir((int) tripId);
    }

    /** Where the trip's photos are cached at screen size (the thumbnail folder). */
    public static File getCachedPhotoDir(long tripId) {
        return getTrackThumbnailDir((int) tripId);
    }

    public static File getTargetDirectory(long tripId) {
        return getTrackThumbnailDir((int) tripId);
    }

    /** The camera's photo folder. */
    public static File getCameraDir() {
        // Uses the Camera folder under the public DCIM folder and creates it if missing.
        File destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return destDir;
    }

    public static File getPictureDir() {
        return getAlbumDir();
    }
}
