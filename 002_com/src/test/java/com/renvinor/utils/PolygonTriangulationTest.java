/*
 * Tests PolygonTriangulation.triangulate. It takes an outer ring of MapPos and a list of hole
 * rings, or null, and returns a flat list where every three points form a triangle. The checks use
 * total area and corner sets instead of fixed triangles. A 10×10 square with a 2×2 hole must cover
 * 100 − 4 = 96, using ring corners only. A figure-eight ring must give two unit squares: four
 * triangles with total area 2.
 */
package com.renvinor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvinor.components.MapPos;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PolygonTriangulationTest {

    private static ArrayList ring(double... xy) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < xy.length; i += 2) {
            list.add(new MapPos(xy[i], xy[i + 1]));
        }
        return list;
    }

    private static double area(List triangles) {
        double sum = 0;
        for (int i = 0; i < triangles.size(); i += 3) {
            MapPos a = (MapPos) triangles.get(i), b = (MapPos) triangles.get(i + 1), c = (MapPos) triangles.get(i + 2);
            // Half the absolute cross product of two edges gives the triangle's area whatever its
            // winding.
            sum += Math.abs((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2;
        }
        return sum;
    }

    @Test
    public void squareWithAHoleCoversTheRingOnly() {
        ArrayList outer = ring(0, 0, 10, 0, 10, 10, 0, 10);
        ArrayList hole = ring(4, 4, 6, 4, 6, 6, 4, 6);
        ArrayList triangles = PolygonTriangulation.triangulate(outer, Collections.singletonList(hole));

        assertEquals(0, triangles.size() % 3);
        assertEquals(96.0, area(triangles), 1e-9);
        List corners = new ArrayList(outer);
        corners.addAll(hole);
        for (Object p : triangles) {
            assertTrue(p + " is not a corner", corners.contains(p));
        }
    }

    @Test
    public void ringThroughARepeatedVertexIsSplitIntoItsLoops() {
        // Two unit squares that meet at (1,1): the ring passes that corner twice.
        ArrayList figureEight = ring(0, 0, 1, 0, 1, 1, 2, 1, 2, 2, 1, 2, 1, 1, 0, 1);
        ArrayList triangles = PolygonTriangulation.triangulate(figureEight, null);

        assertEquals(4 * 3, triangles.size());
        assertEquals(2.0, area(triangles), 1e-9);
        assertTrue(Collections.disjoint(triangles, Arrays.asList(new MapPos(0.5, 0.5))));
    }
}
