/*
 * Uncaught-exception handler that writes a crash report text file under a trace folder on external
 * storage. It then passes the exception on to whatever default handler was in place before it. It
 * is a lazily built singleton. install must be called to make it the process default, and the
 * previous default is captured when the instance is built. A report holds the stack trace and a
 * timestamp. When the trace folder is first created, it also holds device facts and the signed-in
 * user's name and id from UserCenter.
 */
package com.oblarel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.oblarel.bean.User;
import com.oblarel.datacenter.UserCenter;
import com.oblarel.utility.DeviceUtils;
import com.oblarel.utility.FileUtil;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private static String storageRoot;
    private static String traceDir;
    private Context context;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(Context context) {
        this.context = context;
        traceDir = getStorageRoot() + "/Oblarel/Trace";
        // The instance is always built before install can run on it, so this captures the handler
        // that was the default before this one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance(Context context) {
        // Double-checked creation: the lock is taken only while no instance exists, and the
        // context from the first call is the one kept.
        if (instance == null) {
            synchronized(CrashHandler.class) {
                if (instance == null) instance = new CrashHandler(context);
            }
        }

        return instance;
    }

    /**
     * This replaces the process-wide default handler used for all threads.
     */
    public void install() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final String deviceInfo = buildDeviceInfo();

        final String bugMessage = formatStackTrace(ex);

        // File names carry the time down to the second. Crashes in different seconds get separate
        // files, and two crashes in the same second share one file.
        final SimpleDateFormat dfFileName = new SimpleDateFormat("yyyy年MM月dd日_HH-mm-ss");
        final String mFileName = "Crash_" + dfFileName.format(new Date()) + ".txt";

        // 把程序崩溃的信息, 以及手机的配置信息. 保存在sd卡中

        if(isExternalStorageMounted()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String detailStr = df.format(new Date());
            String logPath = traceDir;
            String filePath = traceDir + "/" + mFileName;

            File pathFile = new File(logPath);

            // The branch depends on whether the folder exists, not the file. An existing folder
            // gets the trace appended without device info. A newly made folder gets device info in
            // a freshly written file. If the folder cannot be made, nothing is written.
            if(pathFile.exists()) {
                FileUtil.writeText(filePath, bugMessage + "\nException occurs again, date  :" + detailStr, true);
            } else if(pathFile.mkdirs()) {
                FileUtil.writeText(filePath, deviceInfo + bugMessage + "\nException occurs first time, date is :" + detailStr, false);
            }
        }

        // Passing the exception on lets the platform finish its normal crash handling, such as
        // ending the process.
        if(defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }

    private String formatStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace also prints the cause chain, so nested causes end up in the report.
        ex.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    private String buildDeviceInfo() {
        String deviceInfo = "Manufacturer : " + DeviceUtils.getManufacturer() + "\n"
                + "Model : " + DeviceUtils.getModel() + "\n"
                + "SdkInt : " + DeviceUtils.getSdkInt() + "\n"
                + "ProcessorNumber : " + DeviceUtils.getProcessorNumber() + "\n\n\n";

        UserCenter userCenter = UserCenter.getInstance(context);
        User user = userCenter.getUser();
        // User lines are put in front of the device info only for a non-null user with a non-empty
        // name.
        if(user != null && !TextUtils.isEmpty(user.userName)) {
            String mUserInfo = "Name : " + user.userName + "\n"
                    + "Id : " + user.userId + "\n";
            deviceInfo = mUserInfo + deviceInfo;
        }

        return deviceInfo;
    }

    /**
     * 外部存储空间是否有效
     */
    private boolean isExternalStorageMounted() {
        boolean flag = false;

        // Only the MEDIA_MOUNTED state counts; read-only media and every other state give false.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            flag = true;

        return flag;
    }

    /**
     * 获取外部存储空间路径
     */
    private String getStorageRoot() {
        // The root is computed once and cached in a static field.
        if(TextUtils.isEmpty(storageRoot)) {
            storageRoot = Environment.getExternalStorageDirectory().getPath();
            int offset = storageRoot.length() - 1;

            // A trailing separator is added when it is missing. A one-character root, where offset
            // is 0, is left as it is.
            if(offset > 0 && !storageRoot.substring(offset).equals(File.separator))
                storageRoot = storageRoot + File.separator;
        }

        return storageRoot;
    }
}
