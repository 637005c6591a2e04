package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom circular progress bar.
 */
public class CircleProgressBar extends View {

    /**
     *  Handler used to post messages to update the progress by spinning the bar.
     */
    Handler handler = new SpinHandler(this);

    /**
     * Bounds depend on the size, and this is the only place the colour and width setters reach the
     * paints.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        computeBounds();
        initPaints();
        invalidate();
    }

    /**
     * The progress increment per tick while spinning.
     */
    int spinSpeed;

    /**
     * The indicator which determines if the bar is spinning or not.
     */
    boolean spinning;

    /**
     * The progress of the bar in degrees.
     */
    int progress;

    /**
     * The time between each update while spinning in milliseconds.
     */
    int delayMillis;

    /**
     * The View width.
     */
    private int width;

    /**
     * The View height.
     */
    private int height;

    /**
     * Base radius from which the circle radius is derived.
     */
    private int innerRadius;

    /**
     * The rectangle containing our circles.
     */
    private RectF innerRect;

    /**
     * The rectangle of the outcircle.
     */
    private RectF outerRect;

    /**
     * The radius of the secondaryBar circle.
     */
    private int circleRadius;

    /**
     * The length in degrees of the arc drawn while spinning.
     */
    private int barLength;

    /**
     * The width the progress bar will be.
     */
    private int barWidth;

    /**
     * The border width of the secondaryBar.
     */
    private int rimWidth;

    /**
     * The text size.
     */
    private int textSize;

    /**
     * The padding sizes.
     */
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    /**
     * The padding sizes given through the setters, before the surplus of a non-square view is added.
     */
    private int basePaddingTop, basePaddingBottom, basePaddingLeft, basePaddingRight;

    private int barColor;
    private int circleColor;
    private int rimColor;

    /**
     * The Paint used to draw the bar.
     */
    private Paint barPaint = new Paint();

    /**
     * The Paint used to draw the secondaryBar circle.
     */
    private Paint circlePaint = new Paint();

    /**
     * The Paint used to draw the outcircle of the secondaryBar
     */
    private Paint rimPaint = new Paint();

    /**
     * Configure the paint instances for the various elements of the secondaryBar.
     */
    private void initPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Compute the bounds of the various elements of the secondaryBar.
     *
     */
    private void computeBounds() {

        // Fits a centred square by splitting the longer side's surplus evenly: a 300x200 view gets
        // 50px extra padding left and right.
        int smallestDimen = Math.min(width, height);
        int widthDelta = width - smallestDimen;
        int heightDelta = height - smallestDimen;

        // The base values come from the setters, not the View's own padding, so the surplus of an
        // earlier size is not added again.
        paddingTop = basePaddingTop + heightDelta / 2;
        paddingBottom = basePaddingBottom + heightDelta / 2;
        paddingLeft = basePaddingLeft + widthDelta / 2;
        paddingRight = basePaddingRight + widthDelta / 2;

        // The right and bottom edges come from the view size passed to onSizeChanged.
        outerRect = new RectF(paddingLeft, paddingTop,
                width - paddingRight,
                height - paddingBottom);

        // The arc path is inset by barWidth on each side; the stroke is centred on that path.
        innerRect = new RectF(paddingLeft + barWidth, paddingTop + barWidth,
                width - paddingRight - barWidth,
                height - paddingBottom - barWidth);

        // With a 200x200 view, no padding and barWidth 10, innerRadius is 95 and circleRadius is
        // 86.
        innerRadius = (Math.min(width - paddingLeft - paddingRight,
                height - paddingTop - paddingBottom) - barWidth) / 2;
        circleRadius = innerRadius - barWidth + 1;
    }

    /**
     * No sizes, colours, speeds or bar length are set here; they all stay 0 until their setters
     * are called.
     */
    public CircleProgressBar(Context context) {
        super(context);
    }

    /**
     * Inflated from a layout: a 4dp orange bar on a light grey rim.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = rimWidth = (int) (4 * getResources().getDisplayMetrics().density);
        barColor = 0xFFFB8C00;
        rimColor = 0xFFE0E0E0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A start angle of 360 is the same as 0, so this draws the whole rim.
        canvas.drawArc(innerRect, 360, 360, false, rimPaint);
        if (spinning) {
            // While spinning, an arc of fixed barLength degrees travels round; -90 puts 0 progress
            // at 12 o'clock.
            canvas.drawArc(innerRect, progress - 90, barLength, false, barPaint);
        } else {
            // Otherwise the arc grows clockwise from the top; progress 90 fills a quarter.
            canvas.drawArc(innerRect, -90, progress, false, barPaint);
        }
        // This is innerRect's centre only when rimWidth equals barWidth.
        canvas.drawCircle(innerRect.width() / 2 + rimWidth + paddingLeft,
                innerRect.height() / 2 + rimWidth + paddingTop, circleRadius,
                circlePaint);
    }

    /**
     * Sets the progress of the progressbar.
     *
     * @param progress The progress in degrees
     */
    public void setProgress(int progress) {
        // Stops spinning and posts one message. The handler then redraws once on its own looper
        // and does not reschedule.
        this.spinning = false;
        this.progress = progress;
        handler.sendEmptyMessage(0);
    }

