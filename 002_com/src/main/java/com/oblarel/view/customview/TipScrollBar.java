/*
 * Draws 27 index labels in equal cells down the view and maps the height of a touch to one of
 * them. touchedIndex holds the highlighted cell and is reset on release. Only a change of cell
 * reaches the listener, so sliding within one letter reports it once.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A to Z index at the side of a list: touching or sliding over a letter tells the listener
 * which letter is under the finger.
 */
public class TipScrollBar extends View {
    /**
     * Holds 26 letters plus "#", and each label takes 1/27 of the height.
     */
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    interface OnLetterTouchListener {
        void onLetterTouched(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchListener letterTouchListener;
    private int touchedIndex = -1;

    public TipScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().density);
    }

    void setOnLetterTouchListener(OnLetterTouchListener listener) {
        letterTouchListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.rgb(255, 140, 0) : Color.DKGRAY);
            // Each baseline sits at three quarters of its cell. Example: with a height of 540,
            // each cell is 20 px, so "B" has its baseline at 35.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Releasing or cancelling clears the highlight and reports nothing.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            invalidate();
            return true;
        }
        // Example: with a height of 540, a touch at y 110 gives index 5, which is "F". Touches
        // above or below the bar clamp to "A" or "#".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Repeated moves within the same cell do not repeat the callback. Returning true keeps
        // further move events coming to this view.
        if (index != touchedIndex) {
            touchedIndex = index;
            invalidate();
            if (letterTouchListener != null) {
                letterTouchListener.onLetterTouched(LETTERS[index]);
            }
        }
        return true;
    }
}
