/* Stand-in for the map engine's camera snapshot (com.renvinor core, a renderer's state; outside code). */
package com.renvinor.components;

public class CameraState {
    public final MapPos focusPoint;
    public final float zoom;
    public final float rotation;
    public final float tilt;

    public CameraState(MapPos focusPoint, float zoom, float rotation, float tilt) {
        this.focusPoint = focusPoint;
        this.zoom = zoom;
        this.rotation = rotation;
        this.tilt = tilt;
    }
}
