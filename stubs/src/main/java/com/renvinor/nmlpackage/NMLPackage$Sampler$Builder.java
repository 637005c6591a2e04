/* Stand-in for the generated protobuf-lite builder of the NML package's Sampler message (com.renvinor core, outside
 * code). Fields: 1 filter, 2 wrap s, 3 wrap t. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * Reads a sampler's filter and two wrap modes into the message being built, setting has-bits 1, 2
 * and 4; mergeFrom copies each set field over.
 */
public final class NMLPackage$Sampler$Builder extends LiteBuilder<NMLPackage$Sampler, NMLPackage$Sampler$Builder> {
    public NMLPackage$Sampler$Builder() {
    }

    static NMLPackage$Sampler$Builder create() {
        return new NMLPackage$Sampler$Builder().init();
    }

    @Override
    protected NMLPackage$Sampler newMessage() {
        NMLPackage$Sampler m = new NMLPackage$Sampler(this);
        m.filter_ = NMLPackage$Sampler$Filter.NEAREST;
        m.wrapS_ = NMLPackage$Sampler$WrapMode.CLAMP;
        m.wrapT_ = NMLPackage$Sampler$WrapMode.CLAMP;
        return m;
    }

    @Override
    public NMLPackage$Sampler getDefaultInstanceForType() {
        return NMLPackage$Sampler.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$Sampler m = result;
        // Fields match by number alone, whatever the wire type, whereas protobuf's generated
        // parsers switch on the whole tag.
        switch (tag >>> 3) {
            case 1: {
                NMLPackage$Sampler$Filter filter = NMLPackage$Sampler$Filter.valueOf(in.readEnum());
                if (filter != null) {
                    m.filter_ = filter;
                    m.bitField0_ |= 1;
                }
                break;
            }
            case 2: {
                NMLPackage$Sampler$WrapMode mode = NMLPackage$Sampler$WrapMode.valueOf(in.readEnum());
                if (mode != null) {
                    m.wrapS_ = mode;
                    m.bitField0_ |= 2;
                }
                break;
            }
            case 3: {
                NMLPackage$Sampler$WrapMode mode = NMLPackage$Sampler$WrapMode.valueOf(in.readEnum());
                if (mode != null) {
                    m.wrapT_ = mode;
                    m.bitField0_ |= 4;
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$Sampler$Builder mergeFrom(NMLPackage$Sampler o) {
        NMLPackage$Sampler m = result;
        if (o.hasFilter()) {
            m.filter_ = o.getFilter();
        }
        if (o.hasWrapS()) {
            m.wrapS_ = o.getWrapS();
        }
        if (o.hasWrapT()) {
            m.wrapT_ = o.getWrapT();
        }
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
