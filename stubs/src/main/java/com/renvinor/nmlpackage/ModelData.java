/* Stand-in for the map engine's renderable model (com.renvinor core, a renderer's data; outside code): the package
 * model, its meshes by id and its bounding box. */
package com.renvinor.nmlpackage;

import java.util.HashMap;
import java.util.Map;

public class ModelData {
    public final NMLPackage$Model model;
    private final Map<String, MeshData> meshes = new HashMap<String, MeshData>();

    public ModelData(NMLPackage$Model model) {
        this.model = model;
        for (int i = 0; i < model.getMeshesCount(); i++) {
            NMLPackage$Mesh mesh = model.getMeshes(i);
            meshes.put(mesh.getId(), new MeshData(mesh));
        }
    }

    public void setMesh(String meshId, MeshData mesh) {
        meshes.put(meshId, mesh);
    }

    public float[] getBoundsMin() {
        NMLPackage$Bounds3 b = model.getBounds();
        return new float[] { b.getMinX(), b.getMinY(), b.getMinZ() };
    }

    public float[] getBoundsMax() {
        NMLPackage$Bounds3 b = model.getBounds();
        return new float[] { b.getMaxX(), b.getMaxY(), b.getMaxZ() };
    }
}
