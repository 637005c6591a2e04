/*
 * Streams 3D model data from an HTTP service into the database-backed NML model layer, keeping the
 * downloaded bytes in a sqlite file that serves as a persistent cache. Base-class loading asks for
 * map tiles, LOD trees, meshes and textures through the overridden fetch methods. LOD trees come
 * from the persistent cache, or are queued for download when missing. Before drawing,
 * refineDrawLists swaps each draw-list node whose meshes or textures are missing for descendants
 * or an ancestor whose data is present, and queues the missing ids. Background tasks run on the
 * download pool, store the results in the caches and then call updateVisibleElements so a later
 * pass can pick them up. setPersistentCachePath must be called before any loading, because
 * loadModels does nothing until the database is open.
 */
package com.renvinor.vectorlayers;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.net.Uri.Builder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.renvinor.cache.NMLPersistentCache;
import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.*;
import com.renvinor.log.Log;
import com.renvinor.nmlpackage.*;
import com.renvinor.projections.Projection;
import com.renvinor.style.StyleSet;
import com.renvinor.tasks.CancelableThreadPool;
import com.renvinor.tasks.Task;
import com.renvinor.utils.IntHashMap;
import com.renvinor.utils.LongArrayList;
import com.renvinor.utils.LongHashMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * Online NML model layer. This is networked version of NMLModelDbLayer, useful for storing
 * large number of models and fetching them on-demand.
 */
public class NMLModelOnlineLayer extends NMLModelDbLayer {
    /**
     * Exact Content-Type that isNmlResponse requires; any other value, including the same type
     * with parameters appended, makes a request count as failed.
     */
    private static final String NML_HTTP_CONTENT_TYPE = "application/vnd.renvinor.nml";

    /**
     * Largest number of ids sent in one Meshes request; scheduleDownloads cuts the pending list
     * into chunks of this size.
     */
    private static final int MESH_FETCH_CHUNKSIZE = 16;
    /**
     * Largest number of ids sent in one Textures request, smaller than the mesh chunk.
     */
    private static final int TEXTURE_FETCH_CHUNKSIZE = 8;

    /* URL for NML data where queries are done */
    private final String baseUrl;

    /**
     * Null until setPersistentCachePath opens it; loadModels refuses to run while it is null.
     */
    private SQLiteDatabase persistentCacheDB;
    /**
     * Runs the LayerTask downloads. scheduleDownloads cancels everything queued here before it
     * submits new chunks.
     */
    private final CancelableThreadPool downloadPool;

    /**
     * Ids of LOD trees with a download queued or running. Values are always null, so the map works
     * as a set that stops the same tree from being requested twice.
     */
    private final LongHashMap modelLODTreeDownloadSet;
    private final NMLPersistentCache modelLODTreePersistentCache;

    /**
     * Mesh ids found missing during refineDrawLists that have not yet been put into a download
     * task. scheduleDownloads empties it.
     */
    private final LongArrayList meshFetchList;
    /**
     * Mesh ids with a download queued or running. An id is removed when its data arrives or its
     * task is cancelled, so it can be queued again later.
     */
    private final LongHashMap meshDownloadSet;
    private final NMLPersistentCache meshPersistentCache;

    /**
     * Texture ids waiting to be grouped into download tasks, handled the same way as the mesh
     * list.
     */
    private final LongArrayList textureFetchList;
    /**
     * Texture ids with a download queued or running, used as a set in the same way as
     * meshDownloadSet.
     */
    private final LongHashMap textureDownloadSet;
    private final NMLPersistentCache texturePersistentCache;


    /**
     * Passes a null database to the base layer, because all data comes through the overridden
     * fetch methods. Each cache starts with size 0 until setPersistentCacheSize is called.
     */
    public NMLModelOnlineLayer(Projection proj, String baseUrl, StyleSet styleSet) {
        super(proj, (SQLiteDatabase) null, styleSet);
        this.baseUrl = baseUrl;
        this.downloadPool = new CancelableThreadPool(1);
        this.modelLODTreeDownloadSet = new LongHashMap();
        this.modelLODTreePersistentCache = new NMLPersistentCache(0);
        this.meshFetchList = new LongArrayList();
        this.meshDownloadSet = new LongHashMap();
        this.meshPersistentCache = new NMLPersistentCache(0);
        this.textureFetchList = new LongArrayList();
        this.textureDownloadSet = new LongHashMap();
        this.texturePersistentCache = new NMLPersistentCache(0);
    }

