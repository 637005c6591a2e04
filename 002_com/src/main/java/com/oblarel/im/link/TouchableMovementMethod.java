/*
 * Touch handler for TextViews that turns presses on TouchableBaseSpan ranges into click or
 * long-click calls. ACTION_DOWN finds the span under the finger, selects its range and schedules a
 * long-press check 500 ms later. Moving off the span or cancelling clears the press, and ACTION_UP
 * fires onClick. The static pressActive flag, shared with the spans, and the activeSpan field
 * carry the press from one event to the next.
 */
package com.oblarel.im.link;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.widget.TextView;

public class TouchableMovementMethod extends LinkMovementMethod {
    private static TouchableMovementMethod instance;
    private TouchableBaseSpan activeSpan;
    public static boolean pressActive = false;

    public TouchableBaseSpan getActiveSpan() {
        return activeSpan;
    }

    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activeSpan = findSpanAt(widget, buffer, event);
            if (activeSpan != null) {
                activeSpan.setTouched(true);
                pressActive = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the finger has already lifted, UP has nulled activeSpan and no long
                        // press fires; if the finger is still down after 500 ms, the long click
                        // runs and activeSpan is cleared, so the later UP does not also click.
                        if (pressActive && activeSpan != null) {
                            if (widget.isHapticFeedbackEnabled()) {
                                widget.setHapticFeedbackEnabled(true);
                            }
                            widget.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            activeSpan.onLongClick(widget);
                            activeSpan.setTouched(false);
                            activeSpan = null;
                            Selection.removeSelection(buffer);
                        }
                    }
                }, 500);
                Selection.setSelection(buffer, buffer.getSpanStart(activeSpan), buffer.getSpanEnd(activeSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableBaseSpan span = findSpanAt(widget, buffer, event);
            // Leaving the span cancels the press: setting pressActive to false stops the pending
            // long-press check.
            if (activeSpan != null && span != activeSpan) {
                activeSpan.setTouched(false);
                activeSpan = null;
                pressActive = false;
                Selection.removeSelection(buffer);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (activeSpan != null) {
                // pressActive is not cleared here; the null activeSpan is what stops the pending
                // long-press check.
                activeSpan.onClick(widget);
                activeSpan.setTouched(false);
                activeSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            // Any other action, such as ACTION_CANCEL, drops the press and lets LinkMovementMethod
            // handle the event.
            if (activeSpan != null) {
                activeSpan.setTouched(false);
                pressActive = false;
                super.onTouchEvent(widget, buffer, event);
            }
            activeSpan = null;
            Selection.removeSelection(buffer);
        }
        return true;
    }

    private TouchableBaseSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts the touch point to layout coordinates: a touch at x=120 with 20 px total left
        // padding and scrollX 0 maps to layout x=100.
        int x = (int) event.getX();
        int y = (int) event.getY();
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        int end = layout.getLineEnd(line);
        // Offsets at the line end or one before it are skipped, so a tap past the end of a line
        // does not hit a span ending there.
        if (off != end && off != end - 1) {
            TouchableBaseSpan[] spans = buffer.getSpans(off, off, TouchableBaseSpan.class);
            if (spans.length > 0) {
                return spans[0];
            }
        }
        return null;
    }

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new TouchableMovementMethod();
        }
        return instance;
    }
}
