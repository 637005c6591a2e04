/*
 * Holds an immutable submesh message: a primitive type, a material id, raw byte buffers of vertex
 * data, and two repeated integer lists. Presence of the six singular fields is tracked as bits in
 * bitField0_, while the repeated fields carry no bit and are written whenever non-empty. The
 * material id is stored as either a String or a ByteString and converted on demand by
 * getMaterialId and getMaterialIdBytes, which cache the converted form. isInitialized requires
 * type, material id and positions; serialization writes fields in number order and caches its byte
 * count.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.List;

public final class NMLPackage$Submesh extends GeneratedMessageLite implements NMLPackage$SubmeshOrBuilder {
   public static final int TYPE_FIELD_NUMBER = 1;
   public static final int MATERIAL_ID_FIELD_NUMBER = 2;
   public static final int VERTEX_COUNTS_FIELD_NUMBER = 3;
   public static final int POSITIONS_FIELD_NUMBER = 4;
   public static final int NORMALS_FIELD_NUMBER = 5;
   public static final int UVS_FIELD_NUMBER = 6;
   public static final int COLORS_FIELD_NUMBER = 7;
   public static final int VERTEX_IDS_FIELD_NUMBER = 8;
   private static final long serialVersionUID = 0L;
   /**
    * Empty shared instance created without defaults; the static block fills them in afterwards.
    */
   private static final NMLPackage$Submesh defaultInstance = new NMLPackage$Submesh(true);
   /**
    * Presence bits are 1 type, 2 materialId, 4 positions, 8 normals, 16 uvs and 32 colors; the two
    * repeated lists have none.
    */
   int bitField0_;
   NMLPackage$Submesh$Type type_;
   /**
    * Holds either a String or a ByteString for the same text; the two accessors swap the stored
    * form as they convert.
    */
   Object materialId_;
   /**
    * Elements are boxed Integers that getVertexCounts unboxes; the default is an empty immutable
    * list.
    */
   List vertexCounts_;
   ByteString positions_;
   ByteString normals_;
   ByteString uvs_;
   ByteString colors_;
   /**
    * Elements are boxed Longs that getVertexIds unboxes.
    */
   List vertexIds_;
   /**
    * -1 until isInitialized first runs, then 1 or 0.
    */
   private byte memoizedIsInitialized = -1;
   private int memoizedSerializedSize = -1;

   static {
      defaultInstance.initFields();
   }

   NMLPackage$Submesh(NMLPackage$Submesh$Builder builder) {
      super(builder);
   }

   private NMLPackage$Submesh(boolean noInit) {}

   public static NMLPackage$Submesh getDefaultInstance() {
      return defaultInstance;
   }

   @Override
   public NMLPackage$Submesh getDefaultInstanceForType() {
      return defaultInstance;
   }

   @Override
   public boolean hasType() {
      return (this.bitField0_ & 1) == 1;
   }

   @Override
   public NMLPackage$Submesh$Type getType() {
      return this.type_;
   }

   @Override
   public boolean hasMaterialId() {
      return (this.bitField0_ & 2) == 2;
   }

   @Override
   public String getMaterialId() {
      // Decodes the bytes as UTF-8, and the decoded String replaces them only when they are valid
      // UTF-8, so malformed input keeps its original bytes for writeTo and is decoded again on
      // every call.
      Object ref = this.materialId_;
      if(ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         if(Internal.isValidUtf8(bs)) {
            this.materialId_ = s;
         }

         return s;
      }
   }

   private ByteString getMaterialIdBytes() {
      Object ref = this.materialId_;
      if(ref instanceof String) {
         // Caches the encoded bytes so that size computation and writeTo encode the String only
         // once.
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.materialId_ = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   @Override
   public List getVertexCountsList() {
      return this.vertexCounts_;
   }

   @Override
   public int getVertexCountsCount() {
      return this.vertexCounts_.size();
   }

   @Override
   public int getVertexCounts(int index) {
      // An index outside 0..count-1 throws IndexOutOfBoundsException from List.get.
      return ((Integer)this.vertexCounts_.get(index)).intValue();
   }

   @Override
   public boolean hasPositions() {
      return (this.bitField0_ & 4) == 4;
   }

   @Override
   public ByteString getPositions() {
      return this.positions_;
   }

   @Override
   public boolean hasNormals() {
      return (this.bitField0_ & 8) == 8;
   }

   @Override
   public ByteString getNormals() {
      return this.normals_;
   }

   @Override
   public boolean hasUvs() {
      return (this.bitField0_ & 16) == 16;
   }

   @Override
   public ByteString getUvs() {
      return this.uvs_;
   }

   @Override
   public boolean hasColors() {
      return (this.bitField0_ & 32) == 32;
   }

   @Override
   public ByteString getColors() {
      return this.colors_;
   }

   @Override
   public List getVertexIdsList() {
      return this.vertexIds_;
   }

   @Override
   public int getVertexIdsCount() {
      return this.vertexIds_.size();
   }

   @Override
   public long getVertexIds(int index) {
      return ((Long)this.vertexIds_.get(index)).longValue();
   }

   /**
    * Defaults returned while a field is absent: type POINTS, an empty id, empty buffers and empty
    * lists.
    */
   private void initFields() {
      this.type_ = NMLPackage$Submesh$Type.POINTS;
      this.materialId_ = "";
      this.vertexCounts_ = Collections.emptyList();
      this.positions_ = ByteString.EMPTY;
      this.normals_ = ByteString.EMPTY;
      this.uvs_ = ByteString.EMPTY;
      this.colors_ = ByteString.EMPTY;
      this.vertexIds_ = Collections.emptyList();
   }

   /**
    * Only type, materialId and positions are required, while normals, uvs, colors and both lists
    * may be missing; a failed check is cached as 0 just as success is cached as 1.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if(isInitialized != -1) {
         return isInitialized == 1;
      } else if(!this.hasType()) {
         this.memoizedIsInitialized = 0;
         return false;
      } else if(!this.hasMaterialId()) {
         this.memoizedIsInitialized = 0;
         return false;
      } else if(!this.hasPositions()) {
         this.memoizedIsInitialized = 0;
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   public void writeTo(CodedOutputStream output) throws IOException {
      // Fills the size cache, and because that path calls getMaterialIdBytes, the id is already in
      // byte form when it is written below.
      this.getSerializedSize();
      if((this.bitField0_ & 1) == 1) {
         output.writeEnum(1, this.type_.getNumber());
      }

      if((this.bitField0_ & 2) == 2) {
         output.writeBytes(2, this.getMaterialIdBytes());
      }

      int i;
      // Repeated int32 values are written with one tag per element rather than packed, so an empty
      // list writes nothing.
      for(i = 0; i < this.vertexCounts_.size(); ++i) {
         output.writeInt32(3, ((Integer)this.vertexCounts_.get(i)).intValue());
      }

      if((this.bitField0_ & 4) == 4) {
         output.writeBytes(4, this.positions_);
      }

      if((this.bitField0_ & 8) == 8) {
         output.writeBytes(5, this.normals_);
      }

      if((this.bitField0_ & 16) == 16) {
         output.writeBytes(6, this.uvs_);
      }

      if((this.bitField0_ & 32) == 32) {
         output.writeBytes(7, this.colors_);
      }

      // Each vertex id gets its own field-8 tag followed by a varint of the full 64-bit value.
      for(i = 0; i < this.vertexIds_.size(); ++i) {
         output.writeInt64(8, ((Long)this.vertexIds_.get(i)).longValue());
      }

   }

   public int getSerializedSize() {
      int size = this.memoizedSerializedSize;
      if(size != -1) {
         return size;
      } else {
         size = 0;
         if((this.bitField0_ & 1) == 1) {
            size += CodedOutputStream.computeEnumSize(1, this.type_.getNumber());
         }

         if((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeBytesSize(2, this.getMaterialIdBytes());
         }

         // Each repeated field is sized as the sum of its varint payloads plus one tag byte per
         // element.
         int dataSize = 0;
         int i;
         for(i = 0; i < this.vertexCounts_.size(); ++i) {
            dataSize += CodedOutputStream.computeInt32SizeNoTag(((Integer)this.vertexCounts_.get(i)).intValue());
         }

         size += dataSize;
         // Fields 3 and 8 use the varint wire type and need one tag byte each; for vertexCounts
         // [3, 300] the payload is 1 + 2 = 3 and the tags add 2, giving 5, while a negative count
         // costs 10 payload bytes because int32 is sign-extended.
         size += 1 * this.getVertexCountsList().size();
         if((this.bitField0_ & 4) == 4) {
            // A bytes field costs its tag, a length varint and its content, so a 12-byte positions
            // buffer adds 1 + 1 + 12 = 14.
            size += CodedOutputStream.computeBytesSize(4, this.positions_);
         }

         if((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeBytesSize(5, this.normals_);
         }

         if((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeBytesSize(6, this.uvs_);
         }

         if((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeBytesSize(7, this.colors_);
         }

         dataSize = 0;

         for(i = 0; i < this.vertexIds_.size(); ++i) {
            long element = ((Long)this.vertexIds_.get(i)).longValue();
            dataSize += CodedOutputStream.computeInt64SizeNoTag(element);
         }

         size += dataSize;
         // For vertexIds [5, 200] the payload is 1 + 2 and the two tag bytes bring the total added
         // to 5.
         size += 1 * this.getVertexIdsList().size();
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   protected Object writeReplace() throws ObjectStreamException {
      return super.writeReplace();
   }

   public static NMLPackage$Submesh parseFrom(ByteString data) throws InvalidProtocolBufferException {
      // Each parseFrom overload merges into a new builder and then calls buildParsed; the
      // overloads differ only in input type and in whether an ExtensionRegistryLite is passed to
      // the merge.
      return newBuilder().mergeFrom(data).buildParsed();
   }

   public static NMLPackage$Submesh parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Submesh parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
   }

   public static NMLPackage$Submesh parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Submesh parseFrom(InputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
   }

   public static NMLPackage$Submesh parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Submesh parseDelimitedFrom(InputStream input) throws IOException {
      NMLPackage$Submesh$Builder builder = newBuilder();
      // Null means mergeDelimitedFrom reported false and no message was read, so a caller looping
      // over a stream must stop on null.
      return builder.mergeDelimitedFrom(input)?builder.buildParsed():null;
   }

   public static NMLPackage$Submesh parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      NMLPackage$Submesh$Builder builder = newBuilder();
      return builder.mergeDelimitedFrom(input, extensionRegistry)?builder.buildParsed():null;
   }

   public static NMLPackage$Submesh parseFrom(CodedInputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
   }

   public static NMLPackage$Submesh parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
   }

   public static NMLPackage$Submesh$Builder newBuilder() {
      return NMLPackage$Submesh$Builder.create();
   }

   @Override
   public NMLPackage$Submesh$Builder newBuilderForType() {
      return newBuilder();
   }

   public static NMLPackage$Submesh$Builder newBuilder(NMLPackage$Submesh prototype) {
      // Merges the prototype into a fresh builder, so edits start from its field values.
      return newBuilder().mergeFrom(prototype);
   }

   @Override
   public NMLPackage$Submesh$Builder toBuilder() {
      return newBuilder(this);
   }
}
