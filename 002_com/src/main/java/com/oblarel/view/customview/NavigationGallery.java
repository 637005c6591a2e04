/*
 * Turns a fling on this Gallery into a single step, the same step a directional key press makes,
 * and keeps a counter text in line with the selection. The gallery registers itself with the
 * superclass as its own selection listener and keeps any outside listener in a field. Each
 * selection therefore updates the counter first and then reaches that outside listener. With a
 * LoopGalleryAdapter, the counter uses the adapter's real count and real position instead of the
 * raw ones.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.oblarel.view.base.LoopGalleryAdapter;

/**
 * A gallery that a fling moves by one picture at a time. A text view given to it tells which
 * picture shows, as "3/8" (counting the real pictures of a looping adapter).
 */
@SuppressWarnings("deprecation")
public class NavigationGallery extends Gallery implements AdapterView.OnItemSelectedListener {
    private TextView textView;
    private OnItemSelectedListener selectedListener;

    public NavigationGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This calls the superclass directly because the override below only stores the outside
        // listener; without this call, onItemSelected here would never run.
        super.setOnItemSelectedListener(this);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling that ends to the right of where it started moves to the previous picture (the
        // left key). Any other fling, including one with a missing event, moves to the next
        // picture.
        int keyCode = (e1 != null && e2 != null && e2.getX() > e1.getX())
                ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        // The superclass fling is never called, so the gallery moves only by the single key step
        // and does not scroll by velocity.
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (textView != null && getAdapter() != null) {
            int count = getAdapter().getCount();
            int index = position;
            if (getAdapter() instanceof LoopGalleryAdapter) {
                LoopGalleryAdapter adapter = (LoopGalleryAdapter) getAdapter();
                count = adapter.getRealCount();
                index = adapter.getRealPosition(position);
            }
            // The counter is one-based, so real position 2 of 8 shows "3/8".
            textView.setText((index + 1) + "/" + count);
        }
        if (selectedListener != null) {
            selectedListener.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (selectedListener != null) {
            selectedListener.onNothingSelected(parent);
        }
    }
}
