package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

/**
 * Resolves a Culling constant from its wire number; unknown numbers give null.
 */
final class NMLPackage$Material$Culling$1 implements Internal.EnumLiteMap {
    public Internal.EnumLite findValueByNumber(int number) {
        return findCullingByNumber(number);
    }

    public NMLPackage$Material$Culling findCullingByNumber(int number) {
        return NMLPackage$Material$Culling.valueOf(number);
    }
}
