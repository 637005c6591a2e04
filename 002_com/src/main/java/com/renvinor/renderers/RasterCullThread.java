package com.renvinor.renderers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.cache.CompressedMemoryCache;
import com.renvinor.cache.TextureMemoryCache;
import com.renvinor.components.Components;
import com.renvinor.components.Components$RetrievingTileSet;
import com.renvinor.components.MapPos;
import com.renvinor.components.Options;
import com.renvinor.components.Vector;
import com.renvinor.layers.Layers;
import com.renvinor.log.Log;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.rasterlayers.RasterLayer$TileDrawData;
import com.renvinor.tasks.CacheFetchTileTask;
import com.renvinor.tasks.CancelableThreadPool;
import com.renvinor.utils.Const;
import com.renvinor.utils.Frustum;
import com.renvinor.utils.Matrix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class RasterCullThread extends Thread
{
    private MapRenderer mapRenderer;
    private TexCoordsQuadTreeNode texCoordsRoot;
    private TextureMemoryCache textureCache;
    private CompressedMemoryCache compressedCache;
    private Components$RetrievingTileSet retrievingTiles;
    private CancelableThreadPool threadPool;
    private Layers layers;
    private Options options;
    private List visibleNodes;
    private double[] modelViewMatrix;
    private float[] projectionMatrix;
    private double[] viewProjMatrix;
    private Frustum viewFrustum;
    private Frustum cullFrustum;
    private MapPos eyePos;
    private MapPos lookAtPos;
    private Vector upVector;
    private float cameraTilt;
    private float aspectRatio;
    private int targetZoom;
    private float resolution;
    private final ArrayList nodePath = new ArrayList();
    
    private volatile boolean dirty;
    private volatile boolean terminated;
    private volatile long wakeTime = Long.MAX_VALUE;
    
    public RasterCullThread(MapRenderer mapRenderer, Components components, TexCoordsQuadTreeNode texCoordsRoot)
    {
        this.mapRenderer = mapRenderer;
        this.texCoordsRoot = texCoordsRoot;
        this.textureCache = components.textureMemoryCache;
        this.compressedCache = components.compressedMemoryCache;
        this.threadPool = components.rasterTaskPool;
        this.retrievingTiles = components.retrievingTileSet;
        this.layers = components.layers;
        this.options = components.options;
        
        setPriority(Thread.MIN_PRIORITY);
        start();
    }
    
    public void markDirty()
    {
        synchronized (this)
        {
            // Mark worker dirty
            dirty = true;
            
            // Wake up thread if it is waiting
            notify();
        }
    }

    public boolean isIdle()
    {
        synchronized (this)
        {
            return wakeTime == Long.MAX_VALUE;
        }
    }
    
    public void scheduleUpdate(RasterLayer layer, int timeStep)
    {
        // Schedule an update after the given delay if worker thread is currently dirty 
        synchronized (this)
        {
            if (dirty) {
                wakeTime = Math.min(wakeTime, System.currentTimeMillis() + timeStep);
                notify();
            }
        }
    }

    @Override
    public void run()
    {
        while (!terminated)
        {
            long t, wakeTime;
            t = System.currentTimeMillis();

            synchronized (this)
            {
                if (this.wakeTime <= t + 1)
                {
                    this.wakeTime = Long.MAX_VALUE;
                    wakeTime = 0;
                }
                else
                {
                    wakeTime = this.wakeTime;
                }
            }

            // Should we wake up or sleep?
            if (wakeTime != 0)
            {
                synchronized (this)
                {
                    long sleepTime = (wakeTime == Long.MAX_VALUE) ? 0 : wakeTime - t;
                    try
                    {
                        if (this.wakeTime == wakeTime && !terminated)
                        {
                            wait(sleepTime);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // Ignore
                    }
                }
            }

            // Wake time reached, do the update
            else
            {
                updateCamera();
                updateFrustums();
                selectNodes();
                loadTiles();
                
                mapRenderer.requestRender();
            }
        }
    }

    public void shutdown()
    {
        synchronized (this)
        {
            // Terminate worker thread. This is done asynchronously
            terminated = true;
            
            // Wake up thread if it is waiting
            notify();
        }
    }
    
    public void dispose()
    {
        // Wait until worker thread terminates
        try
        {
            join();
        }
        catch (InterruptedException e)
        {
            return;
        }
        
        // Release all references
        mapRenderer = null;
        texCoordsRoot = null;
        textureCache = null;
        compressedCache = null;
        threadPool = null;
        retrievingTiles = null;
        layers = null;
        options = null;
        visibleNodes = null;
        modelViewMatrix = null;
        projectionMatrix = null;
        viewProjMatrix = null;
        viewFrustum = null;
        cullFrustum = null;
    }
    
    private void updateCamera()
    {
        // Fetch camera matrices from main renderer and
        // use them for updating cull thread camera
        this.mapRenderer.setCameraLocked(true);

        try
        {
            this.modelViewMatrix = this.mapRenderer.getModelviewMatrix();
            this.projectionMatrix = this.mapRenderer.getProjectionMatrix();
            this.viewProjMatrix = this.mapRenderer.getModelviewProjectionMatrix();

            this.eyePos = this.mapRenderer.getCameraPos();
            this.lookAtPos = this.mapRenderer.getLookAtPos();
            this.upVector = this.mapRenderer.getUpVector();
            this.cameraTilt = 90 - this.mapRenderer.getTilt();
            this.aspectRatio = this.mapRenderer.getAspectRatio();

            this.resolution = this.mapRenderer.getResolution();

        }
        finally
        {
            this.mapRenderer.setCameraLocked(false);
        }

        // Calculate target integer zoom level given the current resolution and
        // zoom level bias
        this.targetZoom = (int) ((float) Math.log(this.eyePos.z / this.resolution) / Const.LOG_2
                + this.options.getTileZoomLevelBias() + 1e-3f);
    }

    private void updateFrustums()
    {
        this.viewFrustum = new Frustum(this.projectionMatrix, this.modelViewMatrix);

        if (!this.options.isCullFrustumLimited())
        {
            this.cullFrustum = new Frustum(this.projectionMatrix, this.modelViewMatrix);
        }
        else
        {
            // Calculate frustum extents at the near plane
            double nearZ = this.mapRenderer.getNearPlane(this.eyePos.z);
            double farZ = this.mapRenderer.getFarPlane(this.eyePos.z);

            double topZ = nearZ * this.options.getCullFrustumTangent();
            double rightZ = topZ * this.aspectRatio;

            // Move the look-at point a third of the way towards it from the eye
            this.lookAtPos = new MapPos(this.eyePos.x + (this.lookAtPos.x - this.eyePos.x)
                    / 3, this.eyePos.y + (this.lookAtPos.y - this.eyePos.y) / 3, this.lookAtPos.z);

            this.projectionMatrix = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0 };

            this.modelViewMatrix = new double[16];
            Matrix.setLookAtM(this.modelViewMatrix, this.eyePos.x, this.eyePos.y, this.eyePos.z,
                    this.lookAtPos.x, this.lookAtPos.y, 0, this.upVector.x, this.upVector.y,
                    this.upVector.z);

            // Calculate projection matrix
            Matrix.frustumM(this.projectionMatrix, -rightZ, rightZ, -topZ, topZ, nearZ, farZ);

            // Prepare convex polyhedron for cull tests
            this.cullFrustum = new Frustum(this.projectionMatrix, this.modelViewMatrix);
        }
    }

    private void selectNodes()
    {
        // Initiate new list of selected nodes
        this.visibleNodes = new LinkedList();

        // Check if neighbouring root nodes should be included
        boolean isMultiRoot = options.isMultiRootEnabled();

        // Start processing for zeroth-level quad tree nodes
        MapTileQuadTreeNode node = new MapTileQuadTreeNode(0);
        traverseNode(node);

        if (isMultiRoot)
        {
            // Start processing for the neighbouring root node on one side
            node = new MapTileQuadTreeNode(-1);
            traverseNode(node);

            // Start processing for the neighbouring root node on the other side
            node = new MapTileQuadTreeNode(1);
            traverseNode(node);
        }
    }

    private void traverseNode(MapTileQuadTreeNode node)
    {
        // Check for the data type range
        if (node.zoom > 24)
        {
            return;
        }

        // Check for bounding box intersection with cull frustum
        if (!this.cullFrustum.circleIntersects(node.midX, node.midY, node.radius))
        {
            return;
        }
        if (!this.cullFrustum.boxIntersects(node.minX, node.maxX, node.minY, node.maxY))
        {
            return;
        }

        // Check if we should open the subtree based on the distance to camera
        boolean passed = false;
        double scaleFactor = Math.pow(2, node.zoom - this.options.getTileZoomLevelBias());

        if (!this.viewFrustum.boxIntersects(node.minX, node.maxX, node.minY, node.maxY))
        {
            // Estimate the distance from camera to node assuming eye camera
            // position is lookAt position
            double diffX = node.midX - this.eyePos.x;
            double diffY = node.midY - this.eyePos.y;
            double distance = Math.sqrt(diffX * diffX + diffY * diffY);

            // Pass if the scaled distance is below the threshold
            if (distance * scaleFactor < 1e6)
            {
                passed = true;
            }
        }
        else
        {
            double factor = Math.sqrt(2);

            double projectedZ = node.midX * this.viewProjMatrix[3] + node.midY
                    * this.viewProjMatrix[7] + this.viewProjMatrix[15];
            if (projectedZ * scaleFactor < 1e6 * factor)
            {
                passed = true;
            }
        }

        // Pass down the line
        node.lowerLeft = new MapTileQuadTreeNode(node, 0);
        node.lowerRight = new MapTileQuadTreeNode(node, 1);
        node.upperRight = new MapTileQuadTreeNode(node, 2);
        node.upperLeft = new MapTileQuadTreeNode(node, 3);

        if (passed && this.targetZoom > node.zoom)
        {
            traverseNode(node.lowerLeft);
            traverseNode(node.lowerRight);
            traverseNode(node.upperRight);
            traverseNode(node.upperLeft);
        }
        else
        {
            double diffX = node.midX - this.eyePos.x;
            double diffY = node.midY - this.eyePos.y;

            // Use horizontal eye-to-tile distance for sorting.
            float z = (float) Math.sqrt(diffX * diffX + diffY * diffY);

            insertSorted(node, z);
        }
    }

    private void insertSorted(MapTileQuadTreeNode node, float z)
    {
        // Set node distance and insert to list so that tiles are sorted
        // near-to-far
        node.distance = z;

        ListIterator it = this.visibleNodes.listIterator();

        boolean hasInserted = false;
        while (it.hasNext() && !hasInserted)
        {
            MapTileQuadTreeNode other = (MapTileQuadTreeNode) it.next();
            if (other.distance > z)
            {
                it.previous();
                it.add(node);
                hasInserted = true;
            }
        }

        if (!hasInserted)
        {
            this.visibleNodes.add(node);
        }
    }

    private void loadTiles()
    {
        // Cancel all existing (partial) loader tasks
        this.threadPool.cancelAll();

        // Select visible tiles from active layers and prepare loader tasks
        // for them
        List rasterLayers = this.layers.getRasterLayers();

        // Prepare lists for layers
        List drawDatas = new ArrayList();
        for (int i = 0; i < rasterLayers.size(); i++)
        {
            drawDatas.add(new LinkedList());
        }

        // Do recursive cull test for map layer tiles
        Iterator it = this.visibleNodes.iterator();
        while (it.hasNext())
        {
            MapTileQuadTreeNode node = (MapTileQuadTreeNode) it.next();

            // Iterate layers
            int layerIndex = 0;
            Iterator layerIt = rasterLayers.iterator();
            while (layerIt.hasNext())
            {
                RasterLayer layer = (RasterLayer) layerIt.next();

                if (!layer.isVisible())
                {
                    layerIndex++;
                    continue;
                }

                List layerDrawData = (List) drawDatas.get(layerIndex);

                long id = layer.getTileIdOffset() + node.id;
                int zoomLevel = layer.getZoomLevel();

                // Check if the texture is already in the texture cache
                if (this.textureCache.get(id) != 0)
                {
                    layerDrawData.add(new RasterLayer$TileDrawData(node.minX, node.maxX, node.minY, node.maxY, id,
                            this.texCoordsRoot.texCoordBuffer));
                    layerIndex++;
                    continue;
                }
                else
                {
                    long startId = layer.getTileIdOffset();
                    this.nodePath.clear();
                    if (!useAncestorTile(node, node, 5, zoomLevel, startId, layerDrawData)
                            && !addChildTiles(node, zoomLevel, startId, layerDrawData))
                    {
                        layerDrawData.add(new RasterLayer$TileDrawData(node.minX, node.maxX, node.minY,
                                node.maxY, id, this.texCoordsRoot.texCoordBuffer));
                    }
                }

                // Check for compressed image in memory cache
                byte[] png = this.compressedCache.get(id);
                if (png == null)
                {
                    // Skip tiles that are already being retrieved
                    if (!this.retrievingTiles.contains(id))
                    {
                        // Load image
                        synchronized (layer)
                        {
                            if (layer.getComponents() != null)
                            {
                                layer.getComponents().rasterTaskPool.execute(new CacheFetchTileTask(node, layer),
                                        Integer.MAX_VALUE);
                            }
                        }
                    }
                }
                else
                {
                    // Decode image. If result is not null, then
                    // place decoded bitmap to texture cache
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    Bitmap bitmap = BitmapFactory
                            .decodeByteArray(png, 0, png.length, options);
                    if (bitmap == null)
                    {
                        // Remove tile from cache
                        Log.error("RasterCullTask: Failed to decode a compressed image.");
                        this.compressedCache.remove(id);
                    }
                    else
                    {
                        // Add image to texture cache
                        this.textureCache.add(id, bitmap);
                    }
                }

                layerIndex++;
            }
        }

        // Clear unused object caches and update layers
        it = this.visibleNodes.iterator();
        while (it.hasNext())
        {
            MapTileQuadTreeNode node = (MapTileQuadTreeNode) it.next();
            node.parent = null;
        }

        int layerIndex = 0;
        it = rasterLayers.iterator();
        while (it.hasNext())
        {
            RasterLayer layer = (RasterLayer) it.next();

            if (!layer.isVisible())
            {
                layerIndex++;
                continue;
            }

            // Set new tile draw data for the layer
            List layerDrawData = (List) drawDatas.get(layerIndex);
            layer.setDrawData(layerDrawData);

            layerIndex++;
        }
    }

    private boolean useAncestorTile(MapTileQuadTreeNode node, MapTileQuadTreeNode target,
            int maxDepth, int zoomLevel, long startId, List layerDrawData)
    {
        // Check if we have ancestor tile for selected node and use it if we do
        MapTileQuadTreeNode parentNode = target.parent;
        if (parentNode != null && maxDepth > 1)
        {
            // Check if we have appropriate tile in texture cache
            long parentId = startId + parentNode.id;
            if (this.textureCache.peek(parentId) != 0)
            {
                TexCoordsQuadTreeNode texCoordNode = this.texCoordsRoot.getChild(target.childIndex);
                for (int i = this.nodePath.size() - 1; i >= 0; i--)
                {
                    texCoordNode = texCoordNode.getChild(((Integer) this.nodePath.get(i)).intValue());
                }

                layerDrawData.add(new RasterLayer$TileDrawData(node.minX, node.maxX, node.minY, node.maxY, parentId, texCoordNode.texCoordBuffer));
                return true;
            }
            else
            {
                this.nodePath.add(target.childIndex);
                return useAncestorTile(node, parentNode, maxDepth - 1, zoomLevel, startId, layerDrawData);
            }
        }
        else
        {
            return false;
        }
    }

    private boolean addChildTiles(MapTileQuadTreeNode node, int zoomLevel, long startId,
            List layerDrawData)
    {
        // Check if we have any suitable child tiles for the given
        // node and use them if we do
        int count = layerDrawData.size();

        long id = startId + node.lowerLeft.id;
        if (this.textureCache.peek(id) != 0)
        {
            layerDrawData.add(new RasterLayer$TileDrawData(node.lowerLeft.minX, node.lowerLeft.maxX, node.lowerLeft.minY, node.lowerLeft.maxY, id,
                    this.texCoordsRoot.texCoordBuffer));
        }

        id = startId + node.lowerRight.id;
        if (this.textureCache.peek(id) != 0)
        {
            layerDrawData.add(new RasterLayer$TileDrawData(node.lowerRight.minX, node.lowerRight.maxX, node.lowerRight.minY, node.lowerRight.maxY, id,
                    this.texCoordsRoot.texCoordBuffer));
        }

        id = startId + node.upperRight.id;
        if (this.textureCache.peek(id) != 0)
        {
            layerDrawData.add(new RasterLayer$TileDrawData(node.upperRight.minX, node.upperRight.maxX, node.upperRight.minY, node.upperRight.maxY, id,
                    this.texCoordsRoot.texCoordBuffer));
        }

        id = startId + node.upperLeft.id;
        if (this.textureCache.peek(id) != 0)
        {
            layerDrawData.add(new RasterLayer$TileDrawData(node.upperLeft.minX, node.upperLeft.maxX, node.upperLeft.minY, node.upperLeft.maxY, id,
                    this.texCoordsRoot.texCoordBuffer));
        }

        return (layerDrawData.size() > count);
    }
}
