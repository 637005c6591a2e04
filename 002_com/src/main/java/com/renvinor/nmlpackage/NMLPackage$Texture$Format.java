/*
 * Lists the pixel formats a texture may use with their wire numbers, 1 through 4, plus a value map
 * through which the protobuf runtime resolves format numbers while decoding.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

public enum NMLPackage$Texture$Format implements Internal.EnumLite {

   LUMINANCE8(0, 1),
   RGB8(1, 2),
   RGBA8(2, 3),
   ETC1_RGB8(3, 4);

   public static final int LUMINANCE8_VALUE = 1;
   public static final int RGB8_VALUE = 2;
   public static final int RGBA8_VALUE = 3;
   public static final int ETC1_RGB8_VALUE = 4;
   private static Internal.EnumLiteMap internalValueMap = new InternalValueMap();
   private final int value;


   public final int getNumber() {
      return this.value;
   }

   /**
    * Returns null for numbers outside 1..4, such as 0 or 5, so callers must handle an unknown
    * format themselves.
    */
   public static NMLPackage$Texture$Format valueOf(int value) {
      switch(value) {
      case 1:
         return LUMINANCE8;
      case 2:
         return RGB8;
      case 3:
         return RGBA8;
      case 4:
         return ETC1_RGB8;
      default:
         return null;
      }
   }

   public static Internal.EnumLiteMap internalGetValueMap() {
      return internalValueMap;
   }

   /**
    * Only the wire number is kept and the index argument is unused, so getNumber returns 3 for
    * RGBA8.
    */
   private NMLPackage$Texture$Format(int index, int value) {
      this.value = value;
   }

   static final class InternalValueMap implements Internal.EnumLiteMap {

      public NMLPackage$Texture$Format lookupFormat(int id) {
         return NMLPackage$Texture$Format.valueOf(id);
      }

      public Internal.EnumLite findValueByNumber(int ordinal) {
         // Delegates to valueOf, so an unknown number yields null here as well.
         return this.lookupFormat(ordinal);
      }
   }
}
