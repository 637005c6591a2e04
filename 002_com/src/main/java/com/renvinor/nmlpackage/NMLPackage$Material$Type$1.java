package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

/**
 * Resolves a Type constant from its wire number; other numbers give null.
 */
final class NMLPackage$Material$Type$1 implements Internal.EnumLiteMap {
    public Internal.EnumLite findValueByNumber(int number) {
        return findTypeByNumber(number);
    }

    public NMLPackage$Material$Type findTypeByNumber(int number) {
        return NMLPackage$Material$Type.valueOf(number);
    }
}
