package com.oblarel.utility;

import android.os.Handler;
import android.os.Looper;

/**
 * A task in three steps: preExcute on the calling (main) thread, doInBackground on a worker
 * thread, then postExcute back on the main thread.
 */
public abstract class SimpleAsyncTask {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void preExcute();

    public abstract void doInBackground();

    public abstract void postExcute();

    public void excute() {
        preExcute();
        new Thread("SimpleAsyncTask") {
            @Override
            public void run() {
                doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        postExcute();
                    }
                });
            }
        }.start();
    }
}
