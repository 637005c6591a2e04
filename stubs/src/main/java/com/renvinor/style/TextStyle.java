/* Stand-in for the map engine's text style (com.renvinor core, outside code). */
package com.renvinor.style;

import android.graphics.Typeface;

public class TextStyle extends BillBoardStyle {
    public final Color color;
    public final Typeface font;
    /** Text size in pixels. */
    public final int size;

    public TextStyle(int color, Typeface font, int size, boolean allowOverlap, int placementPriority) {
        super(color, allowOverlap, placementPriority);
        this.color = new Color(color);
        this.font = font;
        this.size = size;
    }
}
