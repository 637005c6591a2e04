/*
 * View animator that, when its window state changes, announces the stored date for accessibility
 * instead of the default content.
 */
package com.oblarel.materialpicker;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimator extends ViewAnimator {
    /**
     * Milliseconds since the epoch for the date to announce. It stays 0 until setDateMillis is
     * called.
     */
    private long dateMillis;

    public AccessibleDateAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // Clear the event's current text so that only the current
        // date will be spoken.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().clear();

            // The date is formatted for the device locale with weekday, date and year. Returning
            // true reports that the event has been populated.
            final String selectedDate = DateUtils.formatDateTime(getContext(), dateMillis,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                    | DateUtils.FORMAT_SHOW_WEEKDAY);
            event.getText().add(selectedDate);
            return true;
        }

        // Every other event type gets the normal handling.
        return super.dispatchPopulateAccessibilityEvent(event);
    }
}
