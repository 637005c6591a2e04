/*
 * Draws a filled pie wedge starting at twelve o'clock and sweeping clockwise in proportion to a 0
 * to 100 progress value. onSizeChanged sizes a circle to the smaller half-dimension, centred on
 * the origin, and onDraw moves the canvas origin to the view's centre so that circle fits the
 * view.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieGraphView extends View {
    private Paint paint;
    private float progressAngle;
    private float radius;
    private float viewWidth, viewHeight;
    private RectF bounds;

    public PieGraphView(Context context) {
        this(context, null);
    }

    public PieGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#4ABDCC"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        radius = Math.min(viewWidth / 2, viewHeight / 2);
        bounds = new RectF(-radius, -radius, radius, radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(viewWidth / 2, viewHeight / 2);
        canvas.drawArc(bounds, -90, progressAngle, true, paint);
    }

    public void setProgress(int progress) {
        // Percent to degrees with no clamping: 25 gives 90 degrees, and values above 100 sweep
        // past a full circle.
        progressAngle = (float) ((double)progress / 100.0 * 360);
        invalidate();
    }

    public int getProgress() {
        // Converts the stored angle back to percent, truncating toward zero; 90 degrees gives 25.
        return (int) ((double)progressAngle * 100 / 360);
    }
}
