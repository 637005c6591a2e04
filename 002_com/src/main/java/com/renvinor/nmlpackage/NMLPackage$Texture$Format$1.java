package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

/**
 * Maps wire numbers to Format values. An unknown number yields null, not an exception.
 */
final class NMLPackage$Texture$Format$1 implements Internal.EnumLiteMap {

   public NMLPackage$Texture$Format lookupFormat(int id) {
      return NMLPackage$Texture$Format.valueOf(id);
   }

   public Internal.EnumLite findValueByNumber(int ordinal) {
      return this.lookupFormat(ordinal);
   }
}
