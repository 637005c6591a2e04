/*
 * Maps the three face-culling modes of a material to their protobuf wire numbers and back. NONE,
 * FRONT and BACK carry the numbers 1, 2 and 3, and valueOf plus the InternalValueMap convert a
 * decoded number into one of these constants.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

public enum NMLPackage$Material$Culling implements Internal.EnumLite {
    NONE(0, 1),
    FRONT(1, 2),
    BACK(2, 3);
    
    public static final int BACK_VALUE = 3;
    public static final int FRONT_VALUE = 2;
    public static final int NONE_VALUE = 1;
    private static Internal.EnumLiteMap internalValueMap = new InternalValueMap();
    private final int value;

    /**
     * Returns the second constructor argument, so FRONT(1, 2) reports 2, which matches
     * FRONT_VALUE.
     */
    public final int getNumber() {
        return this.value;
    }

    /**
     * Any number outside 1..3 gives null rather than an exception, so callers must handle a null
     * result.
     */
    public static NMLPackage$Material$Culling valueOf(int value) {
        switch (value) {
            case 1:
                return NONE;
            case 2:
                return FRONT;
            case 3:
                return BACK;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap internalGetValueMap() {
        return internalValueMap;
    }

    private NMLPackage$Material$Culling(int index, int value) {
        this.value = value;
    }

    /**
     * Number lookup that protobuf-lite parsing uses to turn wire numbers into constants; it goes
     * through valueOf, so unknown numbers give null here too.
     */
    static final class InternalValueMap implements Internal.EnumLiteMap {
        public Internal.EnumLite findValueByNumber(int number) {
            return findCullingByNumber(number);
        }

        public NMLPackage$Material$Culling findCullingByNumber(int number) {
            return NMLPackage$Material$Culling.valueOf(number);
        }
    }
}
