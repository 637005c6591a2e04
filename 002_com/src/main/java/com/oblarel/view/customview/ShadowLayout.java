/*
 * Insets its content by a shadow radius of 4 dp. Before the children draw, it paints a white
 * rounded rectangle with a dark shadow layer inside the padded area, so the shadow falls into the
 * padding. Example: at density 2, the radius and the added padding are both 8 px, and the shadow
 * is offset 2 px downward.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a soft shadow around its content.
 */
public class ShadowLayout extends FrameLayout {
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float radius;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        int pad = (int) radius;
        // The shadow padding is added on top of any padding set in the layout, so the shadow has
        // room on every side.
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(radius, 0, density, Color.argb(96, 0, 0, 0));
        // Uses a software layer because hardware rendering on older platforms does not draw shadow
        // layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The rectangle is drawn before super.dispatchDraw, so it sits beneath the children.
        canvas.drawRoundRect(rect, radius, radius, shadowPaint);
        super.dispatchDraw(canvas);
    }
}
