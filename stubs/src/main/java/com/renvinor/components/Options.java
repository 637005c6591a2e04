/* Stand-in for the map engine's view options (com.renvinor core, outside code). It keeps what the app sets; the
 * stand-in renderer draws nothing with it. */
package com.renvinor.components;

import android.graphics.Bitmap;

import com.renvinor.ui.MapListener;

public class Options {
    private boolean preloading;
    private boolean seamlessHorizontalPan;
    private boolean tileFading;
    private boolean kineticPanning;
    private boolean doubleClickZoomIn;
    private boolean dualClickZoomOut;
    private int rasterTaskPoolSize = 1;
    private Bitmap watermark;
    private int compressedMemoryCacheSize;
    private int textureMemoryCacheSize;
    private float tileZoomLevelBias;
    private float cullFrustumTangent = 1.0f;
    private boolean cullFrustumLimited;
    private float zoomScale = 1.0f;
    private int clearColor;
    private MapListener mapListener;

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public void setSeamlessHorizontalPan(boolean seamlessHorizontalPan) {
        this.seamlessHorizontalPan = seamlessHorizontalPan;
    }

    public void setTileFading(boolean tileFading) {
        this.tileFading = tileFading;
    }

    public void setKineticPanning(boolean kineticPanning) {
        this.kineticPanning = kineticPanning;
    }

    public void setDoubleClickZoomIn(boolean doubleClickZoomIn) {
        this.doubleClickZoomIn = doubleClickZoomIn;
    }

    public void setDualClickZoomOut(boolean dualClickZoomOut) {
        this.dualClickZoomOut = dualClickZoomOut;
    }

    public void setRasterTaskPoolSize(int size) {
        this.rasterTaskPoolSize = size;
    }

    public void setWatermark(Bitmap watermark) {
        this.watermark = watermark;
    }

    public void setCompressedMemoryCacheSize(int bytes) {
        this.compressedMemoryCacheSize = bytes;
    }

    public void setTextureMemoryCacheSize(int bytes) {
        this.textureMemoryCacheSize = bytes;
    }

    public void setTileZoomLevelBias(float bias) {
        this.tileZoomLevelBias = bias;
    }

    public float getTileZoomLevelBias() {
        return tileZoomLevelBias;
    }

    public float getCullFrustumTangent() {
        return cullFrustumTangent;
    }

    public boolean isCullFrustumLimited() {
        return cullFrustumLimited;
    }

    /** Neighbouring world copies are shown only with seamless horizontal panning. */
    public boolean isMultiRootEnabled() {
        return seamlessHorizontalPan;
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public void setClearColor(int color) {
        this.clearColor = color;
    }

    public void setMapListener(MapListener mapListener) {
        this.mapListener = mapListener;
    }

}
