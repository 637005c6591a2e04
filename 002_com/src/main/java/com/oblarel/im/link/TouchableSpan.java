/*
 * Span that draws and dispatches one Link: it fixes the link's color once at construction, paints
 * underline, bold, color and typeface from the Link, and fills a translucent background while
 * touched. A click or long click calls the Link's matching listener with the link's text, then the
 * base class, which clears the shared press flag later.
 */
package com.oblarel.im.link;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TouchableSpan extends TouchableBaseSpan {
    private final Link link;
    private int color;

    public TouchableSpan(Context context, Link link) {
        this.link = link;
        // A color of 0 means unset, so the theme's linkBuilderStyle supplies it, falling back to
        // Link.DEFAULT_COLOR.
        if (link.getColor() == 0) {
            this.color = resolveDefaultColor(context);
        } else {
            this.color = link.getColor();
        }
    }

    @Override
    @Instrumented
    public void onClick(View widget) {
        VdsAgent.onClick(this, widget);
        if (link.getClickListener() != null) {
            link.getClickListener().onClick(link.getText());
        }
        super.onClick(widget);
    }

    @Override
    public void onLongClick(View widget) {
        if (link.getLongClickListener() != null) {
            link.getLongClickListener().onLongClick(link.getText());
        }
        super.onLongClick(widget);
    }

    private int resolveDefaultColor(Context context) {
        TypedArray arr = obtainThemedArray(context, R.attr.linkBuilderStyle, R.styleable.LinkBuilder);
        int color = arr.getColor(0, Link.DEFAULT_COLOR);
        // A TypedArray must be recycled after use; index 0 is the first attribute of LinkBuilder.
        arr.recycle();
        return color;
    }

    protected static TypedArray obtainThemedArray(Context context, int style, int[] desiredAttributes) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(style, typedValue, true);

        return context.obtainStyledAttributes(typedValue.resourceId,
                desiredAttributes);
    }

    public int applyAlpha(int color, float alpha) {
        // Scales only the alpha channel: with alpha 255 and factor 0.2, round(51.0) gives 51,
        // while red, green and blue stay the same.
        int alphaComponent = Math.round(Color.alpha(color) * alpha);
        int redComponent = Color.red(color);
        int greenComponent = Color.green(color);
        int blueComponent = Color.blue(color);
        return Color.argb(alphaComponent, redComponent, greenComponent, blueComponent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(link.isUnderlined());
        ds.setFakeBoldText(link.isBold());
        ds.setColor(color);
        // A bgColor of 0 is transparent, so only a touched span gets a background.
        ds.bgColor = touched ? applyAlpha(color, link.getHighlightAlpha()) : 0;
        if (link.getTypeface() != null) {
            ds.setTypeface(link.getTypeface());
        }
    }
}
