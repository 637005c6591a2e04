package com.oblarel.view.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The app's loading indicator: a spinner centred in a LinearLayout. Screens place it in their
 * layouts (or add it in code) and start and stop it while they wait for data; the visibility of the
 * view itself stays with the screen. show() and dismiss() put it on screen in a dialog of its own
 * (ProgressDialog).
 */
public class LoadAnimationView extends LinearLayout {
    private ProgressBar spinner;
    private boolean animating;
    private Dialog dialog;

    public LoadAnimationView(Context context) {
        super(context);
        init();
    }

    public LoadAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        spinner = new ProgressBar(getContext());
        spinner.setIndeterminate(true);
        addView(spinner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        startLoading();
    }

    public void startLoading() {
        animating = true;
        spinner.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        animating = false;
        spinner.setVisibility(INVISIBLE);
    }

    public void toggleAnimation() {
        if (animating) {
            stopLoading();
        } else {
            startLoading();
        }
    }

    public void startAnimation() { startLoading(); }

    public void stopAnimation() { stopLoading(); }

    public void startLoadAnimation() { startLoading(); }

    public void stopLoadAnimation() { stopLoading(); }

    public void startLoadingAnimation() { startLoading(); }

    public void stopLoadingAnimation() { stopLoading(); }

    public void start() { startLoading(); }

    public void stop() { stopLoading(); }

    /** Shows the spinner over the screen in a dialog that can't be cancelled. */
    public void show() {
        Context context = getContext();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(this);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        startLoading();
        dialog.show();
    }

    public void dismiss() {
        stopLoading();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
