/*
 * Tests Quadtree(1.0). search returns the items whose envelopes meet the search envelope,
 * including one inserted far off that makes the root grow. getAll returns every stored item.
 * remove takes out only the item it is given: of two equal strings at one spot, the survivor is b
 * itself, checked with ==. An envelope with a NaN coordinate leaves nothing stored, and remove
 * with a null envelope still finds its item.
 */
package com.renvinor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvinor.components.Envelope;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class QuadtreeTest {

    @Test
    public void searchFindsTheItemsWhoseBoxesMeetTheArea() {
        Quadtree tree = new Quadtree(1.0);
        tree.insert(new Envelope(0, 0), "origin");
        tree.insert(new Envelope(3, 4, 3, 4), "box");
        tree.insert(new Envelope(-1, 1, 9, 11), "straddling");
        // Far away, so the root grows several times.
        tree.insert(new Envelope(1000, -1000), "far");

        assertEquals(new HashSet(Arrays.asList("origin", "box")), new HashSet(tree.search(new Envelope(-0.5, 3, -0.5, 3))));
        assertEquals(Arrays.asList("straddling"), tree.search(new Envelope(0.5, 0.5, 10, 10)));
        assertEquals(Arrays.asList("far"), tree.search(new Envelope(999, 1001, -1001, -999)));
        assertEquals(4, tree.getAll().size());
    }

    @Test
    public void removeDropsOnlyThatItemAndNanBoxesAreIgnored() {
        Quadtree tree = new Quadtree(1.0);
        String a = new String("same");
        String b = new String("same");
        tree.insert(new Envelope(2, 2), a);
        tree.insert(new Envelope(2, 2), b);
        tree.insert(new Envelope(Double.NaN, 0), "nan");

        tree.remove(new Envelope(2, 2), a);

        assertEquals(1, tree.getAll().size());
        assertTrue(tree.getAll().get(0) == b);
        tree.remove(null, b);
        assertTrue(tree.getAll().isEmpty());
    }
}
