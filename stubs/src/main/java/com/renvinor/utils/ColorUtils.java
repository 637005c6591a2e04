/* Stand-in for the map engine's picking colour codes (com.renvinor core, outside code): an id is the 24-bit RGB
 * value of the colour it is drawn with. */
package com.renvinor.utils;

public class ColorUtils {
    public static float[] encodeIdToColor(int id) {
        return new float[] { ((id >> 16) & 0xFF) / 255f, ((id >> 8) & 0xFF) / 255f, (id & 0xFF) / 255f };
    }

    /** rgba holds the red, green and blue bytes first. */
    public static int decodeColorToId(byte[] rgba) {
        return ((rgba[0] & 0xFF) << 16) | ((rgba[1] & 0xFF) << 8) | (rgba[2] & 0xFF);
    }
}
