/*
 * Draws a bitmap as a textured rectangle straight in clip space, sized from the DPI arguments and
 * pushed toward screen edges by the margins. The constructor fills a fixed four-vertex quad once.
 * The draw method uploads the bitmap into a power-of-two texture only when a different bitmap
 * object arrives, keeping the texture id and matching texture coordinates between calls. Identity
 * matrices are pushed around the draw, so the quad's corners are positioned directly in the -1..1
 * range.
 */
package com.renvinor.renderers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renvinor.utils.GLUtils;
import com.renvinor.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draw a screen-oriented bitmap texture to the screen
 */
public class OverlayRenderer
{
    /**
     * Bitmap the current texture was built from. It is compared by reference, so changing the
     * pixels of the same bitmap object does not rebuild the texture.
     */
    private Bitmap           bitmap;
    /**
     * -1 means no texture exists yet or the previous one was deleted.
     */
    private int              textureId = -1;
    private FloatBuffer      vertexBuffer;
    private FloatBuffer      texCoordBuffer;

    public OverlayRenderer()
    {
        float coords[] = { -1, -1, 0, // lower-left
                +1, -1, 0, // lower-right
                -1, +1, 0, // upper-left
                +1, +1, 0 // upper-right
        };

        // At 4 bytes per float, the 12 floats need 48 bytes. GL pointer calls need a direct buffer
        // in native byte order.
        ByteBuffer vertices = ByteBuffer.allocateDirect(coords.length * 32 / 8);
        vertices.order(ByteOrder.nativeOrder());
        vertexBuffer = vertices.asFloatBuffer();
        vertexBuffer.put(coords);
        vertexBuffer.position(0);
    }

    public void draw(final GL10 gl, final Bitmap bitmap, 
            float marginX, float marginY, final float mapDPI, float displayDPI)
    {
        // If bitmap has changed, release the old texture
        if (this.bitmap != bitmap) 
        {
            if(textureId != -1) 
            {
                // Released before the new upload so that textures do not pile up each time the
                // overlay bitmap changes.
                GLUtils.deleteTexture(gl, textureId);
                textureId = -1;
            }
        }

        if (textureId == -1)
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int textureWidth = Utils.nextPowerOfTwo(width);
            int textureHeight = Utils.nextPowerOfTwo(height);

            // Build GL texture
            Bitmap tex = Bitmap.createBitmap(textureWidth, textureHeight,
                    Bitmap.Config.ARGB_8888);
            tex.setDensity(bitmap.getDensity());
            // The bitmap lands in the top-left corner, and the rest of the larger texture stays
            // transparent.
            new Canvas(tex).drawBitmap(bitmap, 0, 0,
                    null);
            textureId = GLUtils.buildTexture(gl, tex);
            tex.recycle();

            // These are the fractions of the texture covered by the bitmap. For example, a 300x200
            // bitmap in a 512x256 texture gives tx = 200/256 ≈ 0.78, used as V, and ty = 300/512 ≈
            // 0.59, used as U.
            float tx = (float) height / textureHeight;
            float ty = (float) width / textureWidth;
            float texCoordCoords[] = { 0, tx, // upper-left corner
                    ty, tx, // upper-right
                    0, 0, // lower-left
                    ty, 0 // lower-right
            };

            ByteBuffer texCoords = ByteBuffer.allocateDirect(texCoordCoords.length * 32 / 8);
            texCoords.order(ByteOrder.nativeOrder());
            texCoordBuffer = texCoords.asFloatBuffer();
            texCoordBuffer.put(texCoordCoords);
            texCoordBuffer.position(0);

            this.bitmap = bitmap;
        }

        // Setup OpenGL state
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

        gl.glDisable(GL10.GL_DEPTH_TEST);
        // The overlay is neither hidden by earlier depth values nor writes depth that would hide
        // later geometry.
        gl.glDepthMask(false);
        gl.glAlphaFunc(GL10.GL_GREATER, 0.01f);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Setup model view matrix
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();

        // For example, with mapDPI 0.5, a 300x200 bitmap and displayDPI 2, totalScale = 0.5/300.
        // That gives scaleX = totalScale·0.5·300 = 0.25 and scaleY = totalScale·1·200 ≈ 0.33. Only
        // one axis is shrunk by displayDPI: Y when it is below 1, X when it is above 1.
        float totalScale = mapDPI / Math.max(bitmap.getWidth(), bitmap.getHeight());
        float scaleX = totalScale * Math.min(1f / displayDPI, 1)
                * bitmap.getWidth();
        float scaleY = totalScale * Math.min(displayDPI, 1)
                * bitmap.getHeight();
        // After scaling, the quad spans ±scale. Shifting by (1 - scale)·margin puts its right or
        // top edge at 1 for margin 1, its left or bottom edge at -1 for margin -1, and centres it
        // for margin 0.
        gl.glTranslatef((1 - scaleX) * marginX, (1 - scaleY) * marginY, 0);
        gl.glScalef(scaleX, scaleY, 1);

        // Setup projection matrix
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        // With an identity projection, the scaled and translated vertices are already clip
        // coordinates.
        gl.glLoadIdentity();

        // Do the drawing
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glColor4f(1, 1, 1, 1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Restore matrixes
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // Each matrix mode has its own stack, so the mode is switched before each pop to restore
        // the caller's projection and modelview.
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();

        gl.glDepthMask(true);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }
}
