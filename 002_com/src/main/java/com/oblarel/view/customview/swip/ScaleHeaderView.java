/*
 * Draws one bitmap resource stretched to the view's size and scaled about its bottom centre by a
 * factor set from outside. The source bitmap is decoded at construction and on reattach, and it is
 * recycled on detach. onLayout rebuilds a scaled copy only when the measured size changes, and
 * onDraw applies the current scale to that copy.
 */
package com.oblarel.view.customview.swip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.oblarel.R;

public class ScaleHeaderView extends View {
    /**
     * Starts at 0, so nothing shows until setCurrentProgress supplies a positive factor; the bread
     * header passes values up to 1.
     */
    private float scale;
    private int measuredWidth;
    private int measuredHeight;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;

    public ScaleHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSourceBitmap();

    }

    private void loadSourceBitmap() {
        if (sourceBitmap == null) {
            // Decoded only when absent, so onAttachedToWindow reloads it after
            // onDetachedFromWindow has recycled it.
            sourceBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.header_bread));
        }
    }

    public ScaleHeaderView(Context context) {
        super(context);
        loadSourceBitmap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so the view fills the size its parent offers.
        int measuredWidth = getSizeFromSpec(widthMeasureSpec);
        int measuredHeight = getSizeFromSpec(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int getSizeFromSpec(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The scaled copy is rebuilt when the measured size changes or none exists yet; a zero
        // width or height keeps the previous copy.
        if (measuredWidth != getMeasuredWidth() || measuredHeight != getMeasuredHeight() || scaledBitmap == null) {
            measuredWidth = getMeasuredWidth();
            measuredHeight = getMeasuredHeight();
            if (measuredWidth > 0 && measuredHeight > 0) {
                scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, measuredWidth, measuredHeight, true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The pivot is the bottom centre: scale 0.5 in a 200×100 view pivots at (100, 100), so the
        // bitmap covers x 50–150 and y 50–100.
        canvas.scale(scale, scale, measuredWidth / 2, measuredHeight);
        if (scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, 0, 0, null);
        }
    }


    public void setCurrentProgress(float progress) {
        // Stores the value only; callers must invalidate the view to see it.
        scale = progress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadSourceBitmap();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }
}
