/* Stand-in for the map engine's double-precision matrix helpers (com.renvinor core, outside code). 4x4 matrices in
 * column-major order, as android.opengl.Matrix uses them; the arithmetic is done for real. */
package com.renvinor.utils;

public class Matrix {
    /** result = lhs * rhs. result must not share storage with lhs or rhs. */
    public static void multiplyMM(double[] result, int resultOffset, double[] lhs, int lhsOffset, double[] rhs, int rhsOffset) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += lhs[lhsOffset + k * 4 + row] * rhs[rhsOffset + col * 4 + k];
                }
                result[resultOffset + col * 4 + row] = sum;
            }
        }
    }

    /** resultVec = lhsMat * rhsVec for one 4-component vector. */
    public static void multiplyMV(double[] resultVec, int resultOffset, double[] lhsMat, int lhsOffset, double[] rhsVec, int rhsOffset) {
        double x = rhsVec[rhsOffset], y = rhsVec[rhsOffset + 1], z = rhsVec[rhsOffset + 2], w = rhsVec[rhsOffset + 3];
        for (int row = 0; row < 4; row++) {
            resultVec[resultOffset + row] = lhsMat[lhsOffset + row] * x + lhsMat[lhsOffset + 4 + row] * y
                    + lhsMat[lhsOffset + 8 + row] * z + lhsMat[lhsOffset + 12 + row] * w;
        }
    }

    public static void copyM(float[] dst, int dstOffset, double[] src, int srcOffset) {
        for (int i = 0; i < 16; i++) {
            dst[dstOffset + i] = (float) src[srcOffset + i];
        }
    }

    public static void setIdentityM(double[] m) {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1 : 0;
        }
    }

    public static void setScaleM(double[] m, double x, double y, double z) {
        setIdentityM(m);
        m[0] = x;
        m[5] = y;
        m[10] = z;
    }

    /** Rotation by angle degrees about the axis (x, y, z), counter-clockwise looking down the axis. */
    public static void setRotateM(double[] m, double x, double y, double z, double angle) {
        setIdentityM(m);
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0) {
            return;
        }
        x /= len;
        y /= len;
        z /= len;
        double a = Math.toRadians(angle);
        double c = Math.cos(a), s = Math.sin(a), nc = 1 - c;
        m[0] = x * x * nc + c;
        m[1] = y * x * nc + z * s;
        m[2] = x * z * nc - y * s;
        m[4] = x * y * nc - z * s;
        m[5] = y * y * nc + c;
        m[6] = y * z * nc + x * s;
        m[8] = x * z * nc + y * s;
        m[9] = y * z * nc - x * s;
        m[10] = z * z * nc + c;
    }

    /** A view matrix for an eye at e looking at c with the up direction u. */
    public static void setLookAtM(double[] m, double ex, double ey, double ez, double cx, double cy, double cz,
            double ux, double uy, double uz) {
        double fx = cx - ex, fy = cy - ey, fz = cz - ez;
        double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
        fx /= fl;
        fy /= fl;
        fz /= fl;
        double sx = fy * uz - fz * uy, sy = fz * ux - fx * uz, sz = fx * uy - fy * ux;
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        sx /= sl;
        sy /= sl;
        sz /= sl;
        double vx = sy * fz - sz * fy, vy = sz * fx - sx * fz, vz = sx * fy - sy * fx;
        m[0] = sx;
        m[1] = vx;
        m[2] = -fx;
        m[3] = 0;
        m[4] = sy;
        m[5] = vy;
        m[6] = -fy;
        m[7] = 0;
        m[8] = sz;
        m[9] = vz;
        m[10] = -fz;
        m[11] = 0;
        m[12] = -(sx * ex + sy * ey + sz * ez);
        m[13] = -(vx * ex + vy * ey + vz * ez);
        m[14] = fx * ex + fy * ey + fz * ez;
        m[15] = 1;
    }

    /** A perspective projection for the given near-plane rectangle and clip distances. */
    public static void frustumM(float[] m, double left, double right, double bottom, double top, double near, double far) {
        double w = right - left, h = top - bottom, d = far - near;
        for (int i = 0; i < 16; i++) {
            m[i] = 0;
        }
        m[0] = (float) (2 * near / w);
        m[5] = (float) (2 * near / h);
        m[8] = (float) ((right + left) / w);
        m[9] = (float) ((top + bottom) / h);
        m[10] = (float) (-(far + near) / d);
        m[11] = -1;
        m[14] = (float) (-2 * far * near / d);
    }
}
