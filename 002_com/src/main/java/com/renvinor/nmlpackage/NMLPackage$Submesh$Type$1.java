package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

/**
 * Maps wire numbers to Type values. An unknown number yields null, not an exception.
 */
final class NMLPackage$Submesh$Type$1 implements Internal.EnumLiteMap {

   public NMLPackage$Submesh$Type lookupType(int id) {
      return NMLPackage$Submesh$Type.valueOf(id);
   }

   public Internal.EnumLite findValueByNumber(int ordinal) {
      return this.lookupType(ordinal);
   }
}
