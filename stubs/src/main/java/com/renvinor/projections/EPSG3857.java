/* Stand-in for the map engine's spherical Mercator projection (com.renvinor core, outside code): metres on a sphere
 * of the WGS84 equator radius, the projection of web map tiles. */
package com.renvinor.projections;

import com.renvinor.components.Bounds;

public class EPSG3857 extends Projection {
    /** Half the circumference of the equator, in metres. */
    public static final double HALF = Math.PI * 6378137.0;

    public EPSG3857() {
        super(new String[] { "+proj=merc", "+a=6378137", "+b=6378137", "+lat_ts=0.0", "+lon_0=0.0", "+x_0=0.0",
                "+y_0=0", "+k=1.0", "+units=m" }, new Bounds(-HALF, HALF, HALF, -HALF));
    }
}
