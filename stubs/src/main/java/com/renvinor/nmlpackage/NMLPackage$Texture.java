/* Stand-in for the NML package's Texture message (com.renvinor core, outside code; its generated class was not
 * kept). Field 1 is the id, the one field that callers read; the image fields are
 * skipped when it is parsed. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

/**
 * Holds only a texture's id, parsed from a stream through the builder, which sets has-bit 1.
 */
public final class NMLPackage$Texture extends GeneratedMessageLite implements NMLPackage$TextureOrBuilder {
    private static final NMLPackage$Texture defaultInstance = new NMLPackage$Texture();

    Object id_ = "";
    int bitField0_;


    private NMLPackage$Texture() {

    }

    public NMLPackage$Texture getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static NMLPackage$Texture parseFrom(java.io.InputStream in) throws IOException {
        return newBuilder().mergeFrom(in).buildParsed();
    }

    public boolean isInitialized() {
        return true;
    }

    /**
     * The size is recomputed on each call, whereas protobuf's generated messages memoize it.
     */
    public int getSerializedSize() {
        int size = 0;
        if (hasId()) {
            size += CodedOutputStream.computeStringSize(1, getId());
        }
        return size;
    }

    public void writeTo(CodedOutputStream out) throws IOException {
        if (hasId()) {
            out.writeString(1, getId());
        }
    }

    public boolean hasId() {
        return (bitField0_ & 1) != 0;
    }

    public String getId() {
        // Decodes the bytes on every call, whereas protobuf's generated getters cache the decoded
        // string once it is valid UTF-8.
        return id_ instanceof String ? (String) id_ : ((com.google.protobuf.ByteString) id_).toStringUtf8();
    }

    public static Builder newBuilder() {
        return new Builder().init();
    }

    public Builder newBuilderForType() {
        return newBuilder();
    }

    public Builder toBuilder() {
        return newBuilder().mergeFrom(this);
    }

    public static final class Builder extends LiteBuilder<NMLPackage$Texture, Builder> {
        public Builder() {
        }

        @Override
        protected NMLPackage$Texture newMessage() {
            return new NMLPackage$Texture();
        }

        @Override
        public NMLPackage$Texture getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            NMLPackage$Texture m = result;
            if (tag >>> 3 == 1) {
                m.id_ = in.readBytes();
                m.bitField0_ |= 1;
                return true;
            }
            return false;
        }

        @Override
        public Builder mergeFrom(NMLPackage$Texture o) {
            NMLPackage$Texture m = result;
            if (o.hasId()) {
                m.id_ = o.getId();
                m.bitField0_ |= 1;
            }
            return this;
        }
    }
}
