package com.oblarel.view.customview;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a step of a hand-driven animation at the next frame, about 16 ms from now, on the main
 * thread.
 */
final class FrameAnimationController {
    private static final long FRAME_DURATION = 1000 / 60;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private FrameAnimationController() {
    }

    static void requestAnimationFrame(Runnable runnable) {
        HANDLER.postDelayed(runnable, FRAME_DURATION);
    }
}
