/* Stand-in for the NML package's read-only view of a model (com.renvinor core, outside code). */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read access to a model's id, meshes, instances, textures, bounds and footprints.
 */
public interface NMLPackage$ModelOrBuilder extends MessageLiteOrBuilder {
    boolean hasId();

    String getId();

    List getMeshInstancesList();

    int getMeshInstancesCount();

    NMLPackage$MeshInstance getMeshInstances(int index);

    List getMeshesList();

    int getMeshesCount();

    NMLPackage$Mesh getMeshes(int index);

    List getTexturesList();

    int getTexturesCount();

    NMLPackage$Texture getTextures(int index);

    boolean hasBounds();

    NMLPackage$Bounds3 getBounds();

    boolean hasMeshFootprint();

    int getMeshFootprint();

    boolean hasTextureFootprint();

    int getTextureFootprint();
}
