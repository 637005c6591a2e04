/*
 * Ring progress indicator: a faint full circle serves as the track and a white arc is drawn over
 * it from the top. onMeasure sizes both rectangles from the offered size, setProgress stores the
 * sweep, and onDraw paints the track and then the arc with the same 10px stroke.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblarel.utility.Utility;

public class CircleView extends View {
    private Paint fillPaint, progressPaint;

    private int padding;
    private float progress;
    private int height, width;
    private int backgroundColor = 0x1affffff;
    private int progressColor = 0xffffffff;
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private int strokeWidth = 10;
    private int startAngle = -90;

    public CircleView(Context context) {
        super(context);
        initPaints(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context){
        // The 5dp inset keeps the half of the stroke that lies outside the oval edge from being
        // cut off at the view border.
        padding = Utility.dipToPx(context,5);
        fillPaint = new Paint();
        fillPaint.setColor(backgroundColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    private void updateRects(){
        outerRect = new RectF(padding,padding,width-padding,height-padding);
        innerRect = new RectF(padding,padding,width-padding,height-padding);
    }

    public void setProgress(float p){
        // Negated because a positive sweep runs clockwise: setProgress(90) draws a quarter arc
        // counterclockwise from twelve o'clock. postInvalidate lets this be called off the UI
        // thread.
        progress = -p;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Uses the sizes from the measure specs, so the ring fits the space the parent offered
            // rather than a measured result.
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            updateRects();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawArc(outerRect,0,360,false,fillPaint);
        canvas.drawArc(innerRect,startAngle, progress,false,progressPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
