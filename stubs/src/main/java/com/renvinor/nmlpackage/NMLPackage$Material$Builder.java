/* Stand-in for the generated protobuf-lite builder of the NML package's Material message (com.renvinor core, outside
 * code). Fields: 1 id, 2 type, 3 culling, 4 emission, 5 ambient, 6 diffuse. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class NMLPackage$Material$Builder extends LiteBuilder<NMLPackage$Material, NMLPackage$Material$Builder> {
    public NMLPackage$Material$Builder() {
    }

    static NMLPackage$Material$Builder create() {
        return new NMLPackage$Material$Builder().init();
    }

    @Override
    protected NMLPackage$Material newMessage() {
        NMLPackage$Material m = new NMLPackage$Material(this);
        m.id_ = "";
        m.type_ = NMLPackage$Material$Type.CONSTANT;
        m.culling_ = NMLPackage$Material$Culling.NONE;
        m.emission_ = NMLPackage$ColorOrTexture.getDefaultInstance();
        m.ambient_ = NMLPackage$ColorOrTexture.getDefaultInstance();
        m.diffuse_ = NMLPackage$ColorOrTexture.getDefaultInstance();
        return m;
    }

    @Override
    public NMLPackage$Material getDefaultInstanceForType() {
        return NMLPackage$Material.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$Material m = result;
        switch (tag >>> 3) {
            case 1:
                m.id_ = in.readBytes();
                m.bitField0_ |= 1;
                break;
            case 2: {
                NMLPackage$Material$Type type = NMLPackage$Material$Type.valueOf(in.readEnum());
                if (type != null) {
                    m.type_ = type;
                    m.bitField0_ |= 2;
                }
                break;
            }
            case 3: {
                NMLPackage$Material$Culling culling = NMLPackage$Material$Culling.valueOf(in.readEnum());
                if (culling != null) {
                    m.culling_ = culling;
                    m.bitField0_ |= 4;
                }
                break;
            }
            case 4:
                // Each occurrence replaces emission_ with a fresh message, as fields 5 and 6 do,
                // and mergeFrom copies them whole; generated protobuf code merges a sub-message
                // field that appears again into the one already held.
                m.emission_ = readMessage(in, NMLPackage$ColorOrTexture.newBuilder());
                m.bitField0_ |= 8;
                break;
            case 5:
                m.ambient_ = readMessage(in, NMLPackage$ColorOrTexture.newBuilder());
                m.bitField0_ |= 16;
                break;
            case 6:
                m.diffuse_ = readMessage(in, NMLPackage$ColorOrTexture.newBuilder());
                m.bitField0_ |= 32;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$Material$Builder mergeFrom(NMLPackage$Material o) {
        NMLPackage$Material m = result;
        if (o.hasId()) {
            m.id_ = o.getId();
        }
        if (o.hasType()) {
            m.type_ = o.getType();
        }
        if (o.hasCulling()) {
            m.culling_ = o.getCulling();
        }
        if (o.hasEmission()) {
            m.emission_ = o.getEmission();
        }
        if (o.hasAmbient()) {
            m.ambient_ = o.getAmbient();
        }
        if (o.hasDiffuse()) {
            m.diffuse_ = o.getDiffuse();
        }
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
