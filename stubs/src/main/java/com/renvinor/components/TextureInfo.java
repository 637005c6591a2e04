/* Stand-in for the map engine's texture description (com.renvinor core, outside code): a bitmap, its texture
 * coordinates and its size in map units. */
package com.renvinor.components;

import android.graphics.Bitmap;

public class TextureInfo {
    public final Bitmap bitmap;
    public final float[] texCoords;
    public final float width;
    public final float height;

    public TextureInfo(Bitmap bitmap, float[] texCoords, float width, float height) {
        this.bitmap = bitmap;
        this.texCoords = texCoords;
        this.width = width;
        this.height = height;
    }
}
