package com.oblarel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oblarel.database.OffLineDBManager;
import com.oblarel.net.bean.NetRouteMap;

import java.util.List;

public class DownService extends Service {
    private DownloadManager downloadManager;
    private OffLineDBManager dbManager;

    /**
     * Whether the map of this net id is queued or downloading.
     */
    public static boolean isDownloading(long mapId) {
        List<DownloadTask> tasks = DownloadManager.downloadTasks;
        for (int i = 0; tasks != null && i < tasks.size(); i++) {
            if (tasks.get(i).getId() == mapId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(this);
        dbManager = new OffLineDBManager(getApplicationContext());
    }

    /**
     * Each command arrives as an intent action, with the map id in the "id" extra; a missing id
     * reads as -1.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                long mapId = intent.getLongExtra("id", -1);
                if (action.equals("com.oblarel.service.down_pause")) {
                    //暂停下载
                    downloadManager.pauseTask(mapId);
                } else if (action.equals("com.oblarel.service.down_start")) {
                    //开始下载
                    if (!downloadManager.hasTask(mapId)) {
                        // Only a map that is not already active or queued is loaded from the
                        // offline database, so repeated start commands never add a duplicate task.
                        NetRouteMap netMap = dbManager.getMap(mapId);
                        downloadManager.addTask(netMap);
                    }
                } else if (action.equals("com.oblarel.service.down_stop")) {
                    //停止服务
                    stopSelf();
                }
            }
        }
        // Returns the default start mode for every command.
        return super.onStartCommand(intent, flags, startId);
    }
}
