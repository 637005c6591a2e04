/* Stand-in for the map engine's camera limits (com.renvinor core, outside code). */
package com.renvinor.components;

public class Constraints {
    private Range tiltRange = new Range(30, 90);
    private Range zoomRange = new Range(0, 24);
    private boolean rotatable = true;

    public void setTiltRange(Range range) {
        this.tiltRange = range;
    }

    public Range getTiltRange() {
        return tiltRange;
    }

    public void setZoomRange(Range range) {
        this.zoomRange = range;
    }

    public Range getZoomRange() {
        return zoomRange;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public boolean isRotatable() {
        return rotatable;
    }
}
