/* Stand-in for the map engine's position value (com.renvinor core, outside code): x, y and z in map or screen units. */
package com.renvinor.components;

public class MapPos {
    public final double x;
    public final double y;
    public final double z;

    public MapPos(double x, double y) {
        this(x, y, 0);
    }

    public MapPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public MapPos(MapPos pos) {
        this(pos.x, pos.y, pos.z);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MapPos)) {
            return false;
        }
        MapPos p = (MapPos) o;
        return Double.compare(x, p.x) == 0 && Double.compare(y, p.y) == 0 && Double.compare(z, p.z) == 0;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
        return (int) (h ^ (h >>> 32));
    }

    @Override
    public String toString() {
        return "MapPos [x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
