package com.oblarel.view.customview.huntercalendar;

/**
 * The state of a calendar day as bit flags: in the selectable range, selected, highlighted (has a
 * price).
 */
public class StatusUtils {
    public static final int SELECTABLE = 1;
    public static final int SELECTED = 2;
    public static final int HIGHLIGHT = 4;

    public static boolean isSelectable(int status) {
        return (status & SELECTABLE) != 0;
    }

    public static boolean isSelected(int status) {
        return (status & SELECTED) != 0;
    }

    static boolean isHighlight(int status) {
        return (status & HIGHLIGHT) != 0;
    }
}
