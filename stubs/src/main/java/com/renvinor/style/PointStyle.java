/* Stand-in for the map engine's point style (com.renvinor core, outside code): a dot of a colour and size. */
package com.renvinor.style;

public class PointStyle extends Style {
    public final float size;

    public PointStyle(int color, float size) {
        super(color);
        this.size = size;
    }
}
