/*
 * Checks EPSG3857 against hand-worked values. Longitude 180 projects to HALF, half the Mercator
 * world's width in metres, and latitude 85.0511287798 projects to HALF north. Screen positions map
 * the ±HALF square onto ±500000, and toMapPos inverts toScreenPos. At latitude 60 the latitude
 * scale is 1/cos 60° = 2, and that factor doubles the matrix diagonal.
 */
package com.renvinor.projections;

import static org.junit.Assert.assertEquals;

import com.renvinor.components.MapPos;

import org.junit.Test;

public class ProjectionTest {
    /**
     * Pi times the equatorial radius in metres, about 20037508.34.
     */
    private static final double HALF = Math.PI * 6378137.0;
    private final Projection projection = new EPSG3857();

    @Test
    public void projectsDegreesToMercatorMetres() {
        MapPos east = projection.project(180, 0);
        assertEquals(HALF, east.x, 1e-3);
        assertEquals(0, east.y, 1e-3);
        // The latitude where the square Mercator world ends.
        MapPos north = projection.project(0, 85.0511287798);
        assertEquals(0, north.x, 1e-3);
        assertEquals(HALF, north.y, 1.0);
    }

    @Test
    public void screenPositionsSpanAMillionAndInvertExactly() {
        MapPos corner = projection.toScreenPos(HALF, -HALF);
        assertEquals(500000, corner.x, 1e-6);
        assertEquals(-500000, corner.y, 1e-6);
        MapPos back = projection.toMapPos(123456.5, -654321.25);
        MapPos again = projection.toScreenPos(back.x, back.y);
        assertEquals(123456.5, again.x, 1e-6);
        assertEquals(-654321.25, again.y, 1e-6);
    }

    @Test
    public void latitudeScaleAndTransformMatrixGrowTowardThePoles() {
        MapPos lat60 = projection.project(10, 60);
        assertEquals(2.0, projection.getLatitudeScale(lat60.x, lat60.y), 1e-4);

        double[] m = projection.getTransformMatrix(lat60.x, lat60.y, 100);
        // Screen units per metre: a million over the world width 2·HALF, about 0.02495.
        double scale = 1000000.0 / (2 * HALF);
        assertEquals(scale * 2, m[0], 1e-9);
        assertEquals(scale * 2, m[5], 1e-9);
        assertEquals(scale * 2, m[10], 1e-9);
        MapPos screen = projection.toScreenPos(lat60.x, lat60.y);
        assertEquals(screen.x, m[12], 1e-6);
        assertEquals(screen.y, m[13], 1e-6);
        // The third argument reaches m[14] scaled by screen units per metre but not by the
        // latitude scale.
        assertEquals(scale * 100, m[14], 1e-9);
        assertEquals(1.0, m[15], 0);
    }
}
