/*
 * Drawee image view that clips its drawing to a centred circle when the gif flag is set, and cuts
 * a small round hole out of the top-right corner when vUser is set. With neither flag it draws
 * normally. onDraw builds or reuses both paths through updatePaths, then applies the clips inside
 * save/restore around the normal drawing.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.oblarel.utility.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class CircleGifDraweeView extends SimpleDraweeView {

    private boolean gif = false;
    private Path clipPath;
    private Path differencePath;
    private int size;
    private int lastSize;
    private int lastWidth;
    private int lastHeight;
    private boolean vUser;
    private Uri currentUri;
    public CircleGifDraweeView(Context context) {
        super(context);
    }

    public CircleGifDraweeView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Only stores the flag; unlike setVUser it does not invalidate, so the change appears on the
     * next redraw.
     */
    public void isGif(boolean isGif) {
        gif = isGif;
    }

    public Uri getCurrentUri() {
        return currentUri;
    }

    public void setCurrentUri(Uri currentUri) {
        this.currentUri = currentUri;
    }

    public void setVUser(boolean isVUser) {
        vUser = isVUser;
        invalidate();
    }

    private void updatePaths() {
        if (clipPath == null) {
            clipPath = new Path();
            // On API levels 11 to 17, clipPath is not supported with hardware acceleration, so the
            // view switches to a software layer once, when the path is first created.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        int width = getWidth();
        int height = getHeight();
        size = Math.min(width, height);
        // The paths are rebuilt only when the view size changes.
        if (size != lastSize || width != lastWidth || height != lastHeight) {
            lastSize = size;
            lastWidth = width;
            lastHeight = height;
            clipPath.reset();
            // Circle centred in the view with a radius of half the smaller side: a 100x80 view
            // gives centre (50, 40) and radius 40.
            clipPath.addCircle(width / 2, height / 2, size / 2, Path.Direction.CW);
            if (differencePath == null) {
                differencePath = new Path();
            }
            differencePath.reset();
            // A 14dp-radius circle centred 7dp in from the right edge and 7dp down, which the
            // DIFFERENCE clip removes from the image.
            differencePath.addCircle(width - DisplayUtils.dpToPx(getContext(), 7), DisplayUtils.dpToPx(getContext(), 7), DisplayUtils.dpToPx(getContext(), 14) , Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!gif && !vUser) {
            super.onDraw(canvas);
            return;
        }

        updatePaths();

        canvas.save();
        try {
            if (gif) {
                canvas.clipPath(clipPath);
            }

            if (vUser) {
                canvas.clipPath(differencePath, Region.Op.DIFFERENCE);
            }
        } catch (UnsupportedOperationException e) {
            //不支持clipPath的情况不做特殊处理
        }
        // If clipping threw, the image is still drawn, just unclipped, and restore drops whatever
        // clip was applied.
        super.onDraw(canvas);
        canvas.restore();
    }
}
