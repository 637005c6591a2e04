package com.oblarel.view.customview.huntercalendar;

/**
 * The status of a day in {@link CalendarView}: bit flags that the click listener receives.
 */
public class StatusUtils {
    /** Inside the date range and not before today. */
    public static final int SELECTABLE = 1;
    public static final int SELECTED = 2;
    /** A day that already has prices. */
    public static final int HIGHLIGHT = 4;

    public static boolean isSelectable(int status) {
        return (status & SELECTABLE) != 0;
    }

    public static boolean isSelected(int status) {
        return (status & SELECTED) != 0;
    }

    public static boolean isHighlight(int status) {
        return (status & HIGHLIGHT) != 0;
    }
}
