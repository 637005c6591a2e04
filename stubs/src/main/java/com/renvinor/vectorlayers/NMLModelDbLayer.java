/* Stand-in for the map engine's layer of 3D NML models (com.renvinor core, outside code). It keeps the LOD trees,
 * meshes and textures that its subclass fetches for the tiles in view and shows the model proxies of each tree's
 * draw list; the stand-in renderer draws no models. */
package com.renvinor.vectorlayers;

import android.database.sqlite.SQLiteDatabase;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.NMLModel$Proxy;
import com.renvinor.nmlpackage.NMLPackage$ModelLODTree;
import com.renvinor.projections.Projection;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.Label;
import com.renvinor.utils.IntHashMap;
import com.renvinor.utils.LongArrayList;
import com.renvinor.utils.LongHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class NMLModelDbLayer extends VectorLayer {
    /** A map tile with the id of its model LOD tree. */
    public static class MapTile {
        public final long id;
        public final MapPos mapPos;
        public final long modelLODTreeId;

        public MapTile(long id, MapPos mapPos, long modelLODTreeId) {
            this.id = id;
            this.mapPos = mapPos;
            this.modelLODTreeId = modelLODTreeId;
        }
    }

    public static class MeshBinding {
        public final long meshId;
        public final String lodName;

        public MeshBinding(long meshId, String lodName) {
            this.meshId = meshId;
            this.lodName = lodName;
        }
    }

    public static class TextureBinding {
        public final long textureId;
        public final int texCoordIndex;
        public final String uniformName;

        public TextureBinding(long textureId, int texCoordIndex, String uniformName) {
            this.textureId = textureId;
            this.texCoordIndex = texCoordIndex;
            this.uniformName = uniformName;
        }
    }

    public static class ModelLODTreeNode {
        public ModelLODTreeNode parentNode;
        public final int index;
        public final List<MeshBinding> meshBindings;
        public final List<TextureBinding> textureBindings;

        public ModelLODTreeNode(int index, List<MeshBinding> meshBindings, List<TextureBinding> textureBindings) {
            this.index = index;
            this.meshBindings = meshBindings;
            this.textureBindings = textureBindings;
        }
    }

    /** One tree of a tile: a node per proxy, each with its bindings; all nodes start in the draw list. */
    public static class ModelLODTree {
        public final long id;
        public final MapPos mapPos;
        public final NMLPackage$ModelLODTree modelLODTree;
        public final Map<ModelLODTreeNode, NMLModel$Proxy> modelMap = new LinkedHashMap<ModelLODTreeNode, NMLModel$Proxy>();
        public final List<ModelLODTreeNode> drawList = new ArrayList<ModelLODTreeNode>();

        public ModelLODTree(long id, MapPos mapPos, Projection projection, NMLPackage$ModelLODTree modelLODTree,
                IntHashMap meshBindings, IntHashMap textureBindings, Map<Integer, NMLModel$Proxy> nodeMap) {
            this.id = id;
            this.mapPos = mapPos;
            this.modelLODTree = modelLODTree;
            for (Map.Entry<Integer, NMLModel$Proxy> e : nodeMap.entrySet()) {
                int index = e.getKey();
                List<MeshBinding> meshes = (List<MeshBinding>) meshBindings.get(index);
                List<TextureBinding> textures = (List<TextureBinding>) textureBindings.get(index);
                ModelLODTreeNode node = new ModelLODTreeNode(index,
                        meshes != null ? meshes : Collections.<MeshBinding>emptyList(),
                        textures != null ? textures : Collections.<TextureBinding>emptyList());
                modelMap.put(node, e.getValue());
                drawList.add(node);
            }
        }
    }

    protected final StyleSet styleSet;
    protected final SQLiteDatabase database;
    /** Trees by map tile id. */
    protected final LongHashMap modelLODTreeMap = new LongHashMap();
    protected final LongHashMap meshMap = new LongHashMap();
    protected final LongHashMap textureMap = new LongHashMap();

    protected NMLModelDbLayer(Projection projection, SQLiteDatabase database, StyleSet styleSet) {
        super(projection);
        this.database = database;
        this.styleSet = styleSet;
    }

    protected Label createLabel(String name) {
        return new Label(name, null);
    }

    @Override
    public void calculateVisibleElements(Envelope envelope, int zoom) {
        loadModels(new VectorLayer.CullState(envelope, zoom));
    }

    protected synchronized void loadModels(VectorLayer.CullState cullState) {
        Envelope e = cullState.envelope;
        MapPos min = projection.toMapPos(e.minX, e.minY);
        MapPos max = projection.toMapPos(e.maxX, e.maxY);
        for (MapTile tile : fetchMapTiles(min, max)) {
            if (modelLODTreeMap.get(tile.id) == null) {
                ModelLODTree tree = fetchModelLODTree(tile);
                if (tree != null) {
                    modelLODTreeMap.put(tile.id, tree);
                }
            }
        }
        refineDrawLists();

        LongArrayList meshIds = new LongArrayList();
        LongArrayList textureIds = new LongArrayList();
        List visible = new ArrayList();
        for (ModelLODTree tree : (Collection<ModelLODTree>) modelLODTreeMap.values()) {
            for (ModelLODTreeNode node : tree.drawList) {
                for (MeshBinding b : node.meshBindings) {
                    if (!meshMap.containsKey(b.meshId)) {
                        meshIds.add(b.meshId);
                    }
                }
                for (TextureBinding b : node.textureBindings) {
                    if (!textureMap.containsKey(b.textureId)) {
                        textureIds.add(b.textureId);
                    }
                }
                NMLModel$Proxy proxy = tree.modelMap.get(node);
                if (proxy != null) {
                    proxy.updateStyle(cullState.zoom);
                    visible.add(proxy);
                }
            }
        }
        putAll(meshMap, fetchMeshes(meshIds));
        putAll(textureMap, fetchTextures(textureIds));
        setVisibleElementsList(visible);
    }

    private static void putAll(LongHashMap target, LongHashMap source) {
        if (source == null) {
            return;
        }
        for (Iterator it = source.keys().iterator(); it.hasNext();) {
            long key = (Long) it.next();
            target.put(key, source.get(key));
        }
    }

    /** Trims the draw lists to what can be drawn; the base draws every node. */
    protected synchronized void refineDrawLists() {
    }

    protected abstract Envelope fetchDataExtent();

    protected abstract List<MapTile> fetchMapTiles(MapPos minPos, MapPos maxPos);

    protected abstract ModelLODTree fetchModelLODTree(MapTile tile);

    protected abstract LongHashMap fetchMeshes(LongArrayList meshIds);

    protected abstract LongHashMap fetchTextures(LongArrayList textureIds);

    @Override
    public Envelope getDataExtent() {
        return fetchDataExtent();
    }
}
