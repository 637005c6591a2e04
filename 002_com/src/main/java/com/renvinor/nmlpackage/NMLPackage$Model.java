/*
 * Holds a model as an immutable protocol buffer lite message. It has a required id and lists of
 * mesh instances, meshes and textures. It also has a required NMLPackage$Bounds3 and two required
 * int32 footprint values. Presence of the four singular fields is kept as bits in bitField0_, and
 * the three lists count as set when non-empty. Static parse methods merge input into a fresh
 * builder and call buildParsed; newBuilder and toBuilder go the other way. isInitialized and
 * getSerializedSize cache their results, and writeTo sizes the message first so nested sizes are
 * cached before encoding.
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

public final class NMLPackage$Model extends
      GeneratedMessageLite
      implements NMLPackage$ModelOrBuilder {
    // Use NMLPackage$Model.newBuilder() to construct.
    NMLPackage$Model(NMLPackage$Model$Builder builder) {
      super(builder);
    }
    /**
     * Leaves every field at its Java default; it is used only to create defaultInstance, which the
     * static block then fills through initFields.
     */
    private NMLPackage$Model(boolean noInit) {}
    
    /**
     * Shared empty message. Its bitField0_ stays 0, so all four has methods are false and
     * isInitialized reports false for it.
     */
    private static final NMLPackage$Model defaultInstance = new NMLPackage$Model(true);
    static {
      defaultInstance.initFields();
    }
    public static NMLPackage$Model getDefaultInstance() {
      return defaultInstance;
    }
    
    @Override
    public NMLPackage$Model getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Presence bits: 0x1 id, 0x2 bounds, 0x4 meshFootprint, 0x8 textureFootprint. Example: 0x5
     * means id and meshFootprint were set, but bounds and textureFootprint were not.
     */
    int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a UTF-8 ByteString; getId and getIdBytes convert between the forms
     * and store the converted one back.
     */
    Object id_;
    @Override
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes a stored ByteString and caches the String only if the bytes are valid UTF-8.
     * Otherwise the original bytes are kept for writing, and each call decodes them again.
     */
    @Override
    public String getId() {
      Object ref = id_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          id_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a String to UTF-8 once and replaces id_ with the bytes, so size computation and
     * writeTo reuse them.
     */
    private ByteString getIdBytes() {
      Object ref = id_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8((String) ref);
        id_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    public static final int MESH_INSTANCES_FIELD_NUMBER = 2;
    /**
     * The element type is not in the signature; getMeshInstances and getMeshInstancesOrBuilder
     * cast each entry on access.
     */
    List meshInstances_;
    @Override
    public List getMeshInstancesList() {
      return meshInstances_;
    }
    /**
     * Returns the same list object as getMeshInstancesList, typed for reading through the
     * OrBuilder interface.
     */
    public List 
        getMeshInstancesOrBuilderList() {
      return meshInstances_;
    }
    @Override
    public int getMeshInstancesCount() {
      return meshInstances_.size();
    }
    @Override
    public NMLPackage$MeshInstance getMeshInstances(int index) {
      return (NMLPackage$MeshInstance) meshInstances_.get(index);
    }
    public NMLPackage$MeshInstanceOrBuilder getMeshInstancesOrBuilder(
        int index) {
      return (NMLPackage$MeshInstanceOrBuilder) meshInstances_.get(index);
    }
    
    public static final int MESHES_FIELD_NUMBER = 3;
    /**
     * getMeshes reads elements as NMLPackage$Mesh and getMeshesOrBuilder reads them as
     * NMLPackage$MeshOrBuilder, each by cast. The OrBuilder list is this same object.
     */
    List meshes_;
    @Override
    public List getMeshesList() {
      return meshes_;
    }
    public List 
        getMeshesOrBuilderList() {
      return meshes_;
    }
    @Override
    public int getMeshesCount() {
      return meshes_.size();
    }
    @Override
    public NMLPackage$Mesh getMeshes(int index) {
      return (NMLPackage$Mesh) meshes_.get(index);
    }
    public NMLPackage$MeshOrBuilder getMeshesOrBuilder(
        int index) {
      return (NMLPackage$MeshOrBuilder) meshes_.get(index);
    }
    
    public static final int TEXTURES_FIELD_NUMBER = 4;
    /**
     * getTextures reads entries as NMLPackage$Texture and getTexturesOrBuilder as
     * NMLPackage$TextureOrBuilder. Both index this one list, so indices match.
     */
    List textures_;
    @Override
    public List getTexturesList() {
      return textures_;
    }
    public List 
        getTexturesOrBuilderList() {
      return textures_;
    }
    @Override
    public int getTexturesCount() {
      return textures_.size();
    }
    @Override
    public NMLPackage$Texture getTextures(int index) {
      return (NMLPackage$Texture) textures_.get(index);
    }
    public NMLPackage$TextureOrBuilder getTexturesOrBuilder(
        int index) {
      return (NMLPackage$TextureOrBuilder) textures_.get(index);
    }
    
    public static final int BOUNDS_FIELD_NUMBER = 5;
    /**
     * initFields sets this to the Bounds3 default instance, so an unset bounds reads as that
     * default rather than null.
     */
    NMLPackage$Bounds3 bounds_;
    @Override
    public boolean hasBounds() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    @Override
    public NMLPackage$Bounds3 getBounds() {
      return bounds_;
    }
    
    public static final int MESH_FOOTPRINT_FIELD_NUMBER = 6;
    /**
     * It is 0 after initFields. Because 0 is also a legal value, only hasMeshFootprint tells an
     * unset footprint from one set to 0.
     */
    int meshFootprint_;
    @Override
    public boolean hasMeshFootprint() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    @Override
    public int getMeshFootprint() {
      return meshFootprint_;
    }
    
    public static final int TEXTURE_FOOTPRINT_FIELD_NUMBER = 7;
    /**
     * Same rule as meshFootprint_: read hasTextureFootprint to tell an explicit 0 from an absent
     * value.
     */
    int textureFootprint_;
    @Override
    public boolean hasTextureFootprint() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    @Override
    public int getTextureFootprint() {
      return textureFootprint_;
    }
    
    /**
     * Sets the values seen for absent fields. It changes no presence bit, so every has method
     * still reports false afterwards.
     */
    private void initFields() {
      id_ = "";
      meshInstances_ = java.util.Collections.emptyList();
      meshes_ = java.util.Collections.emptyList();
      textures_ = java.util.Collections.emptyList();
      bounds_ = NMLPackage$Bounds3.getDefaultInstance();
      meshFootprint_ = 0;
      textureFootprint_ = 0;
    }
    /**
     * Three-state cache: -1 means not yet checked, 0 means invalid and 1 means valid.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * First checks that all four required singular fields are present. Then every element of each
     * list must pass its own check, and finally the bounds message must too. The first failure
     * caches 0 and returns false, and passing everything caches 1.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasBounds()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasMeshFootprint()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasTextureFootprint()) {
        memoizedIsInitialized = 0;
        return false;
      }
      for (int i = 0; i < getMeshInstancesCount(); i++) {
        if (!getMeshInstances(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getMeshesCount(); i++) {
        if (!getMeshes(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      for (int i = 0; i < getTexturesCount(); i++) {
        if (!getTextures(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // hasBounds already held above, so this checks the required fields inside the nested bounds
      // message itself.
      if (!getBounds().isInitialized()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Fills memoizedSerializedSize and, through computeMessageSize, the cached sizes of nested
      // messages that writeMessage needs for length prefixes.
      getSerializedSize();
      // Writes in ascending field number order from 1 to 7. Singular fields are written only when
      // their bit is set, and every list element is written under its list's field number.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, getIdBytes());
      }
      for (int i = 0; i < meshInstances_.size(); i++) {
        output.writeMessage(2, (MessageLite) meshInstances_.get(i));
      }
      for (int i = 0; i < meshes_.size(); i++) {
        output.writeMessage(3, (MessageLite) meshes_.get(i));
      }
      for (int i = 0; i < textures_.size(); i++) {
        output.writeMessage(4, (MessageLite) textures_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(5, bounds_);
      }
      // The footprints go out as int32 varints, so a negative value is sign-extended and takes 10
      // bytes after its tag.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeInt32(6, meshFootprint_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeInt32(7, textureFootprint_);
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
      // Example: id "abc" costs 1 tag byte, 1 length byte and 3 data bytes, which is 5. This call
      // also stores the encoded form in id_.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += CodedOutputStream
          .computeBytesSize(1, getIdBytes());
      }
      // Each element adds a tag, a varint length prefix and its own size. Example: a mesh instance
      // of size 20 adds 1, 1 and 20, which is 22, and an empty list adds 0.
      for (int i = 0; i < meshInstances_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(2, (MessageLite) meshInstances_.get(i));
      }
      for (int i = 0; i < meshes_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(3, (MessageLite) meshes_.get(i));
      }
      for (int i = 0; i < textures_.size(); i++) {
        size += CodedOutputStream
          .computeMessageSize(4, (MessageLite) textures_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeMessageSize(5, bounds_);
      }
      // Example: a meshFootprint of 100 adds 1 tag byte and 1 varint byte, which is 2. A value of
      // 300 needs 2 varint bytes, so it adds 3.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeInt32Size(6, meshFootprint_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeInt32Size(7, textureFootprint_);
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
    public static NMLPackage$Model parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static NMLPackage$Model parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static NMLPackage$Model parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static NMLPackage$Model parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static NMLPackage$Model parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static NMLPackage$Model parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads one length-prefixed model, so several can be read back to back from one stream.
     * Returns null when mergeDelimitedFrom reports that no message was read.
     */
    public static NMLPackage$Model parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      NMLPackage$Model$Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static NMLPackage$Model parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      NMLPackage$Model$Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static NMLPackage$Model parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static NMLPackage$Model parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static NMLPackage$Model$Builder newBuilder() { return NMLPackage$Model$Builder.create(); }
    @Override
    public NMLPackage$Model$Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from an empty builder and merges the prototype into it, so the builder begins with a
     * copy of its fields; toBuilder uses this with the current model.
     */
    public static NMLPackage$Model$Builder newBuilder(NMLPackage$Model prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    @Override
    public NMLPackage$Model$Builder toBuilder() { return newBuilder(this); }
  }
