/*
 * A horizontal row built from the image_text_view layout: a start image, text and an end image. It
 * is filled from the standard background, drawableLeft, drawableRight and text XML attributes.
 * Only the attribute constructor inflates the row; the Context-only constructor leaves the child
 * fields null, so the setters need a view built from XML.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Logger;

/**
 * a compound view of textview with image view
 *
 */
public class ImageTextView extends LinearLayout {
    private ImageView startImage;
    private ImageView endImage;
    private TextView textView;

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, attribute reading and inflation are skipped, which leaves an empty
        // layout.
        if (isInEditMode())
            return;

        // The TypedArray indices read below follow the order of this attribute array.
        TypedArray array = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.background, android.R.attr.drawableLeft, android.R.attr.drawableRight, android.R.attr.text });
        Drawable background = array.getDrawable(0);
        Drawable leftDrawable = array.getDrawable(1);
        Drawable rightDrawable = array.getDrawable(2);
        String text = array.getString(3);
        // Recycled right after reading, because TypedArray instances are pooled.
        array.recycle();

        Logger.debug("debug", "text = " + text + "; background = " + background + "; left = " + leftDrawable + "; right = " + rightDrawable);
        // 加载布局
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.image_text_view, null);
        startImage = (ImageView) view.findViewById(R.id.ivStart);
        endImage = (ImageView) view.findViewById(R.id.ivRight);
        textView = (TextView) view.findViewById(R.id.tvText);

        startImage.setImageDrawable(leftDrawable);
        endImage.setImageDrawable(rightDrawable);
        textView.setText(text);

        // The inflated row is added as the single child and centered by this layout's gravity.
        this.addView(view);
        this.setGravity(Gravity.CENTER);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextSize(float size) {
        this.textView.setTextSize(size);
    }

    public void setTextSizeWithUnit(int unit, int size) {
        this.textView.setTextSize(unit, size);
    }

    /**
     * res is a color or color-state-list resource id, not a color value. Resolving it as a
     * ColorStateList lets state-dependent colors apply.
     */
    public void setTextColor(int res) {
        this.textView.setTextColor(this.getResources().getColorStateList(res));
    }
}
