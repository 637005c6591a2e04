package com.oblarel.bean;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The progress image of a loading Drawee photo: a thin bar along the bottom whose length follows
 * the drawable level (0 to 10000); nothing shows before the load starts or once it is done.
 */
public class DrawweeProgressDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawweeProgressDrawable() {
        paint.setColor(0xCCFFFFFF);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level <= 0 || level >= 10000) {
            return;
        }
        Rect bounds = getBounds();
        int height = Math.max(4, bounds.height() / 100);
        canvas.drawRect(bounds.left, bounds.bottom - height,
                bounds.left + bounds.width() * level / 10000f, bounds.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
