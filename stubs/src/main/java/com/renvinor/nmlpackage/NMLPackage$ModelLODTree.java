/* Stand-in for the NML package's ModelLODTree message (com.renvinor core, outside code; its generated class was not
 * kept). No caller reads its content, so every field is skipped when it is parsed. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

public final class NMLPackage$ModelLODTree extends GeneratedMessageLite {
    private static final NMLPackage$ModelLODTree defaultInstance = new NMLPackage$ModelLODTree();


    private NMLPackage$ModelLODTree() {

    }

    public NMLPackage$ModelLODTree getDefaultInstanceForType() {
        return defaultInstance;
    }

    public static NMLPackage$ModelLODTree parseFrom(byte[] data) throws com.google.protobuf.InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public boolean isInitialized() {
        return true;
    }

    public int getSerializedSize() {
        int size = 0;

        return size;
    }

    /**
     * Writes nothing, and getSerializedSize gives 0, so a tree read by parseFrom serializes empty;
     * a generated message writes the fields it read.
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

    public static final class Builder extends LiteBuilder<NMLPackage$ModelLODTree, Builder> {
        public Builder() {
        }

        @Override
        protected NMLPackage$ModelLODTree newMessage() {
            return new NMLPackage$ModelLODTree();
        }

        @Override
        public NMLPackage$ModelLODTree getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            NMLPackage$ModelLODTree m = result;
            return false;
        }

        @Override
        public Builder mergeFrom(NMLPackage$ModelLODTree o) {
            NMLPackage$ModelLODTree m = result;

            return this;
        }
    }
}
