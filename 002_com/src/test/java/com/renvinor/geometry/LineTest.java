/*
 * Builds a two-edge line, adds it to a geometry layer with the EPSG:3857 projection, and checks
 * resolveMapPos against screen positions from that projection. With no tap it gives the point
 * halfway along the line; a tap snaps to the nearest edge. A single vertex is rejected.
 */
package com.renvinor.geometry;

import static org.junit.Assert.assertEquals;

import com.renvinor.components.MapPos;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.vectorlayers.GeometryLayer;

import org.junit.Test;

import java.util.Arrays;

public class LineTest {
    private final Projection projection = new EPSG3857();

    @Test
    public void centreLiesHalfwayAlongTheLineAndTapsSnapToTheNearestEdge() {
        Line line = new Line(Arrays.asList(new MapPos(0, 0), new MapPos(4000, 0), new MapPos(4000, 2000)), null,
                new StyleSet(LineStyle.builder().build()), null);
        // The expected values are projection.toScreenPos results, so resolveMapPos is compared in
        // screen positions after the line is placed in the layer.
        new GeometryLayer(projection).add(line);

        MapPos centre = line.resolveMapPos(null);
        // The edges are 4000 and 2000 long, 6000 in all. Halfway is 3000 along, which falls on the
        // first edge at (3000, 0).
        MapPos expected = projection.toScreenPos(3000, 0);
        assertEquals(expected.x, centre.x, 1e-9);
        assertEquals(expected.y, centre.y, 1e-9);

        MapPos corner = projection.toScreenPos(4000, 0);
        MapPos top = projection.toScreenPos(4000, 2000);
        // A tap to the right of the second edge lands on it, level with the tap.
        MapPos tap = new MapPos(corner.x + 5, (corner.y + top.y) / 2);
        MapPos snapped = line.resolveMapPos(tap);
        assertEquals(corner.x, snapped.x, 1e-9);
        // The tap is 5 to the right of the vertical edge and level with its middle. It snaps
        // straight across: x becomes the corner's x and y is kept.
        assertEquals(tap.y, snapped.y, 1e-9);
    }

    /**
     * A line with one vertex throws when it is built.
     */
    @Test(expected = RuntimeException.class)
    public void aLineNeedsTwoVertices() {
        new Line(Arrays.asList(new MapPos(1, 1)), null, new StyleSet(), null);
    }
}
