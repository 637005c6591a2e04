/* Stand-in for the map engine's closed value range (com.renvinor core, outside code). */
package com.renvinor.components;

public class Range {
    public final float min;
    public final float max;

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }

    /** value limited to min..max. */
    public float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }
}
