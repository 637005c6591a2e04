/* Stand-in for the map engine's marker style (com.renvinor core, outside code): a bitmap shown at a size in map
 * units, made with a builder. */
package com.renvinor.style;

import android.graphics.Bitmap;

import com.renvinor.components.TextureInfo;

public class MarkerStyle extends BillBoardStyle {
    public final TextureInfo textureInfo;
    public final float pickingSize;
    public final float anchorX;
    public final float anchorY;
    public final boolean forceVisible;

    MarkerStyle(Builder b) {
        super(b.color, b.allowOverlap, b.placementPriority);
        // The width is the size; the height keeps the bitmap's aspect ratio.
        float aspect = b.bitmap == null || b.bitmap.getWidth() == 0 ? 1 : (float) b.bitmap.getHeight() / b.bitmap.getWidth();
        textureInfo = new TextureInfo(b.bitmap, new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }, b.size, b.size * aspect);
        pickingSize = b.pickingSize < 0 ? b.size : b.pickingSize;
        anchorX = b.anchorX;
        anchorY = b.anchorY;
        forceVisible = b.allowOverlap;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        int color = 0xFFFFFFFF;
        boolean allowOverlap = true;
        int placementPriority;
        Bitmap bitmap;
        float size = 1;
        float pickingSize = -1;
        float anchorX;
        float anchorY;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setPickingSize(float pickingSize) {
            this.pickingSize = pickingSize;
            return this;
        }

        /** Shift of the anchor point, in marker sizes. */
        public Builder setAnchorX(float anchorX) {
            this.anchorX = anchorX;
            return this;
        }

        public Builder setAnchorY(float anchorY) {
            this.anchorY = anchorY;
            return this;
        }

        public MarkerStyle build() {
            return new MarkerStyle(this);
        }
    }
}
