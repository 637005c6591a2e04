/*
 * Writes raw bytes to a path only when no file is there yet, and copies the bundled city database
 * from the app's assets into the app's database folder once. Both methods catch their errors and
 * print them instead of throwing.
 */
package com.oblarel.utility;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StorageUtil {
    /**
     * Computed at class load, so the first use of this class also creates the database folder
     * through getDbDir.
     */
    public static final String cityDir = PathUtility.getDbDir().getPath() + "/city";
    public static final String cityDbPath = cityDir + File.separator + "country_province_city.db";

    public static void writeBytesToFile(byte data[], String filePath) {
        File photo = new File(filePath);
        try {
            // An existing file is left as is and never overwritten. Failures are printed and
            // swallowed, so callers cannot tell whether the write happened.
            if (!photo.exists()) {
                FileOutputStream fos = new FileOutputStream(filePath);
                try {
                    fos.write(data);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (Exception excep) {
            excep.printStackTrace();
        }
    }

    public static void copyCityDataToSdcard(Context mContext) {
        FileOutputStream fos = null;
        InputStream is = null;
        byte[] buffer = new byte[1024];
        int len;

        File file = new File(cityDbPath);
        // A database that is already present is kept, so the copy happens at most once per
        // successful run.
        if (file.exists()) {
            return;
        }
        File dir = new File(cityDir);
        // One level is enough because getDbDir already created the parent when the fields were
        // initialized.
        dir.mkdir();
        try {
            is = mContext.getAssets().open("country_province_city.db");
            fos = new FileOutputStream(file);
            // Copies in 1 KB chunks until read signals the end of the stream.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partial copy so the existence check above does not accept it on the next
            // call.
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
