/* Stand-in for the map engine's GL renderer (com.renvinor core; a renderer, not rebuilt). It draws nothing: it keeps
 * the camera (focus point, zoom, rotation, tilt), gives the camera matrices that the cull code asks for, moves the
 * camera through the engine's animation queue and tells layers to work out what is in view. Positions are in the
 * base layer's map units; the camera itself is in screen units, where the projection's bounds span 1,000,000. */
package com.renvinor.renderers;

import com.renvinor.components.CameraState;
import com.renvinor.components.Components;
import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.Range;
import com.renvinor.components.Vector;
import com.renvinor.layers.Layer;
import com.renvinor.utils.Matrix;
import com.renvinor.vectorlayers.VectorLayer;

public class MapRenderer {
    private static final double WORLD_SIZE = 1000000.0;

    private final Components components;
    private final AnimationQueue animationQueue;
    private double focusX;
    private double focusY;
    private float zoom;
    private float rotation;
    private float tilt = 90;
    private float aspectRatio = 1;
    private volatile boolean cameraLocked;

    public MapRenderer(Components components) {
        this.components = components;
        this.animationQueue = new AnimationQueue(this);
    }

    public AnimationQueue getAnimationQueue() {
        return animationQueue;
    }

    /** Asks for a new frame; the stand-in draws none. */
    public void requestRenderView() {
    }

    public void requestRender() {
    }

    /** A layer was added, removed or made the base; a vector layer works out its elements in view again. */
    public void layerChanged(Layer layer) {
        if (layer instanceof VectorLayer) {
            ((VectorLayer) layer).updateVisibleElements();
        }
        requestRenderView();
    }

    public void setCameraLocked(boolean locked) {
        cameraLocked = locked;
    }

    public synchronized MapPos getMapFocusPoint() {
        return new MapPos(focusX, focusY);
    }

    public synchronized void setMapFocusPoint(double x, double y) {
        focusX = x;
        focusY = y;
        requestRenderView();
    }

    public synchronized float getZoom() {
        return zoom;
    }

    /** Kept within the constraints' zoom range. */
    public synchronized void setZoom(float zoom) {
        Range range = components.constraints.getZoomRange();
        this.zoom = range.clamp(zoom);
        requestRenderView();
    }

    public synchronized float getRotation() {
        return rotation;
    }

    public synchronized void setRotation(float rotation) {
        if (components.constraints.isRotatable()) {
            this.rotation = rotation;
        }
        requestRenderView();
    }

    /** 90 looks straight down. */
    public synchronized float getTilt() {
        return tilt;
    }

    public synchronized void setTilt(float tilt) {
        this.tilt = components.constraints.getTiltRange().clamp(tilt);
        requestRenderView();
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public synchronized CameraState getCameraState() {
        return new CameraState(getMapFocusPoint(), zoom, rotation, tilt);
    }

    /** The point looked at, in screen units. */
    public synchronized MapPos getLookAtPos() {
        return components.layers.getProjection().toScreenPos(focusX, focusY);
    }

    /** The camera height halves with each zoom level; the camera leans back from straight above by 90 - tilt. */
    public synchronized MapPos getCameraPos() {
        MapPos lookAt = getLookAtPos();
        double distance = WORLD_SIZE / Math.pow(2, zoom);
        double lean = Math.toRadians(90 - tilt);
        double back = Math.sin(lean) * distance;
        double rot = Math.toRadians(rotation);
        return new MapPos(lookAt.x + Math.sin(rot) * back, lookAt.y - Math.cos(rot) * back, Math.cos(lean) * distance);
    }

    public synchronized Vector getUpVector() {
        double rot = Math.toRadians(rotation);
        return new Vector(-Math.sin(rot), Math.cos(rot), 0);
    }

    /** Screen units per zoom step at the camera height: camera height / 2^zoom. */
    public synchronized float getResolution() {
        return (float) (getCameraPos().z / Math.pow(2, zoom));
    }

    public double getNearPlane(double cameraHeight) {
        return cameraHeight / 10;
    }

    public double getFarPlane(double cameraHeight) {
        return cameraHeight * 10;
    }

    public synchronized double[] getModelviewMatrix() {
        MapPos eye = getCameraPos();
        MapPos lookAt = getLookAtPos();
        Vector up = getUpVector();
        double[] m = new double[16];
        Matrix.setLookAtM(m, eye.x, eye.y, eye.z, lookAt.x, lookAt.y, 0, up.x, up.y, up.z);
        return m;
    }

    /** A 90 degree vertical field of view. */
    public synchronized float[] getProjectionMatrix() {
        double z = getCameraPos().z;
        double near = getNearPlane(z);
        float[] m = new float[16];
        Matrix.frustumM(m, -near * aspectRatio, near * aspectRatio, -near, near, near, getFarPlane(z));
        return m;
    }

    public synchronized double[] getModelviewProjectionMatrix() {
        float[] p = getProjectionMatrix();
        double[] pd = new double[16];
        for (int i = 0; i < 16; i++) {
            pd[i] = p[i];
        }
        double[] result = new double[16];
        Matrix.multiplyMM(result, 0, pd, 0, getModelviewMatrix(), 0);
        return result;
    }

    /** With nothing drawn there is no screen to clip to, so every element counts as in view. */
    public Envelope getViewEnvelope() {
        return new Envelope(-Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE);
    }
}
