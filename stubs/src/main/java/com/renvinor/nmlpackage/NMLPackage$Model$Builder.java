/* Stand-in for the generated protobuf-lite builder of the NML package's Model message (com.renvinor core, outside
 * code). Fields: 1 id, 2 mesh instances, 3 meshes, 4 textures, 5 bounds, 6 mesh
 * footprint, 7 texture footprint. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class NMLPackage$Model$Builder extends LiteBuilder<NMLPackage$Model, NMLPackage$Model$Builder> {
    public NMLPackage$Model$Builder() {
    }

    static NMLPackage$Model$Builder create() {
        return new NMLPackage$Model$Builder().init();
    }

    @Override
    protected NMLPackage$Model newMessage() {
        NMLPackage$Model m = new NMLPackage$Model(this);
        m.id_ = "";
        m.meshInstances_ = java.util.Collections.emptyList();
        m.meshes_ = java.util.Collections.emptyList();
        m.textures_ = java.util.Collections.emptyList();
        m.bounds_ = NMLPackage$Bounds3.getDefaultInstance();
        return m;
    }

    @Override
    public NMLPackage$Model getDefaultInstanceForType() {
        return NMLPackage$Model.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$Model m = result;
        switch (tag >>> 3) {
            case 1:
                m.id_ = in.readBytes();
                m.bitField0_ |= 1;
                break;
            case 2:
                m.meshInstances_ = append(m.meshInstances_, readMessage(in, NMLPackage$MeshInstance.newBuilder()));
                break;
            case 3:
                m.meshes_ = append(m.meshes_, readMessage(in, NMLPackage$Mesh.newBuilder()));
                break;
            case 4:
                m.textures_ = append(m.textures_, readMessage(in, NMLPackage$Texture.newBuilder()));
                break;
            case 5:
                // Replaces bounds_ with a new message, and mergeFrom copies it whole; generated
                // protobuf code merges a sub-message field that appears again into the one already
                // held.
                m.bounds_ = readMessage(in, NMLPackage$Bounds3.newBuilder());
                m.bitField0_ |= 2;
                break;
            case 6:
                m.meshFootprint_ = in.readInt32();
                m.bitField0_ |= 4;
                break;
            case 7:
                m.textureFootprint_ = in.readInt32();
                m.bitField0_ |= 8;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$Model$Builder mergeFrom(NMLPackage$Model o) {
        NMLPackage$Model m = result;
        if (o.hasId()) {
            m.id_ = o.getId();
        }
        m.meshInstances_ = concat(m.meshInstances_, o.getMeshInstancesList());
        m.meshes_ = concat(m.meshes_, o.getMeshesList());
        m.textures_ = concat(m.textures_, o.getTexturesList());
        if (o.hasBounds()) {
            m.bounds_ = o.getBounds();
        }
        if (o.hasMeshFootprint()) {
            m.meshFootprint_ = o.getMeshFootprint();
        }
        if (o.hasTextureFootprint()) {
            m.textureFootprint_ = o.getTextureFootprint();
        }
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
