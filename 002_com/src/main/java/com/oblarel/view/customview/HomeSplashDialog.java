/*
 * Shows a full-width dialog holding a remote image sized to fit a given height, with a close
 * button and a transparent backdrop that both dismiss it. The constructor builds the view and
 * starts the image load. loadSplashImage then schedules show() on the main thread 800 ms later, so
 * callers do not call show themselves. Tapping the image calls the OnSplashImageClick listener
 * directly and then dismisses, so the listener has to be set before the dialog appears.
 */
package com.oblarel.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class HomeSplashDialog {
    private Dialog dialog;
    private Context context;
    private SimpleDraweeView splashImage;
    private RelativeLayout parentLayout;
    private OnSplashImageClick splashClickListener;

    /**
     * height is the available space in pixels, and loadSplashImage uses it to bound the image
     * size.
     */
    public HomeSplashDialog(Context context, int height, String imageUrl) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.homespashstyle);
        View layoutView = View.inflate(this.context, R.layout.dialog_home_splash, null);
        splashImage = (SimpleDraweeView) layoutView.findViewById(R.id.frescoiv_home_splash);
        RelativeLayout bg = (RelativeLayout) layoutView.findViewById(R.id.layout_parent_transparent);
        // Any touch on the backdrop, not only a completed tap, closes the dialog. Returning false
        // leaves the event unconsumed.
        bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
        parentLayout = (RelativeLayout) layoutView.findViewById(R.id.layout_parent);
        // 关闭按钮
        ImageView btnClose = (ImageView) layoutView.findViewById(R.id.iv_splash_cancel);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                splashClickListener.onSplashClick();
                dismiss();
            }
        });

        loadSplashImage(height, imageUrl);
        dialog.setContentView(layoutView);
        // The window attributes are read, changed to the full screen width and written back, so
        // the change takes effect.
        WindowManager.LayoutParams wlp = dialog.getWindow().getAttributes();
        wlp.width = DisplayUtils.getScreenWidth(this.context);
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Starts from the screen width minus 60 dp and a 5:7 width-to-height ratio. If that height
     * plus the 79 dp top margin exceeds height, the height becomes height minus 109 dp and the
     * width is recomputed to keep 5:7. Example at density 1: a 360 px screen gives width 300 and
     * height 420. With height 450, 420 + 79 > 450, so the height becomes 341 and the width 243.
     */
    private void loadSplashImage(int height, String imageUrl) {
        int imageWidth = DisplayUtils.getScreenWidth(context) - Utility.dipToPx(context, 60);
        int imageHeight = (int) (imageWidth * 7.0 / 5.0);
        int margin = Utility.dipToPx(context, 79);
        if (imageHeight + margin > height) {
            imageHeight = height - Utility.dipToPx(context, 109);
            imageWidth = (int)(imageHeight * 5.0 / 7.0);
        }

        // The container and the image get the same size so the image fills it, and only the
        // container carries the top margin.
        RelativeLayout.LayoutParams rllParent = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        rllParent.topMargin = margin;
        parentLayout.setLayoutParams(rllParent);

        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        splashImage.setLayoutParams(rll);
        // Requests the image at the same size it is laid out at.
        FrescoManager.fromUrl(imageUrl).resize(imageWidth, imageHeight).into(splashImage);

        // Posting to the main looper makes show run on the UI thread whichever thread built the
        // dialog.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, 800);
    }

    /**
     * Any exception while showing is printed and swallowed, which leaves the dialog hidden.
     */
    public void show() {
        if (dialog != null) {
            try {
                if (dialog instanceof Dialog) {
                    VdsAgent.showDialog(dialog);
                } else {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the dialog is not showing, so the backdrop, close button and image
     * handlers can all call it.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public interface OnSplashImageClick {
        void onSplashClick();
    }

    public void setOnSplashClickListener(OnSplashImageClick listener) {
        splashClickListener = listener;
    }
}
