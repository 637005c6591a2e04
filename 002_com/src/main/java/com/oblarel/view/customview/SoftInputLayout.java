package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The layout that holds the comment editor above the soft keyboard.
 */
public class SoftInputLayout extends LinearLayout {

    public SoftInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
