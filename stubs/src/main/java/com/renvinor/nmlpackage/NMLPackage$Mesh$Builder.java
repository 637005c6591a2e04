/* Stand-in for the generated protobuf-lite builder of the NML package's Mesh message (com.renvinor core, outside
 * code). Fields: 1 id, 2 bounds, 3 submeshes. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class NMLPackage$Mesh$Builder extends LiteBuilder<NMLPackage$Mesh, NMLPackage$Mesh$Builder> {
    public NMLPackage$Mesh$Builder() {
    }

    static NMLPackage$Mesh$Builder create() {
        return new NMLPackage$Mesh$Builder().init();
    }

    @Override
    protected NMLPackage$Mesh newMessage() {
        NMLPackage$Mesh m = new NMLPackage$Mesh(this);
        m.id_ = "";
        m.bounds_ = NMLPackage$Bounds3.getDefaultInstance();
        m.submeshes_ = java.util.Collections.emptyList();
        return m;
    }

    @Override
    public NMLPackage$Mesh getDefaultInstanceForType() {
        return NMLPackage$Mesh.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$Mesh m = result;
        switch (tag >>> 3) {
            case 1:
                m.id_ = in.readBytes();
                m.bitField0_ |= 1;
                break;
            case 2:
                // Replaces bounds_ with a new message, and mergeFrom copies it whole; generated
                // protobuf code merges a sub-message field that appears again into the one already
                // held.
                m.bounds_ = readMessage(in, NMLPackage$Bounds3.newBuilder());
                m.bitField0_ |= 2;
                break;
            case 3:
                m.submeshes_ = append(m.submeshes_, readMessage(in, NMLPackage$Submesh.newBuilder()));
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$Mesh$Builder mergeFrom(NMLPackage$Mesh o) {
        NMLPackage$Mesh m = result;
        if (o.hasId()) {
            m.id_ = o.getId();
        }
        if (o.hasBounds()) {
            m.bounds_ = o.getBounds();
        }
        m.submeshes_ = concat(m.submeshes_, o.getSubmeshesList());
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
