/*
 * Holds one process-wide upload manager, which is created lazily together with its wrapper under a
 * class lock on the first getInstance call.
 */
package com.oblarel.utility;

import com.qiniu.android.storage.UploadManager;

public class QiNiuUploadManger {
    private static QiNiuUploadManger instance = null;
    private static UploadManager mUploadManager;

    private QiNiuUploadManger() {
    }

    public static QiNiuUploadManger getInstance()
    {
        if(instance==null)
        {
            synchronized (QiNiuUploadManger.class)
            {
                if(instance==null)
                {
                    mUploadManager = new UploadManager();
                    instance = new QiNiuUploadManger();
                }
            }
        }
        return instance;
    }
    /**
     * Returns the manager built in getInstance. Because this is an instance method, it can only be
     * reached after that call has run.
     */
    public UploadManager getUploadManager(){
        return mUploadManager;
    }
}
