/* Stand-in for the NML package's Bounds3 message (com.renvinor core, outside code; its generated class was not
 * kept). A box: fields 1 to 6 are min x, max x, min y, max y, min z, max z. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;

public final class NMLPackage$Bounds3 extends GeneratedMessageLite {
    private static final NMLPackage$Bounds3 defaultInstance = new NMLPackage$Bounds3();

    float minX;
    float maxX;
    float minY;
    float maxY;
    float minZ;
    float maxZ;
    int bitField0_;


    private NMLPackage$Bounds3() {

    }

    public static NMLPackage$Bounds3 getDefaultInstance() {
        return defaultInstance;
    }

    public NMLPackage$Bounds3 getDefaultInstanceForType() {
        return defaultInstance;
    }

    public boolean isInitialized() {
        return true;
    }

    public int getSerializedSize() {
        int size = 0;
        if ((bitField0_ & 1) != 0) {
            size += CodedOutputStream.computeFloatSize(1, minX);
        }
        if ((bitField0_ & 2) != 0) {
            size += CodedOutputStream.computeFloatSize(2, maxX);
        }
        if ((bitField0_ & 4) != 0) {
            size += CodedOutputStream.computeFloatSize(3, minY);
        }
        if ((bitField0_ & 8) != 0) {
            size += CodedOutputStream.computeFloatSize(4, maxY);
        }
        if ((bitField0_ & 16) != 0) {
            size += CodedOutputStream.computeFloatSize(5, minZ);
        }
        if ((bitField0_ & 32) != 0) {
            size += CodedOutputStream.computeFloatSize(6, maxZ);
        }
        return size;
    }

    public void writeTo(CodedOutputStream out) throws IOException {
        if ((bitField0_ & 1) != 0) {
            out.writeFloat(1, minX);
        }
        if ((bitField0_ & 2) != 0) {
            out.writeFloat(2, maxX);
        }
        if ((bitField0_ & 4) != 0) {
            out.writeFloat(3, minY);
        }
        if ((bitField0_ & 8) != 0) {
            out.writeFloat(4, maxY);
        }
        if ((bitField0_ & 16) != 0) {
            out.writeFloat(5, minZ);
        }
        if ((bitField0_ & 32) != 0) {
            out.writeFloat(6, maxZ);
        }
    }

    public float getMinX() {
        return minX;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxZ() {
        return maxZ;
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

    public static final class Builder extends LiteBuilder<NMLPackage$Bounds3, Builder> {
        public Builder() {
        }

        @Override
        protected NMLPackage$Bounds3 newMessage() {
            return new NMLPackage$Bounds3();
        }

        @Override
        public NMLPackage$Bounds3 getDefaultInstanceForType() {
            return defaultInstance;
        }

        @Override
        protected boolean readField(CodedInputStream in, int tag) throws IOException {
            NMLPackage$Bounds3 m = result;
            // The switch keys on the field number alone and ignores the wire type, so field 1 is
            // read as a float whatever wire type it came with; generated protobuf code matches the
            // whole tag and treats a known number with another wire type as an unknown field.
            switch (tag >>> 3) {
                case 1:
                    m.minX = in.readFloat();
                    m.bitField0_ |= 1;
                    return true;
                case 2:
                    m.maxX = in.readFloat();
                    m.bitField0_ |= 2;
                    return true;
                case 3:
                    m.minY = in.readFloat();
                    m.bitField0_ |= 4;
                    return true;
                case 4:
                    m.maxY = in.readFloat();
                    m.bitField0_ |= 8;
                    return true;
                case 5:
                    m.minZ = in.readFloat();
                    m.bitField0_ |= 16;
                    return true;
                case 6:
                    m.maxZ = in.readFloat();
                    m.bitField0_ |= 32;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public Builder mergeFrom(NMLPackage$Bounds3 o) {
            // Merges in place: m is the very object that buildPartial and build hand out, so
            // merging or reading into this builder afterwards changes a message already built,
            // whereas a built protobuf message can't change.
            NMLPackage$Bounds3 m = result;
            if ((o.bitField0_ & 1) != 0) {
                m.minX = o.minX;
            }
            if ((o.bitField0_ & 2) != 0) {
                m.maxX = o.maxX;
            }
            if ((o.bitField0_ & 4) != 0) {
                m.minY = o.minY;
            }
            if ((o.bitField0_ & 8) != 0) {
                m.maxY = o.maxY;
            }
            if ((o.bitField0_ & 16) != 0) {
                m.minZ = o.minZ;
            }
            if ((o.bitField0_ & 32) != 0) {
                m.maxZ = o.maxZ;
            }
            m.bitField0_ |= o.bitField0_;
            return this;
        }
    }
}
