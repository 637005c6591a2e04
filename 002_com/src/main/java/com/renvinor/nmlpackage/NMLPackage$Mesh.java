/*
 * Represents a protobuf-lite message with an optional string id (field 1), an optional nested
 * Bounds3 (field 2) and a repeated list of Submesh messages (field 3). The id is held as either a
 * String or a ByteString and is converted lazily by getId and getIdBytes, which both write the
 * converted form back into id_. bitField0_ tracks whether id and bounds are present, while the
 * submesh list shows presence only by its length. Size and initialization results are memoized,
 * and writeTo calls getSerializedSize before it emits fields in number order.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.MessageLite;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class NMLPackage$Mesh extends GeneratedMessageLite
  implements NMLPackage$MeshOrBuilder
{
  public static final int BOUNDS_FIELD_NUMBER = 2;
  public static final int ID_FIELD_NUMBER = 1;
  public static final int SUBMESHES_FIELD_NUMBER = 3;
  /**
   * The static block calls setDefaults on this instance: an empty id, the default Bounds3 and an
   * empty submesh list. bitField0_ stays 0, so hasId and hasBounds are false.
   */
  private static final NMLPackage$Mesh defaultInstance = new NMLPackage$Mesh(true);
  private static final long serialVersionUID = 0L;
  NMLPackage$Bounds3 bounds_;
  /**
   * Bit 0x1 marks id as present and 0x2 marks bounds as present; the submesh list has no bit.
   */
  int bitField0_;
  /**
   * Holds either a String or a ByteString; any other type would fail the casts in getId and
   * getIdBytes.
   */
  Object id_;
  private byte memoizedIsInitialized = -1;
  private int memoizedSerializedSize = -1;
  /**
   * Elements are cast to Submesh, SubmeshOrBuilder or MessageLite when read.
   */
  List submeshes_;
  
  static
  {
    defaultInstance.setDefaults();
  }
  
  NMLPackage$Mesh(NMLPackage$Mesh$Builder builder)
  {
    super(builder);
  }
  
  private NMLPackage$Mesh(boolean noInit) {}
  
  public static NMLPackage$Mesh getDefaultInstance()
  {
    return defaultInstance;
  }
  
  public static NMLPackage$Mesh$Builder newBuilder()
  {
    return NMLPackage$Mesh$Builder.create();
  }
  
  public static NMLPackage$Mesh$Builder newBuilder(NMLPackage$Mesh prototype)
  {
    return newBuilder().mergeFrom(prototype);
  }
  
  public static NMLPackage$Mesh parseDelimitedFrom(InputStream input)
  {
    NMLPackage$Mesh$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input)) {
      return builder.buildParsed();
    }
    return null;
  }
  
  public static NMLPackage$Mesh parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
  {
    NMLPackage$Mesh$Builder builder = newBuilder();
    if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
      return builder.buildParsed();
    }
    return null;
  }
  
  public static NMLPackage$Mesh parseFrom(ByteString data)
  {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(CodedInputStream input)
  {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(InputStream input)
  {
    return newBuilder().mergeFrom(input).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(byte[] data)
  {
    return newBuilder().mergeFrom(data).buildParsed();
  }
  
  public static NMLPackage$Mesh parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
  {
    return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
  }
  
  private void setDefaults()
  {
    this.id_ = "";
    this.bounds_ = NMLPackage$Bounds3.getDefaultInstance();
    // Collections.emptyList is immutable, so adding to the default list throws
    // UnsupportedOperationException.
    this.submeshes_ = Collections.emptyList();
  }
  
  public NMLPackage$Mesh getDefaultInstanceForType()
  {
    return defaultInstance;
  }
  
  /**
   * Returns id_ directly if it already holds a String. Otherwise it decodes the bytes as UTF-8 and
   * caches the String only when the bytes are valid UTF-8. Invalid bytes stay in place, so
   * serialization keeps the original bytes, while each getId call decodes them again with
   * replacement characters.
   */
  public String getId()
  {
    Object ref = this.id_;
    if ((ref instanceof String)) {
      return (String)ref;
    }
    ByteString bytes = (ByteString)ref;
    String str = bytes.toStringUtf8();
    if (Internal.isValidUtf8(bytes)) {
      this.id_ = str;
    }
    return str;
  }
  
  // Converts the cached id to UTF-8 bytes and keeps the byte form for reuse.
  private ByteString getIdBytes()
  {
    Object ref = this.id_;
    if ((ref instanceof String))
    {
      ByteString bytes = ByteString.copyFromUtf8((String)ref);
      this.id_ = bytes;
      return bytes;
    }
    // Bytes that came from parsing or from an earlier call are returned unchanged, even when they
    // are not valid UTF-8.
    return (ByteString)ref;
  }
  
  /**
   * Returns the stored message even when hasBounds is false; on the default instance that is the
   * Bounds3 default instance.
   */
  public NMLPackage$Bounds3 getBounds()
  {
    return this.bounds_;
  }
  
  /**
   * Adds the id's length-delimited size if bit 0x1 is set, the bounds message size if 0x2 is set,
   * and one entry per submesh, then caches the total. For example, an id of "abc" alone costs 1
   * tag byte + 1 length byte + 3 = 5 bytes, and an empty list adds nothing.
   */
  public int getSerializedSize()
  {
    int j = this.memoizedSerializedSize;
    if (j != -1) {
      return j;
    }
    j = 0;
    int i;
    if ((this.bitField0_ & 0x1) == 1) {
      // getIdBytes converts a String id to bytes here and stores them, so writeTo reuses the same
      // ByteString.
      i = 0 + CodedOutputStream.computeBytesSize(1, getIdBytes());
    } else {
      i = 0;
    }
    j = i;
    if ((this.bitField0_ & 0x2) == 2) {
      j = i + CodedOutputStream.computeMessageSize(2, this.bounds_);
    }
    for (i = 0;; i++)
    {
      if (i >= this.submeshes_.size())
      {
        this.memoizedSerializedSize = j;
        return j;
      }
      // Each submesh adds its own tag, its length prefix and its body, which computeMessageSize
      // takes from that submesh's getSerializedSize.
      j = CodedOutputStream.computeMessageSize(3, (MessageLite)this.submeshes_.get(i)) + j;
    }
  }
  
  /**
   * Returns the internal list itself, not a copy; getSubmeshesOrBuilderList returns the same
   * object.
   */
  public List getSubmeshesList()
  {
    return this.submeshes_;
  }
  
  public List getSubmeshesOrBuilderList()
  {
    return this.submeshes_;
  }
  
  public int getSubmeshesCount()
  {
    return this.submeshes_.size();
  }
  
  /**
   * List.get throws IndexOutOfBoundsException for an index outside 0 to getSubmeshesCount() - 1.
   */
  public NMLPackage$Submesh getSubmeshes(int index)
  {
    return (NMLPackage$Submesh)this.submeshes_.get(index);
  }
  
  public NMLPackage$SubmeshOrBuilder getSubmeshesOrBuilder(int index)
  {
    return (NMLPackage$SubmeshOrBuilder)this.submeshes_.get(index);
  }
  
  public boolean hasBounds()
  {
    return (this.bitField0_ & 0x2) == 2;
  }
  
  public boolean hasId()
  {
    return (this.bitField0_ & 0x1) == 1;
  }
  
  /**
   * Requires id and bounds to be present, bounds to be initialized itself, and every submesh to be
   * initialized; an empty submesh list passes. The first failure caches 0 and success caches 1,
   * and later calls return the cached value.
   */
  public final boolean isInitialized()
  {
    int i = this.memoizedIsInitialized;
    if (i != -1)
    {
      if (i == 1) {
        return true;
      }
      return false;
    }
    if (!hasId())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!hasBounds())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    if (!getBounds().isInitialized())
    {
      this.memoizedIsInitialized = 0;
      return false;
    }
    for (i = 0;; i++)
    {
      if (i >= getSubmeshesCount())
      {
        this.memoizedIsInitialized = 1;
        return true;
      }
      if (!getSubmeshes(i).isInitialized())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
    }
  }
  
  public NMLPackage$Mesh$Builder newBuilderForType()
  {
    return newBuilder();
  }
  
  protected Object writeReplace() throws java.io.ObjectStreamException
  {
    return super.writeReplace();
  }
  
  public NMLPackage$Mesh$Builder toBuilder()
  {
    return newBuilder(this);
  }
  
  /**
   * The getSerializedSize call memoizes this message's size. writeMessage then writes bounds,
   * followed by each submesh in list order, each with a length prefix taken from that message's
   * own size.
   */
  public void writeTo(CodedOutputStream output) throws java.io.IOException
  {
    getSerializedSize();
    if ((this.bitField0_ & 0x1) == 1) {
      output.writeBytes(1, getIdBytes());
    }
    if ((this.bitField0_ & 0x2) == 2) {
      output.writeMessage(2, this.bounds_);
    }
    for (int i = 0;; i++)
    {
      if (i >= this.submeshes_.size()) {
        return;
      }
      output.writeMessage(3, (MessageLite)this.submeshes_.get(i));
    }
  }
}
