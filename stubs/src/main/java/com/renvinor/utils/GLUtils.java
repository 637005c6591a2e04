/* Stand-in for the map engine's GL texture helpers (com.renvinor core, a renderer's; outside code). */
package com.renvinor.utils;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class GLUtils {
    public static int buildTexture(GL10 gl, Bitmap bitmap) {
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    public static void deleteTexture(GL10 gl, int textureId) {
        gl.glDeleteTextures(1, new int[] { textureId }, 0);
    }
}
