/*
 * ProgressBar whose indeterminate animation stays off unless started: attaching, setVisibility and
 * visibility changes each stop it. startIndeterminate and stopIndeterminate call ProgressBar's
 * non-public animation methods through reflection.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class ControllableProgressBar extends ProgressBar {
    public ControllableProgressBar(Context context) {
        super(context);
    }

    public ControllableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.stopIndeterminate();
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        this.stopIndeterminate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        this.stopIndeterminate();
    }

    public void startIndeterminate() {
        // Clears any View animation set on the bar before the progress animation is restarted.
        this.clearAnimation();
        // Looks the method up by name on the direct superclass of the runtime class, which is
        // ProgressBar for this class itself.
        Class clazz = this.getClass().getSuperclass();
        try {
            Method method = clazz.getDeclaredMethod("startAnimation");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopIndeterminate() {
        Class clazz = this.getClass().getSuperclass();
        try {
            Method method = clazz.getDeclaredMethod("stopAnimation");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
