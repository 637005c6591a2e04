/*
 * Holds an immutable sampler message for the protobuf lite runtime: a filter and two wrap modes,
 * each an optional enum. Each field's presence is a bit in bitField0_, and every getter pairs a
 * has-check with the stored value. writeTo and getSerializedSize emit only the fields whose bit is
 * set. Every parse entry point goes through a fresh builder, and toBuilder copies an instance back
 * into one for editing, while size and initialization checks are cached after their first call.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

public final class NMLPackage$Sampler extends GeneratedMessageLite implements NMLPackage$SamplerOrBuilder {
   public static final int FILTER_FIELD_NUMBER = 1;
   public static final int WRAP_S_FIELD_NUMBER = 2;
   public static final int WRAP_T_FIELD_NUMBER = 3;
   private static final long serialVersionUID = 0L;
   /**
    * Shared empty instance built with the no-init constructor; it only receives its field defaults
    * from the static block below, which works because static initializers run in textual order
    * after this field is assigned.
    */
   private static final NMLPackage$Sampler defaultInstance = new NMLPackage$Sampler(true);
   /**
    * Presence bits are 1 for filter, 2 for wrapS and 4 for wrapT; with a bit cleared the getter
    * still returns a value, but writeTo does not emit it.
    */
   int bitField0_;
   NMLPackage$Sampler$Filter filter_;
   NMLPackage$Sampler$WrapMode wrapS_;
   NMLPackage$Sampler$WrapMode wrapT_;
   private byte memoizedIsInitialized = -1;
   /**
    * -1 means not yet computed; any other value is the cached byte count, which stays valid
    * because the message does not change after it is built.
    */
   private int memoizedSerializedSize = -1;

   static {
      defaultInstance.initFields();
   }

   NMLPackage$Sampler(NMLPackage$Sampler$Builder builder) {
      super(builder);
   }

   /**
    * Leaves every field null and bitField0_ at zero; initFields then fills in the default
    * instance.
    */
   private NMLPackage$Sampler(boolean noInit) {}

   public static NMLPackage$Sampler getDefaultInstance() {
      return defaultInstance;
   }

   @Override
   public NMLPackage$Sampler getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public boolean hasFilter() {
      return (this.bitField0_ & 1) == 1;
   }

   @Override
   public NMLPackage$Sampler$Filter getFilter() {
      return this.filter_;
   }

   @Override
   public boolean hasWrapS() {
      return (this.bitField0_ & 2) == 2;
   }

   @Override
   public NMLPackage$Sampler$WrapMode getWrapS() {
      return this.wrapS_;
   }

   @Override
   public boolean hasWrapT() {
      return (this.bitField0_ & 4) == 4;
   }

   @Override
   public NMLPackage$Sampler$WrapMode getWrapT() {
      return this.wrapT_;
   }

   private void initFields() {
      this.filter_ = NMLPackage$Sampler$Filter.NEAREST;
      this.wrapS_ = NMLPackage$Sampler$WrapMode.CLAMP;
      this.wrapT_ = NMLPackage$Sampler$WrapMode.CLAMP;
   }

   /**
    * No field is required, so the first call caches 1 and every call returns true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if(isInitialized != -1) {
         return isInitialized == 1;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   public void writeTo(CodedOutputStream output) throws IOException {
      // Called only to fill memoizedSerializedSize; the returned value is not used here.
      this.getSerializedSize();
      if((this.bitField0_ & 1) == 1) {
         // Fields go out in field-number order, each as a tag followed by the enum's wire number
         // as a varint.
         output.writeEnum(1, this.filter_.getNumber());
      }

      if((this.bitField0_ & 2) == 2) {
         output.writeEnum(2, this.wrapS_.getNumber());
      }

      if((this.bitField0_ & 4) == 4) {
         output.writeEnum(3, this.wrapT_.getNumber());
      }

   }

   /**
    * Sums the tag-plus-varint sizes of the set fields: with all three bits set and each enum
    * number below 128, each field costs one tag byte and one value byte, giving 6, and a message
    * with no bits set gives 0.
    */
   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if(size != -1) {
         return size;
      } else {
         size = 0;
         if((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeEnumSize(1, this.filter_.getNumber());
         }

         if((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeEnumSize(2, this.wrapS_.getNumber());
         }

         if((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeEnumSize(3, this.wrapT_.getNumber());
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   protected Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
   }

   public static NMLPackage$Sampler parseFrom(ByteString data) throws InvalidProtocolBufferException {
      // Each parseFrom overload merges the input into a new builder and finishes with buildParsed;
      // the registry variants pass the ExtensionRegistryLite through to the merge.
      return newBuilder().mergeFrom(data).buildParsed();
   }

   public static NMLPackage$Sampler parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Sampler parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
   }

   public static NMLPackage$Sampler parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Sampler parseFrom(InputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
   }

   public static NMLPackage$Sampler parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Sampler parseDelimitedFrom(InputStream input) throws IOException {
      NMLPackage$Sampler$Builder builder = newBuilder();
      // Returns null when mergeDelimitedFrom reports false, so a caller reading a stream of
      // length-prefixed samplers must check for null to detect that no message was read.
      return builder.mergeDelimitedFrom(input)?builder.buildParsed():null;
   }

   public static NMLPackage$Sampler parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      NMLPackage$Sampler$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildParsed():null;
   }

   public static NMLPackage$Sampler parseFrom(CodedInputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
   }

   public static NMLPackage$Sampler parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Sampler$Builder newBuilder() {
      return NMLPackage$Sampler$Builder.create();
   }

   @Override
   public NMLPackage$Sampler$Builder newBuilderForType() {
      return newBuilder();
   }

   public static NMLPackage$Sampler$Builder newBuilder(NMLPackage$Sampler prototype) {
      // Merges the prototype into a fresh builder, so later builder edits start from the
      // prototype's field values.
      return newBuilder().mergeFrom(prototype);
   }

   @Override
   public NMLPackage$Sampler$Builder toBuilder() {
      return newBuilder(this);
   }
}
