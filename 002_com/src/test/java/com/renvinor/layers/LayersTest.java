/*
 * Tests Layers reached through a fresh Components. A base raster layer set after a vector layer
 * still comes first in the full list, goes to the raster list, and replaces the default projection
 * with its own instance. Adding a layer links it to the Components. A layer added twice keeps that
 * link until it has been removed twice, after which no layers remain.
 */
package com.renvinor.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvinor.components.Components;
import com.renvinor.components.MapTile;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.vectorlayers.GeometryLayer;

import org.junit.Test;

import java.util.Arrays;

public class LayersTest {
    private final Components components = new Components();
    private final Layers layers = components.layers;

    /**
     * Builds a raster layer whose fetchTile does nothing, so only layer bookkeeping is exercised.
     */
    private static RasterLayer raster(Projection projection) {
        return new RasterLayer(projection, 0, 10, 1, "") {
            @Override
            public void fetchTile(MapTile tile) {
            }
        };
    }

    @Test
    public void baseLayerComesFirstAndGivesTheProjection() {
        Projection own = new EPSG3857();
        GeometryLayer vector = new GeometryLayer(own);
        RasterLayer base = raster(own);
        // Before any base layer there is already an EPSG3857 projection, though not the one made
        // here.
        assertTrue(layers.getProjection() instanceof EPSG3857);

        layers.addLayer(vector);
        layers.setBaseLayer(base);

        assertEquals(Arrays.asList(base, vector), layers.getAllLayers());
        assertEquals(Arrays.asList(base), layers.getRasterLayers());
        assertEquals(Arrays.asList(vector), layers.getVectorLayers());
        assertSame(own, layers.getProjection());
        assertSame(components, vector.getComponents());
    }

    @Test
    public void aLayerKeepsItsComponentsWhileItIsStillOnTheMap() {
        GeometryLayer layer = new GeometryLayer(new EPSG3857());
        layers.addLayer(layer);
        layers.addLayer(layer);
        layers.removeLayer(layer);
        assertSame(components, layer.getComponents());
        layers.removeLayer(layer);
        assertNull(layer.getComponents());
        assertTrue(layers.getAllLayers().isEmpty());
    }
}
