/*
 * Lists the primitive kinds a submesh can hold and maps each to its wire number, 1 through 6, with
 * a value map through which the protobuf runtime resolves enum numbers while decoding.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.Internal;

public enum NMLPackage$Submesh$Type implements Internal.EnumLite {

   POINTS(0, 1),
   LINES(1, 2),
   LINE_STRIPS(2, 3),
   TRIANGLES(3, 4),
   TRIANGLE_STRIPS(4, 5),
   TRIANGLE_FANS(5, 6);

   public static final int POINTS_VALUE = 1;
   public static final int LINES_VALUE = 2;
   public static final int LINE_STRIPS_VALUE = 3;
   public static final int TRIANGLES_VALUE = 4;
   public static final int TRIANGLE_STRIPS_VALUE = 5;
   public static final int TRIANGLE_FANS_VALUE = 6;
   private static Internal.EnumLiteMap internalValueMap = new InternalValueMap();
   private final int value;


   public final int getNumber() {
      return this.value;
   }

   /**
    * Returns null for any number outside 1..6, for example 0 or 7, so callers must treat null as
    * an unknown primitive kind.
    */
   public static NMLPackage$Submesh$Type valueOf(int value) {
      switch(value) {
      case 1:
         return POINTS;
      case 2:
         return LINES;
      case 3:
         return LINE_STRIPS;
      case 4:
         return TRIANGLES;
      case 5:
         return TRIANGLE_STRIPS;
      case 6:
         return TRIANGLE_FANS;
      default:
         return null;
      }
   }

   public static Internal.EnumLiteMap internalGetValueMap() {
      return internalValueMap;
   }

   /**
    * The index argument is ignored and only the wire number is stored, so getNumber returns 4 for
    * TRIANGLES.
    */
   private NMLPackage$Submesh$Type(int index, int value) {
      this.value = value;
   }

   static final class InternalValueMap implements Internal.EnumLiteMap {

      public NMLPackage$Submesh$Type lookupType(int id) {
         return NMLPackage$Submesh$Type.valueOf(id);
      }

      /**
       * Delegates to valueOf, so unknown numbers give null here too.
       */
      public Internal.EnumLite findValueByNumber(int ordinal) {
         return this.lookupType(ordinal);
      }
   }
}