    /**
     * Sets path of the persistent cache sqlite database file. This file is used for
     * storing the downloaded NML data between application startups. NB! must be called before locating
     * layer to map.
     * @param path path to the persistent cache database file
     */
    public synchronized void setPersistentCachePath(String path) {
        // Reopening with a new path closes the previous database first, so only one cache file is
        // open at a time.
        if (persistentCacheDB != null) {
            persistentCacheDB.close();
        }
        // Creates any missing parent directories, because openOrCreateDatabase does not create
        // directories.
        new File(path).getParentFile().mkdirs();
        persistentCacheDB = SQLiteDatabase.openOrCreateDatabase(path, null);

        // The three caches share one database file, each in its own table, which openStore creates
        // if it does not exist.
        modelLODTreePersistentCache.setDataStore(DatabaseDataStore.openStore(persistentCacheDB, "ModelLODTrees"));
        meshPersistentCache.setDataStore(DatabaseDataStore.openStore(persistentCacheDB, "Meshes"));
        texturePersistentCache.setDataStore(DatabaseDataStore.openStore(persistentCacheDB, "Textures"));
    }

    /**
     * Sets size for the persistent cache. The size is split between LOD trees, meshes and textures.
     * @param maxSize persistent cache size
     */
    public synchronized void setPersistentCacheSize(int maxSize) {
        // Splits the budget 1:2:3 with integer division. For example, maxSize 60 gives 10 for LOD
        // trees, 20 for meshes and 30 for textures, while maxSize 5 gives 0, 1 and 2.
        modelLODTreePersistentCache.setSize(1 * maxSize / 6);
        meshPersistentCache.setSize(2 * maxSize / 6);
        texturePersistentCache.setSize(3 * maxSize / 6);
    }

    @Override
    protected synchronized void loadModels(VectorLayer.CullState cullState) {
        // Without the database there is nowhere to keep downloaded data, so loading is skipped
        // entirely.
        if (persistentCacheDB == null) {
            Log.error("NMLModelOnlineLayer: persistent cache file (or size) not set, this is REQUIRED for this layer!");
            return;
        }

        // Holds the mesh and texture cache locks for the whole base-class load. The finally block
        // releases both even if loading throws.
        meshPersistentCache.lock();
        texturePersistentCache.lock();
        try {
            super.loadModels(cullState);
        } finally {
            meshPersistentCache.unlock();
            texturePersistentCache.unlock();
        }
    }

