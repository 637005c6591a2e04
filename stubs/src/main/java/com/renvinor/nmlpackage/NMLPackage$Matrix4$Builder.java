/* Stand-in for the generated protobuf-lite builder of the NML package's Matrix4 message (com.renvinor core, outside
 * code). Fields 1 to 16: the cells m00 to m33, row by row. */
package com.renvinor.nmlpackage;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class NMLPackage$Matrix4$Builder extends LiteBuilder<NMLPackage$Matrix4, NMLPackage$Matrix4$Builder> {
    public NMLPackage$Matrix4$Builder() {
    }

    static NMLPackage$Matrix4$Builder create() {
        return new NMLPackage$Matrix4$Builder().init();
    }

    @Override
    protected NMLPackage$Matrix4 newMessage() {
        NMLPackage$Matrix4 m = new NMLPackage$Matrix4(this);
        return m;
    }

    @Override
    public NMLPackage$Matrix4 getDefaultInstanceForType() {
        return NMLPackage$Matrix4.getDefaultInstance();
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
        NMLPackage$Matrix4 m = result;
        // Only the field number is switched on and the wire type is ignored, so any field 1 to 16
        // is read as a float; generated protobuf code matches the whole tag and skips a known
        // number with another wire type as unknown.
        switch (tag >>> 3) {
            case 1:
                m.m00_ = in.readFloat();
                m.bitField0_ |= 1;
                break;
            case 2:
                m.m01_ = in.readFloat();
                m.bitField0_ |= 2;
                break;
            case 3:
                m.m02_ = in.readFloat();
                m.bitField0_ |= 4;
                break;
            case 4:
                m.m03_ = in.readFloat();
                m.bitField0_ |= 8;
                break;
            case 5:
                m.m10_ = in.readFloat();
                m.bitField0_ |= 16;
                break;
            case 6:
                m.m11_ = in.readFloat();
                m.bitField0_ |= 32;
                break;
            case 7:
                m.m12_ = in.readFloat();
                m.bitField0_ |= 64;
                break;
            case 8:
                m.m13_ = in.readFloat();
                m.bitField0_ |= 128;
                break;
            case 9:
                m.m20_ = in.readFloat();
                m.bitField0_ |= 256;
                break;
            case 10:
                m.m21_ = in.readFloat();
                m.bitField0_ |= 512;
                break;
            case 11:
                m.m22_ = in.readFloat();
                m.bitField0_ |= 1024;
                break;
            case 12:
                m.m23_ = in.readFloat();
                m.bitField0_ |= 2048;
                break;
            case 13:
                m.m30_ = in.readFloat();
                m.bitField0_ |= 4096;
                break;
            case 14:
                m.m31_ = in.readFloat();
                m.bitField0_ |= 8192;
                break;
            case 15:
                m.m32_ = in.readFloat();
                m.bitField0_ |= 16384;
                break;
            case 16:
                m.m33_ = in.readFloat();
                m.bitField0_ |= 32768;
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public NMLPackage$Matrix4$Builder mergeFrom(NMLPackage$Matrix4 o) {
        NMLPackage$Matrix4 m = result;
        if (o.hasM00()) {
            m.m00_ = o.getM00();
        }
        if (o.hasM01()) {
            m.m01_ = o.getM01();
        }
        if (o.hasM02()) {
            m.m02_ = o.getM02();
        }
        if (o.hasM03()) {
            m.m03_ = o.getM03();
        }
        if (o.hasM10()) {
            m.m10_ = o.getM10();
        }
        if (o.hasM11()) {
            m.m11_ = o.getM11();
        }
        if (o.hasM12()) {
            m.m12_ = o.getM12();
        }
        if (o.hasM13()) {
            m.m13_ = o.getM13();
        }
        if (o.hasM20()) {
            m.m20_ = o.getM20();
        }
        if (o.hasM21()) {
            m.m21_ = o.getM21();
        }
        if (o.hasM22()) {
            m.m22_ = o.getM22();
        }
        if (o.hasM23()) {
            m.m23_ = o.getM23();
        }
        if (o.hasM30()) {
            m.m30_ = o.getM30();
        }
        if (o.hasM31()) {
            m.m31_ = o.getM31();
        }
        if (o.hasM32()) {
            m.m32_ = o.getM32();
        }
        if (o.hasM33()) {
            m.m33_ = o.getM33();
        }
        m.bitField0_ |= o.bitField0_;
        return this;
    }
}
