/*
 * Builds a centred hint text in code and makes the whole view clickable. Each tap is passed to the
 * reload listener if one is set.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;

/**
 * Shown when loading failed: a message that reloads when tapped.
 */
public class ReloadView extends LinearLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private OnReloadListener onReloadListener;

    public ReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        TextView hint = new TextView(getContext());
        hint.setText(R.string.reload_view_hint);
        addView(hint);
        // The click listener sits on the layout, not on the text, so a tap anywhere in the view
        // counts. With no listener set, a tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    onReloadListener.onReload();
                }
            }
        });
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }
}
