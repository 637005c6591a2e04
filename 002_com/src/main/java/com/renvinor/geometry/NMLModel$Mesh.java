/*
 * Pairs a numeric mesh id with MeshData built from a package mesh at construction.
 */
package com.renvinor.geometry;

import com.renvinor.nmlpackage.MeshData;
import com.renvinor.nmlpackage.NMLPackage$Mesh;

public class NMLModel$Mesh
{

    public NMLModel$Mesh(long l, NMLPackage$Mesh mesh)
    {
        meshId = l;
        data = new MeshData(mesh);
    }

    public final long meshId;
    public final MeshData data;
}
