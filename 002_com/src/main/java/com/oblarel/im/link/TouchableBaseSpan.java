package com.oblarel.im.link;

import android.os.Handler;
import android.text.style.ClickableSpan;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Span that records touch state, which TouchableSpan uses to draw a pressed background.
 */
public abstract class TouchableBaseSpan extends ClickableSpan {
    public boolean touched = false;

    @Override
    @Instrumented
    public void onClick(View widget) {
        VdsAgent.onClick(this, widget);
        // Clears the shared press flag after 500 ms, the same delay as the long-press check. new
        // Handler() needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TouchableMovementMethod.pressActive = false;
            }
        }, 500);
    }

    public void onLongClick(View widget) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TouchableMovementMethod.pressActive = false;
            }
        }, 500);
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }
}
