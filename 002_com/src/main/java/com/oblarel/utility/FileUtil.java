/*
 * Static file helpers that report failure by logging through Logger and returning null, false or
 * an empty result, rather than throwing. All stream-based helpers close their stream in finally
 * through closeQuietly, which swallows errors on close.
 */
package com.oblarel.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: text, serialized objects, assets, temp paths and content Uris.
 */
public class FileUtil {

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only folders recurse; children are deleted
        // first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result reflects only this file or folder; a failed child delete is not reported, but
        // it makes this delete fail.
        return file.delete();
    }

    public static void writeText(String filePath, String text, boolean append) {
        FileWriter writer = null;
        try {
            // FileWriter uses the platform's default charset; with append false, an existing file
            // is overwritten.
            writer = new FileWriter(filePath, append);
            writer.write(text);
        } catch (Exception e) {
            Logger.e("FileUtil", e);
        } finally {
            closeQuietly(writer);
        }
    }

    public static Object readObject(String filePath) {
        File file = new File(filePath);
        // A missing file returns null without logging, so callers can't tell it apart from a
        // failed read except through the log.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            Logger.e("FileUtil", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean writeObject(Object object, String filePath) {
        ObjectOutputStream out = null;
        try {
            File file = new File(filePath);
            // Missing parent folders are created first, so writing to a fresh path in a new folder
            // works; mkdirs' own result is not checked.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            return true;
        } catch (Exception e) {
            Logger.e("FileUtil", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** The text of an asset file, or an empty text when it can't be read. */
    public static StringBuilder readAsset(Context context, String fileName) {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Asset text is decoded as UTF-8 regardless of the device charset.
            InputStream in = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a trailing '\n', so "a\r\nb" comes back as
                // "a\nb\n"; a read that fails midway returns the lines read so far.
                text.append(line).append('\n');
            }
        } catch (Exception e) {
            Logger.e("FileUtil", e);
        } finally {
            closeQuietly(reader);
        }
        return text;
    }

    /** A path in the app's cache folder with the same file name as the given path. */
    public static String getTempFilePath(String path) {
        // Only the file name is kept: "/x/photo.jpg" and "/y/photo.jpg" both map to
        // "tmp_photo.jpg" in the cache folder, so they overwrite each other.
        return new File(PathUtility.getCacheDir(), "tmp_" + new File(path).getName()).getPath();
    }

    /** The file path behind a file or media content Uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file Uris carry the path directly; any other scheme is looked up through the content
        // resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the media DATA column, and only the first row is used;
            // providers without that column end up in the catch and give null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Logger.e("FileUtil", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The file's last change time in EXIF form, "yyyy:MM:dd HH:mm:ss", or null when it doesn't exist. */
    public static String getFileDate(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // Locale.US keeps the digits ASCII; the time is in the device's default time zone, so a
        // change at 14:05:09 on 3 March 2021 gives "2021:03:03 14:05:09".
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
