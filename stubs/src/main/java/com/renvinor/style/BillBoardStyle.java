/* Stand-in for the map engine's style of screen-facing elements (com.renvinor core, outside code). */
package com.renvinor.style;

public abstract class BillBoardStyle extends Style {
    /** Shown even where it overlaps others. */
    public final boolean allowOverlap;
    /** Higher priorities are placed first when overlapping elements are dropped. */
    public final int placementPriority;

    protected BillBoardStyle(int color, boolean allowOverlap, int placementPriority) {
        super(color);
        this.allowOverlap = allowOverlap;
        this.placementPriority = placementPriority;
    }
}
