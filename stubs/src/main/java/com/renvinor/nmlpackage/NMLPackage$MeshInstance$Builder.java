/* Stand-in for the generated protobuf-lite builder of the NML package's MeshInstance message (com.renvinor core, outside
 * code). Fields: 1 mesh id, 2 materials, 3 transform. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class NMLPackage$MeshInstance$Builder extends LiteBuilder<NMLPackage$MeshInstance, NMLPackage$MeshInstance$Builder> {
    public NMLPackage$MeshInstance$Builder() {
    }

    static NMLPackage$MeshInstance$Builder create() {
        return new NMLPackage$MeshInstance$Builder().init();
    }

    @Override
    protected NMLPackage$MeshInstance newMessage() {
        NMLPackage$MeshInstance m = new NMLPackage$MeshInstance(this);
        m.meshId_ = "";
        m.materials_ = java.util.Collections.emptyList();
        m.transform_ = NMLPackage$Matrix4.getDefaultInstance();
        return m;
    }

    @Override
    public NMLPackage$MeshInstance getDefaultInstanceForType() {
        return NMLPackage$MeshInstance.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$MeshInstance m = result;
        switch (tag >>> 3) {
            case 1:
                m.meshId_ = in.readBytes();
                m.bitField0_ |= 1;
                break;
            case 2:
                m.materials_ = append(m.materials_, readMessage(in, NMLPackage$Material.newBuilder()));
                break;
            case 3:
                // Replaces transform_ with a new message, and mergeFrom copies it whole; generated
                // protobuf code merges a sub-message field that appears again into the one already
                // held.
                m.transform_ = readMessage(in, NMLPackage$Matrix4.newBuilder());
                m.bitField0_ |= 2;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$MeshInstance$Builder mergeFrom(NMLPackage$MeshInstance o) {
        NMLPackage$MeshInstance m = result;
        if (o.hasMeshId()) {
            m.meshId_ = o.getMeshId();
        }
        m.materials_ = concat(m.materials_, o.getMaterialsList());
        if (o.hasTransform()) {
            m.transform_ = o.getTransform();
        }
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
