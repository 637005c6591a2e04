/*
 * Holds one placement of a mesh as an immutable protocol buffer lite message: a required mesh id
 * string, a repeated list of NMLPackage$Material messages and an optional NMLPackage$Matrix4
 * transform. Every static parseFrom and parseDelimitedFrom method takes the same route: a fresh
 * builder merges the input, then buildParsed returns the message. Presence of the two singular
 * fields is kept as bits in bitField0_, and the materials list counts as set when it is non-empty.
 * isInitialized and getSerializedSize cache their results. writeTo calls getSerializedSize before
 * encoding so those sizes are already cached.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.util.List;

public final class NMLPackage$MeshInstance extends
      GeneratedMessageLite
      implements NMLPackage$MeshInstanceOrBuilder {
    // Use NMLPackage$MeshInstance.newBuilder() to construct.
    NMLPackage$MeshInstance(NMLPackage$MeshInstance$Builder builder) {
      super(builder);
    }
    /**
     * Leaves every field at its Java default; it is used only to create defaultInstance, whose
     * fields the static block then fills through initFields.
     */
    private NMLPackage$MeshInstance(boolean noInit) {}
    
    /**
     * Shared empty message returned by getDefaultInstance and getDefaultInstanceForType. Its
     * bitField0_ stays 0, so hasMeshId is false and isInitialized reports false for it.
     */
    private static final NMLPackage$MeshInstance defaultInstance = new NMLPackage$MeshInstance(true);
    static {
      defaultInstance.initFields();
    }
    public static NMLPackage$MeshInstance getDefaultInstance() {
      return defaultInstance;
    }
    
    @Override
    public NMLPackage$MeshInstance getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Presence bits: 0x1 for meshId and 0x2 for transform. The materials list has no bit. Example:
     * a value of 3 means both singular fields were set.
     */
    int bitField0_;
    public static final int MESH_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString; the two accessors below convert between the
     * forms and store the converted one back.
     */
    Object meshId_;
    @Override
    public boolean hasMeshId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * On a stored ByteString, decodes it and caches the String only when the bytes are valid
     * UTF-8. Invalid input therefore keeps its original bytes for re-encoding and is decoded again
     * on every call.
     */
    @Override
    public String getMeshId() {
      Object ref = meshId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          meshId_ = s;
        }
        return s;
      }
    }
    /**
     * Inverse of getMeshId: encodes a String to UTF-8 once and stores the ByteString so later size
     * and write calls reuse it. Example: "ab" becomes the two bytes 0x61 0x62.
     */
    private ByteString getMeshIdBytes() {
      Object ref = meshId_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        meshId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    public static final int MATERIALS_FIELD_NUMBER = 2;
    /**
     * The element type is not in the signature, so getMaterials and getMaterialsOrBuilder cast
     * each entry on access.
     */
    List materials_;
    @Override
    public List getMaterialsList() {
      return materials_;
    }
    /**
     * Returns the same list object as getMaterialsList, typed for reading through the OrBuilder
     * interface.
     */
    public List 
        getMaterialsOrBuilderList() {
      return materials_;
    }
    @Override
    public int getMaterialsCount() {
      return materials_.size();
    }
    /**
     * An index outside 0 to getMaterialsCount() minus 1 makes the list's get throw
     * IndexOutOfBoundsException.
     */
    @Override
    public NMLPackage$Material getMaterials(int index) {
      return (NMLPackage$Material) materials_.get(index);
    }
    public NMLPackage$MaterialOrBuilder getMaterialsOrBuilder(
        int index) {
      return (NMLPackage$MaterialOrBuilder) materials_.get(index);
    }
    
    public static final int TRANSFORM_FIELD_NUMBER = 3;
    /**
     * initFields sets this to the Matrix4 default instance, so an absent transform reads as that
     * default rather than null.
     */
    NMLPackage$Matrix4 transform_;
    @Override
    public boolean hasTransform() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    @Override
    public NMLPackage$Matrix4 getTransform() {
      return transform_;
    }
    
    /**
     * Sets the values seen for absent fields. It changes no presence bit, so every has method
     * still reports false afterwards.
     */
    private void initFields() {
      meshId_ = "";
      materials_ = java.util.Collections.emptyList();
      transform_ = NMLPackage$Matrix4.getDefaultInstance();
    }
    /**
     * Three-state cache: -1 means not yet checked, 0 means invalid and 1 means valid.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Checks required fields recursively. meshId must be present, and every material must pass its
     * own check. The first failure caches 0 and returns false, and passing every check caches 1.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasMeshId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getMaterialsCount(); i++) {
        if (!getMaterials(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // The transform is optional, so an absent one never fails the check; a present one must pass
      // its own isInitialized.
      if (hasTransform()) {
        if (!getTransform().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills memoizedSerializedSize here. Through computeMessageSize it also fills the cached
      // sizes of nested messages, which writeMessage uses for their length prefixes.
      getSerializedSize();
      // Writes in ascending field number order: meshId as field 1, each material as field 2, then
      // the transform as field 3. The singular fields are written only when their bit is set.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getMeshIdBytes());
      }
      for (int i = 0; i < materials_.size(); i++) {
        output.writeMessage(2, (MessageLite) materials_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(3, transform_);
      }
    }
    
    /**
     * -1 means not yet computed. Once set, the value is returned as is, so the fields must not
     * change after the first call.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      // Example: meshId "abc" costs 1 tag byte, 1 length byte and 3 data bytes, which is 5. This
      // call also stores the encoded form in meshId_.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getMeshIdBytes());
      }
      // Each material adds a tag, a varint length prefix and its own serialized size, so an empty
      // list adds 0.
      for (int i = 0; i < materials_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, (MessageLite) materials_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeMessageSize(3, transform_);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Java serialization is handed to the library superclass through writeReplace; the version id
     * stays fixed at 0.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom overload merges the input into a new builder, using the registry to resolve
     * extensions when one is given. It then returns the builder's buildParsed result. Malformed
     * bytes surface as InvalidProtocolBufferException or IOException.
     */
    public static NMLPackage$MeshInstance parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static NMLPackage$MeshInstance parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static NMLPackage$MeshInstance parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static NMLPackage$MeshInstance parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static NMLPackage$MeshInstance parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static NMLPackage$MeshInstance parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed message, so several can be read back to back from one stream.
     * Returns null when mergeDelimitedFrom reports that no message was read.
     */
    public static NMLPackage$MeshInstance parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      NMLPackage$MeshInstance$Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static NMLPackage$MeshInstance parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      NMLPackage$MeshInstance$Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static NMLPackage$MeshInstance parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static NMLPackage$MeshInstance parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static NMLPackage$MeshInstance$Builder newBuilder() { return NMLPackage$MeshInstance$Builder.create(); }
    @Override
    public NMLPackage$MeshInstance$Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from an empty builder and merges the prototype into it, so the builder begins with a
     * copy of the given fields; toBuilder uses this with the current message.
     */
    public static NMLPackage$MeshInstance$Builder newBuilder(NMLPackage$MeshInstance prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    @Override
    public NMLPackage$MeshInstance$Builder toBuilder() { return newBuilder(this); }
  }
