/* Stand-in for the map engine's renderable mesh (com.renvinor core, a renderer's data; outside code). It keeps the
 * package mesh; the stand-in renderer builds no GL buffers from it. */
package com.renvinor.nmlpackage;

public class MeshData {
    public final NMLPackage$Mesh mesh;

    public MeshData(NMLPackage$Mesh mesh) {
        this.mesh = mesh;
    }
}
