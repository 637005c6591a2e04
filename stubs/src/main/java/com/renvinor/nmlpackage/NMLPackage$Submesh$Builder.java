/* Stand-in for the generated protobuf-lite builder of the NML package's Submesh message (com.renvinor core, outside
 * code). Fields: 1 type, 2 material id, 3 vertex counts, 4 positions, 5 normals, 6 uvs,
 * 7 colours, 8 vertex ids. */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * Reads a submesh's type, material id, vertex buffers and two repeated lists into the message
 * being built; each singular field sets its own has-bit, and the two lists set none.
 */
public final class NMLPackage$Submesh$Builder extends LiteBuilder<NMLPackage$Submesh, NMLPackage$Submesh$Builder> {
    public NMLPackage$Submesh$Builder() {
    }

    static NMLPackage$Submesh$Builder create() {
        return new NMLPackage$Submesh$Builder().init();
    }

    @Override
    protected NMLPackage$Submesh newMessage() {
        NMLPackage$Submesh m = new NMLPackage$Submesh(this);
        m.type_ = NMLPackage$Submesh$Type.POINTS;
        m.materialId_ = "";
        m.vertexCounts_ = java.util.Collections.emptyList();
        m.positions_ = ByteString.EMPTY;
        m.normals_ = ByteString.EMPTY;
        m.uvs_ = ByteString.EMPTY;
        m.colors_ = ByteString.EMPTY;
        m.vertexIds_ = java.util.Collections.emptyList();
        return m;
    }

    @Override
    public NMLPackage$Submesh getDefaultInstanceForType() {
        return NMLPackage$Submesh.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$Submesh m = result;
        // Fields match by number alone, whatever the wire type, whereas protobuf's generated
        // parsers switch on the whole tag; fields 3 and 8 still take both packed and single
        // values.
        switch (tag >>> 3) {
            case 1: {
                NMLPackage$Submesh$Type type = NMLPackage$Submesh$Type.valueOf(in.readEnum());
                if (type != null) {
                    m.type_ = type;
                    m.bitField0_ |= 1;
                }
                break;
            }
            case 2:
                m.materialId_ = in.readBytes();
                m.bitField0_ |= 2;
                break;
            case 3:
                if ((tag & 7) == 2) {
                    int limit = in.pushLimit(in.readRawVarint32());
                    while (in.getBytesUntilLimit() > 0) {
                        m.vertexCounts_ = append(m.vertexCounts_, in.readInt32());
                    }
                    in.popLimit(limit);
                } else {
                    m.vertexCounts_ = append(m.vertexCounts_, in.readInt32());
                }
                break;
            case 4:
                m.positions_ = in.readBytes();
                m.bitField0_ |= 4;
                break;
            case 5:
                m.normals_ = in.readBytes();
                m.bitField0_ |= 8;
                break;
            case 6:
                m.uvs_ = in.readBytes();
                m.bitField0_ |= 16;
                break;
            case 7:
                m.colors_ = in.readBytes();
                m.bitField0_ |= 32;
                break;
            case 8:
                if ((tag & 7) == 2) {
                    int limit = in.pushLimit(in.readRawVarint32());
                    while (in.getBytesUntilLimit() > 0) {
                        m.vertexIds_ = append(m.vertexIds_, in.readInt64());
                    }
                    in.popLimit(limit);
                } else {
                    m.vertexIds_ = append(m.vertexIds_, in.readInt64());
                }
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$Submesh$Builder mergeFrom(NMLPackage$Submesh o) {
        NMLPackage$Submesh m = result;
        if (o.hasType()) {
            m.type_ = o.getType();
        }
        if (o.hasMaterialId()) {
            m.materialId_ = o.getMaterialId();
        }
        m.vertexCounts_ = concat(m.vertexCounts_, o.getVertexCountsList());
        if (o.hasPositions()) {
            m.positions_ = o.getPositions();
        }
        if (o.hasNormals()) {
            m.normals_ = o.getNormals();
        }
        if (o.hasUvs()) {
            m.uvs_ = o.getUvs();
        }
        if (o.hasColors()) {
            m.colors_ = o.getColors();
        }
        m.vertexIds_ = concat(m.vertexIds_, o.getVertexIdsList());
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
