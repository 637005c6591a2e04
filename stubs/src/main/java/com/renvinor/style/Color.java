/* Stand-in for the map engine's colour value (com.renvinor core, outside code). */
package com.renvinor.style;

public class Color {
    /** ARGB. */
    public final int colorInt;

    public Color(int colorInt) {
        this.colorInt = colorInt;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).colorInt == colorInt;
    }

    @Override
    public int hashCode() {
        return colorInt;
    }
}