    /**
     * Get the radius of the secondaryBar outer circle.
     *
     * @return The radius of the secondaryBar outer circle.
     */
    public int getCircleRadius() {
        return circleRadius;
    }

    /**
     * Set the radius of the secondaryBar outer circle.
     *
     * @param circleRadius The radius of the secondaryBar outer circle.
     */
    public void setCircleRadius(int circleRadius) {
        // Replaced by computeBounds on the next size change.
        this.circleRadius = circleRadius;
    }

    /**
     * Get the length of the arc drawn while spinning.
     *
     * @return The length in degrees of the arc drawn while spinning.
     */
    public int getBarLength() {
        return barLength;
    }

    /**
     * Set the length of the arc drawn while spinning.
     *
     * @param barLength The length in degrees of the arc drawn while spinning.
     */
    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    /**
     * Get the width the progress bar will be.
     *
     * @return Width the progress bar will be.
     */
    public int getBarWidth() {
        return barWidth;
    }

    /**
     * Set the width the progress bar will be.
     *
     * @param barWidth Width the progress bar will be.
     */
    public void setBarWidth(int barWidth) {
        // Reaches the paint and bounds only on the next size change.
        this.barWidth = barWidth;
    }

    /**
     * Get the text size of the secondaryBar.
     *
     * @return Text size of the secondaryBar.
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * Set the text size of the secondaryBar.
     *
     * @param textSize The text size of the secondaryBar.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Overrides View's getter: every caller sees this field rather than padding set through
     * setPadding or XML.
     */
    @Override
    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = this.basePaddingTop = paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = this.basePaddingBottom = paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = this.basePaddingLeft = paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = this.basePaddingRight = paddingRight;
    }

    /**
     * Get the color of the progress bar.
     *
     * @return Color of the progress bar.
     */
    public int getBarColor() {
        return barColor;
    }

    /**
     * Set the color of the progress bar.
     *
     * @param barColor Color of the progress bar.
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * Get the color of the secondaryBar circle.
     *
     * @return Color of the secondaryBar circle.
     */
    public int getCircleColor() {
        return circleColor;
    }

    /**
     * Set the color of the secondaryBar circle.
     *
     * @param circleColor Color of the secondaryBar circle.
     */
    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Get the color of the outcircle of the secondaryBar.
     *
     * @return Color of the outcircle of the secondaryBar.
     */
    public int getRimColor() {
        return rimColor;
    }

    /**
     * Set the color of the outcircle of the secondaryBar.
     *
     * @param rimColor Color of the outcircle of the secondaryBar.
     */
    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
    }

    /**
     * Get the conic gradient of the outcircle of the secondaryBar.
     *
     * @return The conic gradient of the outcircle of the secondaryBar.
     */
    public Shader getRimShader() {
        return rimPaint.getShader();
    }

    /**
     * Set the conic gradient of the outcircle of the secondaryBar.
     *
     * @param shader The shader to apply to the outcircle of the secondaryBar.
     *               Use {@link android.graphics.SweepGradient#SweepGradient(float, float, int[], float[])}
     */
    public void setRimShader(Shader shader) {
        // Unlike the colour setters, this takes effect on rimPaint at once, and the shader
        // overrides the paint colour while it is set.
        rimPaint.setShader(shader);
    }

    /**
     * Get the speed of the progress while spinning.
     *
     * @return The speed used for spinning the bar.
     */
    public int getSpinSpeed() {
        return spinSpeed;
    }

    /**
     * Set the speed of the progress while spinning.
     *
     * @param spinSpeed The speed to spin the bar.
     */
    public void setSpinSpeed(int spinSpeed) {
        // Added to progress on each spin tick.
        this.spinSpeed = spinSpeed;
    }

    /**
     * Get the width of the rim of the outcircle of the secondaryBar.
     *
     * @return The width of the rim of the outcircle of the secondaryBar.
     */
    public int getRimWidth() {
        return rimWidth;
    }

    /**
     * Set the width of the rim of the outcircle of the secondaryBar.
     *
     * @param rimWidth The width of the rim of the outcircle of the secondaryBar.
     */
    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
    }

    /**
     * Get time between each draw iteration while spinning the bar.
     *
     * @return Time between each draw iteration while spinning the bar.
     */
    public int getDelayMillis() {
        return delayMillis;
    }

    /**
     * Set time between each draw iteration while spinning the bar.
     *
     * @param delayMillis Time between each draw iteration while spinning the bar.
     */
    public void setDelayMillis(int delayMillis) {
        // A value of 0 schedules the next spin tick immediately.
        this.delayMillis = delayMillis;
    }

}