    /**
     * Runs in two passes over every loaded LOD tree. First, each draw-list node with missing mesh
     * or texture data is replaced, in place, by its nearest descendants whose data is all present,
     * or, if there are none, by its nearest such ancestor; the missing ids are queued. Second, any
     * node that also has an ancestor in the draw list is removed. The queued ids are then turned
     * into download tasks.
     */
    @Override
    protected synchronized void refineDrawLists() {
        // Resolve draw list items with missing bindings
        for (ModelLODTree lodTree : (Collection<ModelLODTree>) modelLODTreeMap.values()) {
            // Build a map from each node to its children
            Map<ModelLODTreeNode, ArrayList<ModelLODTreeNode>> childrenMap = new HashMap<ModelLODTreeNode, ArrayList<ModelLODTreeNode>>();
            // Rebuilds parent-to-children links from modelMap keys by walking up from each node.
            // Walking stops at the first link already recorded, because everything above it was
            // added by an earlier walk.
            for (ModelLODTreeNode node : lodTree.modelMap.keySet()) {
                while (node.parentNode != null) {
                    if (!childrenMap.containsKey(node.parentNode)) {
                        childrenMap.put(node.parentNode, new ArrayList<ModelLODTreeNode>());
                    }
                    if (childrenMap.get(node.parentNode).contains(node)) {
                        break;
                    }
                    childrenMap.get(node.parentNode).add(node);
                    node = node.parentNode;
                }
            }

            // Reused for each missing node. It is always empty again by the time the inner
            // breadth-first search ends.
            Queue<ModelLODTreeNode> subtreeQueue = new LinkedList<ModelLODTreeNode>();

            for (ListIterator<ModelLODTreeNode> it = lodTree.drawList.listIterator(); it.hasNext(); ) {
                ModelLODTreeNode node = it.next();

                // If bindings are not available for the draw list item, add its children for drawing.
                // If they are not available either, repeat step recursively for those who are missing
                if (!allBindingsAvailable(node.meshBindings, node.textureBindings)) {
                    // Removing the node and then calling it.add inserts replacements at the cursor
                    // position. The iterator does not return the inserted nodes later in this
                    // loop.
                    it.remove();

                    // Counts descendants added to the draw list. The search does not go below a
                    // node whose data is present, so only the shallowest usable level of each
                    // branch is used.
                    int availableCount = 0;
                    List<ModelLODTreeNode> children = childrenMap.get(node);
                    if (children != null) {
                        subtreeQueue.addAll(children);
                    }
                    while (!subtreeQueue.isEmpty()) {
                        ModelLODTreeNode subtreeNode = subtreeQueue.poll();
                        // A usable node is added and its children are not queued. An unusable node
                        // passes the search on to its own children.
                        if (allBindingsAvailable(subtreeNode.meshBindings, subtreeNode.textureBindings)) {
                            // Ok to add this node to the draw list
                            it.add(subtreeNode);
                            availableCount++;
                            continue;
                        }

                        List<ModelLODTreeNode> subtreeChildren = childrenMap.get(subtreeNode);
                        if (subtreeChildren != null) {
                            subtreeQueue.addAll(subtreeChildren);
                        }
                    }

                    // If at least one child is present, do not queue any parents for drawing.
                    if (availableCount > 0) {
                        // When descendants replace the node, only the node's own missing data is
                        // queued, so the coarser level can be drawn once it arrives.
                        queueBindingDownloads(node.meshBindings, node.textureBindings);
                        continue;
                    }

                    // If we did not find any available child node, find the first parent
                    // that has available models and textures and add it to the draw list.
                    while (node.parentNode != null) {
                        // Walks up until the parent's data is present or the root is reached. For
                        // example, with path A→B→C where only A is complete, starting at C stops
                        // with node B, adds A and queues B's missing data.
                        if (allBindingsAvailable(node.parentNode.meshBindings, node.parentNode.textureBindings)) {
                            break;
                        }
                        node = node.parentNode;
                    }

                    // At the root, parentNode is null and nothing is added, so the item is dropped
                    // from this frame.
                    if (node.parentNode != null) {
                        it.add(node.parentNode);
                    }
                    // Here node is the last node visited on the upward walk, not necessarily the
                    // draw-list node that started the search.
                    queueBindingDownloads(node.meshBindings, node.textureBindings);
                }
            }
        }

        // Remove all nodes whose ancestor is also in the draw list
        for (ModelLODTree lodTree : (Collection<ModelLODTree>) modelLODTreeMap.values()) {
            // The set is taken before any removal, so a node is dropped if any ancestor was in the
            // draw list at the start of this pass, even if that ancestor is itself removed later.
            Set<ModelLODTreeNode> drawListSet = new HashSet<ModelLODTreeNode>(lodTree.drawList);
            for (Iterator<ModelLODTreeNode> it = lodTree.drawList.listIterator(); it.hasNext(); ) {
                ModelLODTreeNode node = it.next();
                ModelLODTreeNode parent = node.parentNode;
                while (parent != null) {
                    if (drawListSet.contains(parent)) {
                        it.remove();
                        break;
                    }
                    parent = parent.parentNode;
                }
            }
        }

        
        // Turns everything queued by queueBindingDownloads above into download tasks.
        scheduleDownloads();
    }

