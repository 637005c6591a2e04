/* Stand-in for the map engine's view frustum (com.renvinor core, outside code): the six clip planes of
 * projection * modelview, tested against shapes on the z = 0 map plane. */
package com.renvinor.utils;

public class Frustum {
    /** Six planes a, b, c, d with inside where a x + b y + c z + d >= 0, normalised. */
    private final double[][] planes = new double[6][4];

    public Frustum(float[] projection, double[] modelview) {
        double[] p = new double[16];
        for (int i = 0; i < 16; i++) {
            p[i] = projection[i];
        }
        double[] m = new double[16];
        Matrix.multiplyMM(m, 0, p, 0, modelview, 0);
        for (int i = 0; i < 6; i++) {
            int row = i / 2;
            double sign = (i % 2 == 0) ? 1 : -1;
            double len = 0;
            for (int k = 0; k < 4; k++) {
                planes[i][k] = m[k * 4 + 3] + sign * m[k * 4 + row];
                if (k < 3) {
                    len += planes[i][k] * planes[i][k];
                }
            }
            len = Math.sqrt(len);
            if (len > 0) {
                for (int k = 0; k < 4; k++) {
                    planes[i][k] /= len;
                }
            }
        }
    }

    /** False only if the circle lies wholly outside one plane. */
    public boolean circleIntersects(double x, double y, double radius) {
        for (double[] pl : planes) {
            if (pl[0] * x + pl[1] * y + pl[3] < -radius) {
                return false;
            }
        }
        return true;
    }

    /** False only if all four corners lie outside one plane. */
    public boolean boxIntersects(double minX, double maxX, double minY, double maxY) {
        for (double[] pl : planes) {
            if (pl[0] * minX + pl[1] * minY + pl[3] < 0 && pl[0] * maxX + pl[1] * minY + pl[3] < 0
                    && pl[0] * minX + pl[1] * maxY + pl[3] < 0 && pl[0] * maxX + pl[1] * maxY + pl[3] < 0) {
                return false;
            }
        }
        return true;
    }
}
