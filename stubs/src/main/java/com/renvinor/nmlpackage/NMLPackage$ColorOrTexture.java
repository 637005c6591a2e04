/* Stand-in for the NML package's ColorOrTexture message (com.renvinor core, outside code; its generated class was not
 * kept). No caller reads its content, so every field is skipped when it is parsed. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

public final class NMLPackage$ColorOrTexture extends GeneratedMessageLite {
    private static final NMLPackage$ColorOrTexture defaultInstance = new NMLPackage$ColorOrTexture();


    private NMLPackage$ColorOrTexture() {

    }

    public static NMLPackage$ColorOrTexture getDefaultInstance() {
        return defaultInstance;
    }

    public NMLPackage$ColorOrTexture getDefaultInstanceForType() {
        return defaultInstance;
    }

    public boolean isInitialized() {
        return true;
    }

    public int getSerializedSize() {
        int size = 0;

        return size;
    }

    /**
     * Writes nothing, and getSerializedSize gives 0, so a message parsed here serializes empty; a
     * generated message writes the fields it read.
     */
    public void writeTo(CodedOutputStream out) throws IOException {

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

    public static final class Builder extends LiteBuilder<NMLPackage$ColorOrTexture, Builder> {
        public Builder() {
        }

        @Override
        protected NMLPackage$ColorOrTexture newMessage() {
            return new NMLPackage$ColorOrTexture();
        }

        @Override
        public NMLPackage$ColorOrTexture getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            NMLPackage$ColorOrTexture m = result;
            return false;
        }

        @Override
        public Builder mergeFrom(NMLPackage$ColorOrTexture o) {
            NMLPackage$ColorOrTexture m = result;

            return this;
        }
    }
}
