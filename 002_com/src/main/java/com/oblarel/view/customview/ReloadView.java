package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblarel.R;

/**
 * Shown when a load failed: a message and a button that asks the listener to load again.
 */
public class ReloadView extends LinearLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private OnReloadListener reloadListener;

    public ReloadView(Context context) {
        this(context, null);
    }

    public ReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText(R.string.reload_view_message);
        addView(message);
        Button button = new Button(context);
        button.setId(R.id.btn_reload);
        button.setText(R.string.reload_view_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
        addView(button);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }
}
