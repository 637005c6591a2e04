/* Stand-in for LeanCloud's AVFile (part of the LeanCloud IM stand-in, a small working replacement in process):
 * a file with a url and metadata. A file made from a local path is "uploaded" by copying it into the app's
 * files folder, and its url is then a file:// url that every client in this process can read. */
package com.avos.avoscloud;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVFile {
    private final String name;
    private String url;
    private final Map<String, Object> metaData;
    private String localPath;

    public AVFile(String name, String url, Map<String, Object> metaData) {
        this.name = name;
        this.url = url;
        this.metaData = metaData != null ? metaData : new HashMap<String, Object>();
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath)
            throws FileNotFoundException {
        File file = new File(absoluteLocalFilePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalFilePath);
        }
        AVFile avFile = new AVFile(name, null, null);
        avFile.localPath = file.getAbsolutePath();
        avFile.metaData.put("size", file.length());
        return avFile;
    }

    public String getUrl() {
        return url;
    }

    public Object getMetaData(String key) {
        return metaData.get(key);
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    /**
     * Uploads a local file once (a copy under files/avfiles gives it its url), then reports 100 percent to the
     * callback on the main looper.
     */
    public void save(final ProgressCallback progressCallback) throws IOException {
        if (url == null) {
            Context context = AVOSCloud.applicationContext;
            if (context == null || localPath == null) {
                throw new IOException("nothing to upload, or AVOSCloud.initialize was not called");
            }
            File dir = new File(context.getFilesDir(), "avfiles");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            String source = name != null ? name : localPath;
            int dot = source.lastIndexOf('.');
            File target = new File(dir, UUID.randomUUID().toString() + (dot >= 0 ? source.substring(dot) : ""));
            InputStream in = new FileInputStream(localPath);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            url = Uri.fromFile(target).toString();
        }
        if (progressCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progressCallback.done(100);
                }
            });
        }
    }
}
