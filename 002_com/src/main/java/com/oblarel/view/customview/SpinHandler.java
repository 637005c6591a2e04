/*
 * Ticks CircleProgressBar's spin: each message redraws the bar and, while spinning is true,
 * advances progress by spinSpeed and posts the next message after delayMillis.
 */
package com.oblarel.view.customview;

import android.os.Handler;
import android.os.Message;

class SpinHandler extends Handler {
    CircleProgressBar progressBar;

    SpinHandler(CircleProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void handleMessage(Message msg) {
        progressBar.invalidate();
        if (progressBar.spinning) {
            progressBar.progress += progressBar.spinSpeed;
            // Once progress passes 360 degrees, it restarts at 0.
            if (progressBar.progress > 360) {
                progressBar.progress = 0;
            }
            progressBar.handler.sendEmptyMessageDelayed(0, progressBar.delayMillis);
        }
    }
}
