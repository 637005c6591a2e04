package com.oblarel.utility;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.oblarel.datacenter.UserCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app keeps between runs: serialized objects of the unfinished spot upload (one set per
 * user, under the user's folder) and the drafts, one JSON array a file in a folder per user.
 */
public class LocalCache {
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/exampleco/exampleapp/";
    public static final String userBaseDir = baseDir + ".user/";
    /** Drafts go in DRAFT_CACHE_PATH plus the user id; the other names are the same folder. */
    public static final String DRAFT_CACHE_PATH = baseDir + ".draft/";
    public static final String DRAFT_PATH = DRAFT_CACHE_PATH;
    public static final String CACHE_PATH = DRAFT_CACHE_PATH;
    public static final String cacheDir = DRAFT_CACHE_PATH;

    private static LocalCache instance;
    private final Context context;

    private LocalCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocalCache(context);
        }
        return instance;
    }

    private String userPrefix() {
        return "u" + UserCenter.getInstance(context).getNetId() + "_";
    }

    /** Key of the spot (trip parameters) being uploaded. */
    public String getSpotKey() {
        return userPrefix() + "spot";
    }

    /** Key of the upload's map from photo key to local path. */
    public String getPhotoMapKey() {
        return userPrefix() + "photo_map";
    }

    private File fileOf(String key) {
        return new File(new File(context.getFilesDir(), "local_cache"), key);
    }

    public void putObject(String key, Object object) {
        FileUtil.writeObject(object, fileOf(key).getPath());
    }

    public Object getObject(String key) {
        return FileUtil.readObject(fileOf(key).getPath());
    }

    public void removeObject(String key) {
        fileOf(key).delete();
    }

    /**
     * Writes the array into the folder under the given name, or under a new name made from the
     * time when the name is empty; returns the file.
     */
    public static File saveJson(JSONArray array, File dir, String fileName) {
        dir.mkdirs();
        File file = new File(dir, TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".json" : fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(array.toJSONString().getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.e("LocalCache", e);
        } finally {
            close(out);
        }
        return file;
    }

    /** The JSON array in the file, or an empty array when it can't be read. */
    public static JSONArray readJsonArray(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = JSON.parseArray(new String(data, 0, read, "UTF-8"));
            return array == null ? new JSONArray() : array;
        } catch (Exception e) {
            Logger.e("LocalCache", e);
            return new JSONArray();
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
