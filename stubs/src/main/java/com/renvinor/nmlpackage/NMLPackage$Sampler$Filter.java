/* Stand-in for the NML package's Sampler$Filter enum (com.renvinor core, outside code): how a texture is sampled. */
package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

public enum NMLPackage$Sampler$Filter implements Internal.EnumLite {
    NEAREST(1),
    BILINEAR(2),
    TRILINEAR(3);

    private final int value;

    NMLPackage$Sampler$Filter(int value) {
        this.value = value;
    }

    public int getNumber() {
        return value;
    }

    /** The constant of a wire number, or null for an unknown one. */
    public static NMLPackage$Sampler$Filter valueOf(int value) {
        switch (value) {
            case 1:
                return NEAREST;
            case 2:
                return BILINEAR;
            case 3:
                return TRILINEAR;
            default:
                return null;
        }
    }
}
