/*
 * Draws its bitmap as a circle by filling a circle with a BitmapShader whose matrix scales and
 * centres the bitmap, then strokes the ring on top. The bitmap field tracks only bitmaps given
 * through setImageBitmap. setImageDrawable and setImageResource clear it, so onDraw falls back to
 * ImageView's own drawing. Border colour and width take effect on the next draw.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its bitmap cropped to a centred circle, with an optional ring around
 * it. Other drawables show as a plain image view would.
 */
public class CircleImageView extends ImageView {
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Null when the image came from a drawable or a resource, which sends onDraw to the plain
     * ImageView drawing.
     */
    private Bitmap bitmap;
    /**
     * In pixels; 0 draws no ring, and the ring sits inside the circle's outer radius.
     */
    private int borderWidth;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // This is set after super because ImageView.setImageBitmap goes through setImageDrawable,
        // which clears the field here.
        bitmap = bm;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        bitmap = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        bitmap = null;
        super.setImageResource(resId);
    }

    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A recycled bitmap can't back a shader, so such a view draws like a plain ImageView.
        if (bitmap == null || bitmap.isRecycled()) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Content of 100 by 80 gives radius 40; with a border of 4 the image radius is 36.
        float radius = Math.min(width, height) / 2f;
        float imageRadius = radius - borderWidth;
        // Scale the bitmap so it covers the inner circle, centred on it.
        float scale = Math.max(2 * imageRadius / bitmap.getWidth(), 2 * imageRadius / bitmap.getHeight());
        // A 200 by 100 bitmap with image radius 36 gets max(72/200, 72/100) = 0.72, so its height
        // fills the 72 px circle and its 144 px width is cropped by the circle.
        shaderMatrix.setScale(scale, scale);
        // Moves the scaled bitmap so its centre lands on (cx, cy); in the example the x offset is
        // cx minus 72.
        shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP would stretch the edge pixels if the circle reached past the bitmap, which the
        // covering scale prevents.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
        if (borderWidth > 0) {
            // A stroke is centred on its path, so this radius puts the ring exactly between
            // imageRadius and radius.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
