/*
 * Maps the two material shading types to their protobuf wire numbers and back. CONSTANT is 1 and
 * LAMBERT is 2, and valueOf and the InternalValueMap give null for any other number.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

public enum NMLPackage$Material$Type implements Internal.EnumLite {
    CONSTANT(0, 1),
    LAMBERT(1, 2);
    
    public static final int CONSTANT_VALUE = 1;
    public static final int LAMBERT_VALUE = 2;
    private static Internal.EnumLiteMap internalValueMap = new InternalValueMap();
    private final int value;

    /**
     * Gives the wire number from the constructor's second argument, for example LAMBERT(1, 2)
     * gives 2.
     */
    public final int getNumber() {
        return this.value;
    }

    /**
     * For example 0 or 3 gives null, so a caller that decodes an unexpected number must check the
     * result.
     */
    public static NMLPackage$Material$Type valueOf(int value) {
        switch (value) {
            case 1:
                return CONSTANT;
            case 2:
                return LAMBERT;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap internalGetValueMap() {
        return internalValueMap;
    }

    private NMLPackage$Material$Type(int index, int value) {
        this.value = value;
    }

    /**
     * Adapter that protobuf-lite uses to look up a constant by number; it delegates to valueOf.
     */
    static final class InternalValueMap implements Internal.EnumLiteMap {
        public Internal.EnumLite findValueByNumber(int number) {
            return findTypeByNumber(number);
        }

        public NMLPackage$Material$Type findTypeByNumber(int number) {
            return NMLPackage$Material$Type.valueOf(number);
        }
    }
}
