/* Stand-in for the map engine's 3D vector (com.renvinor core, outside code). */
package com.renvinor.components;

public class Vector {
    public final double x;
    public final double y;
    public final double z;

    public Vector(double x, double y) {
        this(x, y, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getLength() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /** The same direction with length 1; a zero vector stays zero. */
    public Vector getNormalized() {
        double len = getLength();
        return len == 0 ? this : new Vector(x / len, y / len, z / len);
    }

    @Override
    public String toString() {
        return "Vector [x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
