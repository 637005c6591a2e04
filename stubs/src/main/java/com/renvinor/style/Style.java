/* Stand-in for the map engine's style base (com.renvinor core, outside code). */
package com.renvinor.style;

public abstract class Style {
    /** ARGB colour. */
    public final int color;

    protected Style(int color) {
        this.color = color;
    }
}
