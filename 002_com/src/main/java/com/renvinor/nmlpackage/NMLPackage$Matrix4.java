/*
 * Represents a protobuf-lite message of sixteen optional float fields, numbered 1 to 16, and
 * tracks whether each one is present with one bit in bitField0_. Instances come from the Builder
 * through newBuilder, or from the parseFrom and parseDelimitedFrom overloads, which merge their
 * input into a fresh Builder and finish with buildParsed. getSerializedSize and isInitialized each
 * compute their answer once and memoize it. writeTo emits only the fields whose bits are set, in
 * field-number order. The message counts as initialized only when all sixteen bits are set.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

import java.io.InputStream;

/**
 * The fields and bitField0_ are package-private, so other classes in this package can set them
 * directly.
 */
public final class NMLPackage$Matrix4 extends GeneratedMessageLite
  implements NMLPackage$Matrix4OrBuilder
{
  /**
   * Protobuf field numbers 1 to 16. Each must stay equal to the literal tag used for the same
   * field in getSerializedSize and writeTo, and changing any of them breaks compatibility with
   * data already encoded.
   */
  public static final int M00_FIELD_NUMBER = 1;
  public static final int M01_FIELD_NUMBER = 2;
  public static final int M02_FIELD_NUMBER = 3;
  public static final int M03_FIELD_NUMBER = 4;
  public static final int M10_FIELD_NUMBER = 5;
  public static final int M11_FIELD_NUMBER = 6;
  public static final int M12_FIELD_NUMBER = 7;
  public static final int M13_FIELD_NUMBER = 8;
  public static final int M20_FIELD_NUMBER = 9;
  public static final int M21_FIELD_NUMBER = 10;
  public static final int M22_FIELD_NUMBER = 11;
  public static final int M23_FIELD_NUMBER = 12;
  public static final int M30_FIELD_NUMBER = 13;
  public static final int M31_FIELD_NUMBER = 14;
  public static final int M32_FIELD_NUMBER = 15;
  public static final int M33_FIELD_NUMBER = 16;
  /**
   * Shared default instance, built with the no-init constructor. The static block zeroes its
   * floats. Because bitField0_ stays 0, it reports no field present, a serialized size of 0 and
   * isInitialized false.
   */
  private static final NMLPackage$Matrix4 defaultInstance = new NMLPackage$Matrix4(true);
  private static final long serialVersionUID = 0L;
  /**
   * Presence bits: bit 0x1 << k is set when the field numbered k + 1 holds a value. For example,
   * 0x1 is field 1 and 0x8000 is field 16.
   */
  int bitField0_;
  /**
   * Each float is meaningful only while its bit in bitField0_ is set. On the default instance
   * every one reads 0.0.
   */
  float m00_;
  float m01_;
  float m02_;
  float m03_;
  float m10_;
  float m11_;
  float m12_;
  float m13_;
  float m20_;
  float m21_;
  float m22_;
  float m23_;
  float m30_;
  float m31_;
  float m32_;
  float m33_;
  /**
   * The value -1 means not computed yet; otherwise 1 means initialized and 0 means not. The cache
   * assumes the fields and bits do not change after the first check.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * Stays -1 until getSerializedSize first runs. A real size is never negative, so the sentinel
   * cannot be mistaken for a size.
   */
  private int memoizedSerializedSize = -1;
  
  static
  {
    defaultInstance.resetValues();
  }
  
  /**
   * Used when a Builder finishes; super(builder) hands construction to GeneratedMessageLite.
   */
  NMLPackage$Matrix4(NMLPackage$Matrix4$Builder builder)
  {
    super(builder);
  }
  
  /**
   * The boolean only selects this overload for the default instance; no field is set here.
   */
  private NMLPackage$Matrix4(boolean noInit) {}
  
  public static NMLPackage$Matrix4 getDefaultInstance()
  {
    return defaultInstance;
  }
  
  public static NMLPackage$Matrix4$Builder newBuilder()
  {
    return NMLPackage$Matrix4$Builder.create();
  }
  
  public static NMLPackage$Matrix4$Builder newBuilder(NMLPackage$Matrix4 prototype)
  {
    // Starts from an empty Builder and merges in the prototype's present fields.
    return newBuilder().mergeFrom(prototype);
  }
  
  public static NMLPackage$Matrix4 parseDelimitedFrom(InputStream input)
  {
    // Reads a varint length prefix and then that many bytes. mergeDelimitedFrom returns false when
    // the stream is already at its end, and in that case null is returned rather than an empty
    // message.
    NMLPackage$Matrix4$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    }
    return null;
  }
  
  public static NMLPackage$Matrix4 parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
  {
    NMLPackage$Matrix4$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    }
    return null;
  }
  
  /**
   * Each parseFrom overload merges its input into a new Builder and completes with buildParsed.
   * The registry variants pass extensionRegistry through to the merge.
   */
  public static NMLPackage$Matrix4 parseFrom(ByteString data)
  {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(CodedInputStream input)
  {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(InputStream input)
  {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(byte[] data)
  {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static NMLPackage$Matrix4 parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
  }
  
  /**
   * Called only from the static block, on the default instance.
   */
  private void resetValues()
  {
    this.m00_ = 0.0F;
    this.m01_ = 0.0F;
    this.m02_ = 0.0F;
    this.m03_ = 0.0F;
    this.m10_ = 0.0F;
    this.m11_ = 0.0F;
    this.m12_ = 0.0F;
    this.m13_ = 0.0F;
    this.m20_ = 0.0F;
    this.m21_ = 0.0F;
    this.m22_ = 0.0F;
    this.m23_ = 0.0F;
    this.m30_ = 0.0F;
    this.m31_ = 0.0F;
    this.m32_ = 0.0F;
    this.m33_ = 0.0F;
  }
  
  public NMLPackage$Matrix4 getDefaultInstanceForType()
  {
    return defaultInstance;
  }
  
  /**
   * Returns the stored value even when hasM00 is false, so a caller who must tell an explicit 0.0
   * from an absent field checks hasM00 first. The other fifteen getters work the same way.
   */
  public float getM00()
  {
    return this.m00_;
  }
  
  public float getM01()
  {
    return this.m01_;
  }
  
  public float getM02()
  {
    return this.m02_;
  }
  
  public float getM03()
  {
    return this.m03_;
  }
  
  public float getM10()
  {
    return this.m10_;
  }
  
  public float getM11()
  {
    return this.m11_;
  }
  
  public float getM12()
  {
    return this.m12_;
  }
  
  public float getM13()
  {
    return this.m13_;
  }
  
  public float getM20()
  {
    return this.m20_;
  }
  
  public float getM21()
  {
    return this.m21_;
  }
  
  public float getM22()
  {
    return this.m22_;
  }
  
  public float getM23()
  {
    return this.m23_;
  }
  
  public float getM30()
  {
    return this.m30_;
  }
  
  public float getM31()
  {
    return this.m31_;
  }
  
  public float getM32()
  {
    return this.m32_;
  }
  
  public float getM33()
  {
    return this.m33_;
  }
  
  /**
   * Adds computeFloatSize for each present field and caches the total, with i and j taking turns
   * as the running sum. Each float costs its tag plus 4 fixed bytes. Fields 1 to 15 have a 1-byte
   * tag, but field 16 needs 2 bytes because 16 << 3 | 5 = 133 exceeds 127. So a fully set matrix
   * takes 15 × 5 + 6 = 81 bytes, and one with no bits set takes 0.
   */
  public int getSerializedSize()
  {
    int j = this.memoizedSerializedSize;
    int i = j;
    if (j == -1)
    {
      i = 0;
      if ((this.bitField0_ & 0x1) == 1) {
        i = 0 + CodedOutputStream.computeFloatSize(1, this.m00_);
      }
      j = i;
      if ((this.bitField0_ & 0x2) == 2) {
        j = i + CodedOutputStream.computeFloatSize(2, this.m01_);
      }
      i = j;
      if ((this.bitField0_ & 0x4) == 4) {
        i = j + CodedOutputStream.computeFloatSize(3, this.m02_);
      }
      j = i;
      if ((this.bitField0_ & 0x8) == 8) {
        j = i + CodedOutputStream.computeFloatSize(4, this.m03_);
      }
      i = j;
      if ((this.bitField0_ & 0x10) == 16) {
        i = j + CodedOutputStream.computeFloatSize(5, this.m10_);
      }
      j = i;
      if ((this.bitField0_ & 0x20) == 32) {
        j = i + CodedOutputStream.computeFloatSize(6, this.m11_);
      }
      i = j;
      if ((this.bitField0_ & 0x40) == 64) {
        i = j + CodedOutputStream.computeFloatSize(7, this.m12_);
      }
      j = i;
      if ((this.bitField0_ & 0x80) == 128) {
        j = i + CodedOutputStream.computeFloatSize(8, this.m13_);
      }
      i = j;
      if ((this.bitField0_ & 0x100) == 256) {
        i = j + CodedOutputStream.computeFloatSize(9, this.m20_);
      }
      j = i;
      if ((this.bitField0_ & 0x200) == 512) {
        j = i + CodedOutputStream.computeFloatSize(10, this.m21_);
      }
      i = j;
      if ((this.bitField0_ & 0x400) == 1024) {
        i = j + CodedOutputStream.computeFloatSize(11, this.m22_);
      }
      j = i;
      if ((this.bitField0_ & 0x800) == 2048) {
        j = i + CodedOutputStream.computeFloatSize(12, this.m23_);
      }
      i = j;
      if ((this.bitField0_ & 0x1000) == 4096) {
        i = j + CodedOutputStream.computeFloatSize(13, this.m30_);
      }
      j = i;
      if ((this.bitField0_ & 0x2000) == 8192) {
        j = i + CodedOutputStream.computeFloatSize(14, this.m31_);
      }
      i = j;
      if ((this.bitField0_ & 0x4000) == 16384) {
        i = j + CodedOutputStream.computeFloatSize(15, this.m32_);
      }
      j = i;
      if ((this.bitField0_ & 0x8000) == 32768) {
        j = i + CodedOutputStream.computeFloatSize(16, this.m33_);
      }
      // Stores the total so later calls, including the one in writeTo, return at once.
      this.memoizedSerializedSize = j;
      i = j;
    }
    return i;
  }
  
  /**
   * Tests bit 0x1, the same bit getSerializedSize and writeTo check for field 1. Each later hasM
   * method tests the next higher bit, up to 0x8000 for hasM33.
   */
  public boolean hasM00()
  {
    return (this.bitField0_ & 0x1) == 1;
  }
  
  public boolean hasM01()
  {
    return (this.bitField0_ & 0x2) == 2;
  }
  
  public boolean hasM02()
  {
    return (this.bitField0_ & 0x4) == 4;
  }
  
  public boolean hasM03()
  {
    return (this.bitField0_ & 0x8) == 8;
  }
  
  public boolean hasM10()
  {
    return (this.bitField0_ & 0x10) == 16;
  }
  
  public boolean hasM11()
  {
    return (this.bitField0_ & 0x20) == 32;
  }
  
  public boolean hasM12()
  {
    return (this.bitField0_ & 0x40) == 64;
  }
  
  public boolean hasM13()
  {
    return (this.bitField0_ & 0x80) == 128;
  }
  
  public boolean hasM20()
  {
    return (this.bitField0_ & 0x100) == 256;
  }
  
  public boolean hasM21()
  {
    return (this.bitField0_ & 0x200) == 512;
  }
  
  public boolean hasM22()
  {
    return (this.bitField0_ & 0x400) == 1024;
  }
  
  public boolean hasM23()
  {
    return (this.bitField0_ & 0x800) == 2048;
  }
  
  public boolean hasM30()
  {
    return (this.bitField0_ & 0x1000) == 4096;
  }
  
  public boolean hasM31()
  {
    return (this.bitField0_ & 0x2000) == 8192;
  }
  
  public boolean hasM32()
  {
    return (this.bitField0_ & 0x4000) == 16384;
  }
  
  public boolean hasM33()
  {
    return (this.bitField0_ & 0x8000) == 32768;
  }
  
  /**
   * Returns the cached verdict when there is one. Otherwise it checks the sixteen presence bits in
   * field order, stops at the first one missing, and caches 0 or 1. For example, bitField0_ =
   * 0xFFFF gives true, while 0x7FFF fails at hasM33 and gives false.
   */
  public final boolean isInitialized()
  {
    int j = this.memoizedIsInitialized;
    if (j != -1)
    {
      if (j == 1) {
        return true;
      }
      return false;
    }
    if (!hasM00())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM01())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM02())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM03())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM10())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM11())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM12())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM13())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM20())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM21())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM22())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM23())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM30())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM31())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM32())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasM33())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    this.memoizedIsInitialized = 1;
    return true;
  }
  
  /**
   * Returns an empty Builder, unlike toBuilder, which starts from this message's fields.
   */
  public NMLPackage$Matrix4$Builder newBuilderForType()
  {
    return newBuilder();
  }
  
  /**
   * Java serialization hook that delegates entirely to GeneratedMessageLite.
   */
  protected Object writeReplace() throws java.io.ObjectStreamException
  {
    return super.writeReplace();
  }
  
  public NMLPackage$Matrix4$Builder toBuilder()
  {
    return newBuilder(this);
  }
  
  /**
   * Calls getSerializedSize first so the size is memoized before any bytes go out. It then writes
   * each present field as a fixed 32-bit float with its field number, in ascending order. Absent
   * fields produce no bytes, so the output length equals getSerializedSize.
   */
  public void writeTo(CodedOutputStream output) throws java.io.IOException
  {
    getSerializedSize();
    if ((this.bitField0_ & 0x1) == 1) {
      output.writeFloat(1, this.m00_);
    }
    if ((this.bitField0_ & 0x2) == 2) {
      output.writeFloat(2, this.m01_);
    }
    if ((this.bitField0_ & 0x4) == 4) {
      output.writeFloat(3, this.m02_);
    }
    if ((this.bitField0_ & 0x8) == 8) {
      output.writeFloat(4, this.m03_);
    }
    if ((this.bitField0_ & 0x10) == 16) {
      output.writeFloat(5, this.m10_);
    }
    if ((this.bitField0_ & 0x20) == 32) {
      output.writeFloat(6, this.m11_);
    }
    if ((this.bitField0_ & 0x40) == 64) {
      output.writeFloat(7, this.m12_);
    }
    if ((this.bitField0_ & 0x80) == 128) {
      output.writeFloat(8, this.m13_);
    }
    if ((this.bitField0_ & 0x100) == 256) {
      output.writeFloat(9, this.m20_);
    }
    if ((this.bitField0_ & 0x200) == 512) {
      output.writeFloat(10, this.m21_);
    }
    if ((this.bitField0_ & 0x400) == 1024) {
      output.writeFloat(11, this.m22_);
    }
    if ((this.bitField0_ & 0x800) == 2048) {
      output.writeFloat(12, this.m23_);
    }
    if ((this.bitField0_ & 0x1000) == 4096) {
      output.writeFloat(13, this.m30_);
    }
    if ((this.bitField0_ & 0x2000) == 8192) {
      output.writeFloat(14, this.m31_);
    }
    if ((this.bitField0_ & 0x4000) == 16384) {
      output.writeFloat(15, this.m32_);
    }
    if ((this.bitField0_ & 0x8000) == 32768) {
      output.writeFloat(16, this.m33_);
    }
  }
}
