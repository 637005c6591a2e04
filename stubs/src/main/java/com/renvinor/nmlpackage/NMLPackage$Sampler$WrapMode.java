/* Stand-in for the NML package's Sampler$WrapMode enum (com.renvinor core, outside code): what a texture does past its edge. */
package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

public enum NMLPackage$Sampler$WrapMode implements Internal.EnumLite {
    CLAMP(1),
    REPEAT(2),
    MIRROR(3);

    private final int value;

    NMLPackage$Sampler$WrapMode(int value) {
        this.value = value;
    }

    public int getNumber() {
        return value;
    }

    /** The constant of a wire number, or null for an unknown one. */
    public static NMLPackage$Sampler$WrapMode valueOf(int value) {
        switch (value) {
            case 1:
                return CLAMP;
            case 2:
                return REPEAT;
            case 3:
                return MIRROR;
            default:
                return null;
        }
    }
}