    /**
     * Data counts as available if it is already loaded in meshMap or textureMap, or is stored in
     * the persistent cache. The method returns false at the first missing id.
     */
    private boolean allBindingsAvailable(List<MeshBinding> meshBindings, List<TextureBinding> textureBindings) {
        for (MeshBinding meshBinding : meshBindings) {
            long meshId = meshBinding.meshId;
            if (!meshMap.containsKey(meshId) && !meshPersistentCache.contains(meshId)) {
                return false;
            }
        }
        for (TextureBinding textureBinding : textureBindings) {
            long textureId = textureBinding.textureId;
            if (!textureMap.containsKey(textureId) && !texturePersistentCache.contains(textureId)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same availability test as allBindingsAvailable. The download set keeps an id from
     * being queued again while its download is pending.
     */
    private void queueBindingDownloads(List<MeshBinding> meshBindings, List<TextureBinding> textureBindings) {
        // Schedule downloads for missing binding data
        for (MeshBinding meshBinding : meshBindings) {
            long meshId = meshBinding.meshId;
            if (!meshMap.containsKey(meshId) && !meshPersistentCache.contains(meshId)) {
                if (!meshDownloadSet.containsKey(meshId)) {
                    meshDownloadSet.put(meshId, null);
                    meshFetchList.add(meshId);
                }
            }
        }
        for (TextureBinding textureBinding : textureBindings) {
            long textureId = textureBinding.textureId;
            if (!textureMap.containsKey(textureId) && !texturePersistentCache.contains(textureId)) {
                if (!textureDownloadSet.containsKey(textureId)) {
                    textureDownloadSet.put(textureId, null);
                    textureFetchList.add(textureId);
                }
            }
        }
    }

    /**
     * Cancels all queued downloads, then submits the current fetch lists in chunks. For example,
     * 40 pending mesh ids become tasks of 16, 16 and 8 ids.
     */
    private void scheduleDownloads() {
        // Cancelling calls each task's cancel method, which removes its ids from the download
        // sets, so ids no longer needed are not left marked as in flight.
        downloadPool.cancelAll();

        // Group mesh and texture download requests to reduce HTTP queries
        for (int i = 0; i < meshFetchList.size(); i += MESH_FETCH_CHUNKSIZE) {
            // The last chunk takes whatever remains when the list size is not a multiple of the
            // chunk size.
            int count = Math.min(meshFetchList.size() - i, MESH_FETCH_CHUNKSIZE);
            final LongArrayList meshIds = new LongArrayList(count);
            for (int j = 0; j < count; j++) {
                meshIds.add(meshFetchList.get(i + j));
            }
            // Each task captures its own copy of the ids, so clearing meshFetchList afterwards
            // does not affect tasks already submitted.
            downloadPool.execute(new LayerTask(this) {
                @Override
                public void run() {
                    layer.downloadMeshes(meshIds);
                }

                @Override
                public void cancel() {
                    layer.cancelMeshDownload(meshIds);
                }
            });
        }
        // Every pending id is now owned by a task, so the list starts empty for the next refine
        // pass.
        meshFetchList.clear();

        for (int i = 0; i < textureFetchList.size(); i += TEXTURE_FETCH_CHUNKSIZE) {
            int count = Math.min(textureFetchList.size() - i, TEXTURE_FETCH_CHUNKSIZE);
            final LongArrayList textureIds = new LongArrayList(count);
            for (int j = 0; j < count; j++) {
                textureIds.add(textureFetchList.get(i + j));
            }
            downloadPool.execute(new LayerTask(this) {
                @Override
                public void run() {
                    layer.downloadTextures(textureIds);
                }

                @Override
                public void cancel() {
                    layer.cancelTextureDownload(textureIds);
                }
            });
        }
        textureFetchList.clear();
    }

    /**
     * Sends a DataExtent query and expects an int length followed by a gzip block holding four
     * doubles in the order x0, x1, y0, y1. A length of 0 means there is no extent, and a wrong
     * content type or an I/O error also returns null.
     */
    @Override
    protected Envelope fetchDataExtent() {
        Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("q", "DataExtent");

        Log.d("NMLModelOnlineLayer: url " + urlBuilder.build().toString());


        Envelope dataExtent = null;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlBuilder.build().toString()).openConnection();
            // A reply without the NML content type is treated as no data rather than parsed.
            if (!isNmlResponse(con)) {
                return null;
            }

            DataInputStream inputStream = new DataInputStream(con.getInputStream());

            int dataLength = inputStream.readInt();
            if (dataLength == 0) {
                return null;
            }
            byte[] extentData = readBlock(inputStream, dataLength);

            // The length-prefixed block is read in full first, then decompressed from memory.
            DataInputStream extentInputStream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(extentData)));

            double x0 = extentInputStream.readDouble();
            double x1 = extentInputStream.readDouble();
            double y0 = extentInputStream.readDouble();
            double y1 = extentInputStream.readDouble();

            // The doubles go to Envelope in the order they were read from the stream.
            dataExtent = new Envelope(x0, x1, y0, y1);
        } catch (IOException e) {
            Log.error("NMLModelOnlineLayer: Failed to fetch data extent! " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return dataExtent;
    }

    /**
     * Requests the tiles that fall inside the given bounds. The reply is a length-prefixed gzip
     * block of records, each a tile id, an LOD tree id and x, y, z doubles, ending with an id of
     * -1. After an I/O error the tiles read so far are still returned.
     */
    @Override
    protected List<MapTile> fetchMapTiles(MapPos minPos, MapPos maxPos) {
        List<MapTile> mapTiles = new ArrayList<MapTile>();
        String bboxXMin = Double.toString(minPos.x);
        String bboxYMin = Double.toString(minPos.y);
        String bboxXMax = Double.toString(maxPos.x);
        String bboxYMax = Double.toString(maxPos.y);
        // Sends the width of the projection bounds along with the query box.
        String width = Double.toString(this.projection.getBounds().getWidth());
        Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("q", "MapTiles");
        urlBuilder.appendQueryParameter("mapbounds_x0", bboxXMin);
        urlBuilder.appendQueryParameter("mapbounds_x1", bboxXMax);
        urlBuilder.appendQueryParameter("mapbounds_y0", bboxYMin);
        urlBuilder.appendQueryParameter("mapbounds_y1", bboxYMax);
        urlBuilder.appendQueryParameter("width", width);

        Log.d("NMLModelOnlineLayer: url " + urlBuilder.build().toString());

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlBuilder.build().toString()).openConnection();
            if (!isNmlResponse(con)) {
                return mapTiles;
            }

            DataInputStream inputStream = new DataInputStream(con.getInputStream());

            // Unlike fetchDataExtent, a length of 0 is not checked here. An empty block makes the
            // gzip reader throw, which is logged, and an empty list is returned.
            int dataLength = inputStream.readInt();
            byte[] mapTileData = readBlock(inputStream, dataLength);

            DataInputStream mapTileInputStream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(mapTileData)));

            // Read tiles until the -1 terminator
            while (true) {
                // A tile id of -1 marks the end of the list, so no real tile can use that id.
                long id = mapTileInputStream.readLong();
                if (id == -1) {
                    break;
                }
                long modelLODTreeId = mapTileInputStream.readLong();

                double x = mapTileInputStream.readDouble();
                double y = mapTileInputStream.readDouble();
                double z = mapTileInputStream.readDouble();
                MapPos mapPos = new MapPos(x, y, z);
                mapTiles.add(new MapTile(id, mapPos, modelLODTreeId));
            }
        } catch (IOException e) {
            Log.error("NMLModelOnlineLayer: Failed to fetch map tile! " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return mapTiles;
    }

    /**
     * Returns the stored compressed tree, or null after queueing at most one download per tree id.
     * The download thread stores the bytes and calls updateVisibleElements, so a later fetch can
     * find them in the cache.
     */
    private synchronized byte[] loadLODTreeBytes(MapTile tile) {
        long treeId = tile.modelLODTreeId;

        byte[] compressedLODTree = modelLODTreePersistentCache.get(treeId);
        if (compressedLODTree == null) {
            // The id stays in the set until the download stores its data or its task is cancelled,
            // which stops repeated queueing on later passes.
            if (!modelLODTreeDownloadSet.containsKey(treeId)) {
                modelLODTreeDownloadSet.put(treeId, null);
                downloadPool.execute(new LayerTask(this) {
                    private final long modelLODTreeId = tile.modelLODTreeId;

                    @Override
                    public void run() {
                        layer.downloadModelLODTree(modelLODTreeId);
                    }

                    @Override
                    public void cancel() {
                        layer.cancelModelLODTreeDownload(modelLODTreeId);
                    }
                });
            }
            return null;
        }

        return compressedLODTree;
    }

    /**
     * Decodes a cached LOD tree. The gzip stream holds an int length followed by the protobuf
     * tree. Then come three lists, each ending with an index of -1: nodes (index, name, x, y, z),
     * mesh bindings (index, LOD name, mesh id) and texture bindings (index, uniform name, texture
     * id, texture coordinate index). It returns null while the tree is not cached or when decoding
     * fails.
     */
    @SuppressLint("UseSparseArrays")
    @Override
    protected ModelLODTree fetchModelLODTree(MapTile tile) {
        ModelLODTree modelLODTree = null;
        NMLPackage$ModelLODTree modelLODTreePkg = null;

        Map<Integer, NMLModel$Proxy> nodeMap = new HashMap<Integer, NMLModel$Proxy>();
        IntHashMap meshBindingMap = new IntHashMap();
        IntHashMap textureBindingMap = new IntHashMap();

        try {
            byte[] compressedLODTree = loadLODTreeBytes(tile);
            if (compressedLODTree == null) {
                return null;
            }

            // The cache stores the block exactly as downloaded, so decompression happens here on
            // every fetch.
            DataInputStream inputStream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(compressedLODTree)));

            // Read the ModelLODTree package
            int modelLODTreeLength = inputStream.readInt();
            byte[] modelLODTreeData = readBlock(inputStream, modelLODTreeLength);
            try {
                // A protobuf parse failure returns null, so the tile has no tree this pass.
                modelLODTreePkg = NMLPackage$ModelLODTree.parseFrom(modelLODTreeData);
            } catch (InvalidProtocolBufferException e) {
                Log.error("NMLModelOnlineLayer: Failed to load LOD tree! " + e.getMessage());
                return null;
            }

            // Read nodes
            while (true) {
                // Each list ends with an index of -1, so nodes cannot use that index.
                int lodTreeNodeIndex = inputStream.readInt();
                if (lodTreeNodeIndex == -1) {
                    break;
                }
                String name = inputStream.readUTF();

                double x = inputStream.readDouble();
                double y = inputStream.readDouble();
                double z = inputStream.readDouble();
                MapPos mapPos = new MapPos(x, y, z);
                // Each node gets a proxy labelled by its name, placed at the node position and
                // tied back to this layer.
                NMLModel$Proxy proxy = new NMLModel$Proxy(mapPos, createLabel(name), styleSet, null);
                proxy.setLayer(this);
                nodeMap.put(lodTreeNodeIndex, proxy);
            }
            // Read mesh bindings
            while (true) {
                int lodTreeNodeIndex = inputStream.readInt();
                if (lodTreeNodeIndex == -1) {
                    break;
                }
                String lodName = inputStream.readUTF();
                long meshId = inputStream.readLong();
                MeshBinding meshBinding = new MeshBinding(meshId, lodName);
                // A node may have several bindings; the list for a node is created on its first
                // binding.
                if (meshBindingMap.get(lodTreeNodeIndex) == null) {
                    meshBindingMap.put(lodTreeNodeIndex, new ArrayList<MeshBinding>());
                }
                ((List<MeshBinding>) meshBindingMap.get(lodTreeNodeIndex)).add(meshBinding);
            }
            // Read texture bindings
            while (true) {
                int lodTreeNodeIndex = inputStream.readInt();
                if (lodTreeNodeIndex == -1) {
                    break;
                }
                String uniformName = inputStream.readUTF();
                long textureId = inputStream.readLong();
                // Texture binding records carry one extra int, the texture coordinate index, after
                // the id.
                int texCoordIndex = inputStream.readInt();
                TextureBinding textureBinding = new TextureBinding(textureId, texCoordIndex, uniformName);
                if (textureBindingMap.get(lodTreeNodeIndex) == null) {
                    textureBindingMap.put(lodTreeNodeIndex, new ArrayList<TextureBinding>());
                }
                ((List<TextureBinding>) textureBindingMap.get(lodTreeNodeIndex)).add(textureBinding);
            }
        } catch (IOException e) {
            Log.error("NMLModelOnlineLayer: Exception while fetching LOD tree! " + e.getMessage());
            return null;
        }

        // The tree is built only after all three lists are read without error, from the parsed
        // package and the maps keyed by node index.
        modelLODTree = new ModelLODTree(tile.modelLODTreeId, tile.mapPos, projection, modelLODTreePkg, meshBindingMap, textureBindingMap, nodeMap);
        return modelLODTree;
    }

    /**
     * Runs on the download pool. It stores the length-prefixed compressed block as received. On a
     * bad content type or I/O error nothing is stored and the id stays in modelLODTreeDownloadSet.
     */
    private void downloadModelLODTree(long treeId) {
        Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("q", "ModelLODTree");
        urlBuilder.appendQueryParameter("id", Long.toString(treeId));

        Log.d("NMLModelOnlineLayer: fetchModelLODTree url " + urlBuilder.build().toString());

        byte[] compressedModelLODTree;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlBuilder.build().toString()).openConnection();
            if (!isNmlResponse(con)) {
                return;
            }

            DataInputStream inputStream = new DataInputStream(con.getInputStream());
            int modelLODTreeLength = inputStream.readInt();
            compressedModelLODTree = readBlock(inputStream, modelLODTreeLength);

            // The cache write and the download-set removal happen under the layer lock, so
            // loadLODTreeBytes never sees the id removed before the data is stored.
            synchronized (NMLModelOnlineLayer.this) {
                modelLODTreePersistentCache.add(treeId, compressedModelLODTree);
                modelLODTreeDownloadSet.remove(treeId);
            }
        } catch (IOException e) {
            Log.error("NMLModelOnlineLayer: Failed to download LOD tree! " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Reached after success, an I/O error or a failed content check, but not after the early
        // return for a wrong content type.
        updateVisibleElements();
    }

    /**
     * Clears the pending mark so a later loadLODTreeBytes call can queue the tree again.
     */
    protected synchronized void cancelModelLODTreeDownload(long treeId) {
        modelLODTreeDownloadSet.remove(treeId);
    }

    /**
     * Decodes meshes that are already in the persistent cache, each entry being a gzip-compressed
     * protobuf. An id missing from the cache is logged and skipped.
     */
    @Override
    protected synchronized LongHashMap fetchMeshes(LongArrayList meshIds) {
        LongHashMap meshMap = new LongHashMap();
        for (int i = 0; i < meshIds.size(); i++) {
            long meshId = meshIds.get(i);
            byte[] compressedMesh = meshPersistentCache.get(meshId);
            if (compressedMesh == null) {
                Log.error("NMLModelOnlineLayer: Missing compressed mesh!");
                continue;
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedMesh);
            try {
                NMLPackage$Mesh meshPkg = NMLPackage$Mesh.parseFrom(new GZIPInputStream(inputStream));
                meshMap.put(meshId, new NMLModel$Mesh(meshId, meshPkg));
            } catch (IOException e) {
                Log.error("NMLModelOnlineLayer: Failed to load mesh! " + e.getMessage());
                // A decoding failure stops the loop, so ids after the failing one are not loaded
                // in this call.
                return meshMap;
            }
        }

        return meshMap;
    }

    /**
     * Joins the ids with commas, for example 5 and 9 give "5,9". The reply stream is a series of
     * records: a mesh id, an int length and that many compressed bytes, ending with an id of -1.
     */
    private void downloadMeshes(LongArrayList meshIds) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < meshIds.size(); i++) {
            if (i > 0) {
                ids.append(",");
            }
            ids.append(Long.toString(meshIds.get(i)));
        }

        Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("q", "Meshes");
        urlBuilder.appendQueryParameter("ids", ids.toString());

        Log.d("NMLModelOnlineLayer: fetchMeshes url " + urlBuilder.build().toString());

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlBuilder.build().toString()).openConnection();
            if (!isNmlResponse(con)) {
                return;
            }

            DataInputStream inputStream = new DataInputStream(con.getInputStream());

            // Each mesh is stored as soon as it is read. If the stream breaks partway, the meshes
            // read so far stay cached and the rest stay marked as pending.
            while (true) {
                long meshId = inputStream.readLong();
                if (meshId == -1) {
                    break;
                }

                int dataLength = inputStream.readInt();
                byte[] compressedMesh = readBlock(inputStream, dataLength);
                // Locks the layer so the cache write and the pending-set removal do not overlap
                // with synchronized refine and fetch methods.
                synchronized (NMLModelOnlineLayer.this) {
                    meshPersistentCache.add(meshId, compressedMesh);
                    meshDownloadSet.remove(meshId);
                }
            }
        } catch (IOException e) {
            Log.error("NMLModelOnlineLayer: Failed to download meshes! " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Like the LOD tree download, this is skipped only by the early return for a wrong content
        // type.
        updateVisibleElements();
    }

    /**
     * Called when scheduleDownloads cancels a task. It unmarks the ids so queueBindingDownloads
     * may request them again.
     */
    final synchronized void cancelMeshDownload(LongArrayList meshIds) {
        for (int i = 0; i < meshIds.size(); i++) {
            meshDownloadSet.remove(meshIds.get(i));
        }
    }

    /**
     * Same as fetchMeshes, but for the texture cache: missing entries are skipped, and the first
     * decoding failure returns the partial map.
     */
    @Override
    protected synchronized LongHashMap fetchTextures(LongArrayList textureIds) {
        LongHashMap textureMap = new LongHashMap();
        for (int i = 0; i < textureIds.size(); i++) {
            long textureId = textureIds.get(i);
            byte[] compressedTexture = texturePersistentCache.get(textureId);
            if (compressedTexture == null) {
                Log.error("NMLModelOnlineLayer: Missing compressed texture!");
                continue;
            }

            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedTexture);
            try {
                NMLPackage$Texture texturePkg = NMLPackage$Texture.parseFrom(new GZIPInputStream(inputStream));
                textureMap.put(textureId, new NMLModel$Texture(textureId, texturePkg));
            } catch (IOException e) {
                Log.error("NMLModelOnlineLayer: Failed to load texture! " + e.getMessage());
                return textureMap;
            }
        }

        return textureMap;
    }

    /**
     * Same request and record format as downloadMeshes, using the Textures query and the texture
     * cache.
     */
    final void downloadTextures(LongArrayList textureIds) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < textureIds.size(); i++) {
            if (i > 0) {
                ids.append(",");
            }
            ids.append(Long.toString(textureIds.get(i)));
        }

        Builder urlBuilder = Uri.parse(baseUrl).buildUpon();
        urlBuilder.appendQueryParameter("q", "Textures");
        urlBuilder.appendQueryParameter("ids", ids.toString());

        Log.d("NMLModelOnlineLayer: fetchTextures url " + urlBuilder.build().toString());

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlBuilder.build().toString()).openConnection();
            if (!isNmlResponse(con)) {
                return;
            }

            DataInputStream inputStream = new DataInputStream(con.getInputStream());

            while (true) {
                long textureId = inputStream.readLong();
                if (textureId == -1) {
                    break;
                }

                int dataLength = inputStream.readInt();
                byte[] compressedTexture = readBlock(inputStream, dataLength);
                synchronized (NMLModelOnlineLayer.this) {
                    texturePersistentCache.add(textureId, compressedTexture);
                    textureDownloadSet.remove(textureId);
                }
            }
        } catch (IOException e) {
            Log.error("NMLModelOnlineLayer: Failed to download textures! " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        updateVisibleElements();
    }

    /**
     * Unmarks the ids of a cancelled texture task so they can be requested again.
     */
    final synchronized void cancelTextureDownload(LongArrayList textureIds) {
        for (int i = 0; i < textureIds.size(); i++) {
            textureDownloadSet.remove(textureIds.get(i));
        }
    }

    /**
     * Reads exactly length bytes or throws. A negative length is rejected and an early end of
     * stream raises EOFException.
     */
    private static byte[] readBlock(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        // The starting capacity is capped at 64 KiB, so a large declared length does not reserve
        // memory before data actually arrives.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 65536));
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            // Each read asks for at most 8 KiB and never more than remains. For example, a length
            // of 20000 is read in at least three reads, such as 8192, 8192 and 3616.
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Checks the response Content-Type against the NML type before any body is read.
     */
    private boolean isNmlResponse(HttpURLConnection con) {
        String contentType = con.getContentType();
        // A missing header counts as a wrong type, and the caller then abandons the request.
        if (contentType == null || !contentType.equals(NML_HTTP_CONTENT_TYPE)) {
            Log.error("NMLModelOnlineLayer: illegal HTTP content type");
            return false;
        }

        return true;
    }

    /** Cancelable download task bound to a layer. */
    abstract static class LayerTask implements Task {
        /**
         * The layer that run and cancel call back into, which lets the anonymous tasks reach the
         * layer's download and cancel methods.
         */
        final NMLModelOnlineLayer layer;

        LayerTask(NMLModelOnlineLayer modelLayer) {
            layer = modelLayer;
        }

        /**
         * Every LayerTask reports that it can be cancelled.
         */
        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** Persistent cache data store backed by a table of a sqlite database. */
    static class DatabaseDataStore implements NMLPersistentCache.DataStore {
        /**
         * Shared by the three stores of one cache file. Every operation synchronizes on this
         * object, so the stores do not run their SQL at the same time.
         */
        private final SQLiteDatabase database;
        private final String tableName;

        private DatabaseDataStore(SQLiteDatabase db, String tableName_) {
            database = db;
            tableName = tableName_;
        }

        /**
         * Lists each entry's id and stored byte length, oldest timestamp first. Because reads in
         * get refresh the timestamp, this is least-recently-used order.
         */
        @Override
        public List getSortedEntries() {
            synchronized (database) {
                List entries = new ArrayList();
                // The table name is joined into the SQL text rather than bound, so it must be a
                // plain identifier; here it is always one of the three fixed names.
                Cursor c = database.rawQuery("SELECT id, LENGTH(data) FROM " + tableName + " ORDER BY timestamp ASC", null);
                if (c == null) {
                    return null;
                }
                while (c.moveToNext()) {
                    long id = c.getLong(0);
                    int size = c.getInt(1);
                    entries.add(new NMLPersistentCache.CacheEntry(id, size));
                }
                c.close();

                return entries;
            }
        }

        @Override
        public byte[] get(long entryId) {
            // Returns null when the id is not stored. On a hit, the timestamp is set to the
            // current time, moving the entry to the end of the getSortedEntries order.
            synchronized (database) { // Two queries must be atomic, thus the manual lock
                byte[] blob = null;
                Cursor c = database.rawQuery("SELECT data FROM " + tableName + " WHERE id=?", new String[] { Long.toString(entryId) });
                if (c == null) {
                    return null;
                }

                if (c.moveToNext()) {
                    blob = c.getBlob(0);
                    // Runs only when a row was found, so a lookup that misses changes nothing.
                    database.execSQL("UPDATE " + tableName + " SET timestamp=? WHERE id=?", new String[] { Long.toString(System.currentTimeMillis()), Long.toString(entryId) });
                }
                c.close();

                return blob;
            }
        }

        /**
         * INSERT OR REPLACE overwrites any row with the same id and gives it a fresh timestamp, so
         * downloading the same id twice leaves one row.
         */
        @Override
        public void add(long entryId, byte[] data) {
            synchronized (database) {
                SQLiteStatement st;
                st = database.compileStatement("INSERT OR REPLACE INTO " + tableName + "(id, data, timestamp) VALUES(?, ?, ?)");
                st.bindLong(1, entryId);
                st.bindBlob(2, data);
                st.bindLong(3, System.currentTimeMillis());
                st.execute();
            }
        }

        /**
         * Deletes the row for the id; an id that is not stored is simply not affected.
         */
        @Override
        public void remove(long entryId) {
            synchronized (database) {
                database.execSQL("DELETE FROM " + tableName + " WHERE id=?", new String[] { Long.toString(entryId) });
            }
        }

        /**
         * Creates the table on first use and returns a store bound to it; opening an existing
         * table leaves its rows unchanged.
         */
        public static DatabaseDataStore openStore(SQLiteDatabase db, String name) {
            synchronized (db) {
                // The id is the primary key, so there is at most one row per id, and data may not
                // be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + name + "(id INTEGER NOT NULL PRIMARY KEY, data BYTEA NOT NULL, timestamp INTEGER)");
            }

            return new DatabaseDataStore(db, name);
        }
    }
}
