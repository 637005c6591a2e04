/*
 * Protobuf-lite message for one material: an id string, a shading type, a culling mode and three
 * optional ColorOrTexture slots (emission, ambient, diffuse). Presence of each field is tracked by
 * a bit in bitField0_, and hasX, isInitialized, getSerializedSize and writeTo all test the same
 * bits. Instances come from a builder or from the parseFrom methods, each of which merges input
 * into a fresh builder and finishes with buildParsed. The validation result and the encoded size
 * are computed once and cached, with -1 meaning "not yet computed".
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

public final class NMLPackage$Material extends GeneratedMessageLite implements NMLPackage$MaterialOrBuilder {
    public static final int AMBIENT_FIELD_NUMBER = 5;
    public static final int CULLING_FIELD_NUMBER = 3;
    public static final int DIFFUSE_FIELD_NUMBER = 6;
    public static final int EMISSION_FIELD_NUMBER = 4;
    public static final int ID_FIELD_NUMBER = 1;
    public static final int TYPE_FIELD_NUMBER = 2;
    /**
     * Shared empty instance built with the no-init constructor; the static block below fills in
     * its field defaults.
     */
    private static final NMLPackage$Material defaultInstance = new NMLPackage$Material(true);
    private static final long serialVersionUID = 0;
    NMLPackage$ColorOrTexture ambient_;
    /**
     * Presence bits: 1 id, 2 type, 4 culling, 8 emission, 16 ambient, 32 diffuse.
     */
    int bitField0_;
    NMLPackage$Material$Culling culling_;
    NMLPackage$ColorOrTexture diffuse_;
    NMLPackage$ColorOrTexture emission_;
    /**
     * Holds either a String or a ByteString; getId and getIdBytes convert between the two forms on
     * demand and keep the converted form.
     */
    Object id_;
    NMLPackage$Material$Type type_;
    /**
     * Cached result of isInitialized: -1 not yet checked, 0 false, 1 true.
     */
    private byte memoizedIsInitialized;
    private int memoizedSerializedSize;

    static {
        // Must run after defaultInstance is assigned, otherwise the getters on the default
        // instance would return null instead of the empty defaults.
        defaultInstance.initFields();
    }

    NMLPackage$Material(NMLPackage$Material$Builder builder) {
        super(builder);
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    /**
     * Leaves every field null and every bit clear; only the default instance uses this
     * constructor, and the static block then calls initFields on it.
     */
    private NMLPackage$Material(boolean noInit) {
        this.memoizedIsInitialized = -1;
        this.memoizedSerializedSize = -1;
    }

    public static NMLPackage$Material getDefaultInstance() {
        return defaultInstance;
    }

    public NMLPackage$Material getDefaultInstanceForType() {
        return defaultInstance;
    }

    public boolean hasId() {
        return (this.bitField0_ & 1) == 1;
    }

    /**
     * Decodes a ByteString id as UTF-8, but replaces the stored value with the String only when
     * the bytes are valid UTF-8. Invalid bytes therefore stay stored as they were, so writing the
     * message out reproduces them exactly, and each call decodes them again.
     */
    public String getId() {
        Object ref = this.id_;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
            this.id_ = s;
        }
        return s;
    }

    /**
     * Works the other way from getId: it encodes a String id once and stores the bytes, so
     * serializing again does not re-encode it.
     */
    private ByteString getIdBytes() {
        Object ref = this.id_;
        if (!(ref instanceof String)) {
            return (ByteString) ref;
        }
        ByteString b = ByteString.copyFromUtf8((String) ref);
        this.id_ = b;
        return b;
    }

    public boolean hasType() {
        return (this.bitField0_ & 2) == 2;
    }

    public NMLPackage$Material$Type getType() {
        return this.type_;
    }

    public boolean hasCulling() {
        return (this.bitField0_ & 4) == 4;
    }

    public NMLPackage$Material$Culling getCulling() {
        return this.culling_;
    }

    public boolean hasEmission() {
        return (this.bitField0_ & 8) == 8;
    }

    public NMLPackage$ColorOrTexture getEmission() {
        return this.emission_;
    }

    public boolean hasAmbient() {
        return (this.bitField0_ & 16) == 16;
    }

    public NMLPackage$ColorOrTexture getAmbient() {
        return this.ambient_;
    }

    public boolean hasDiffuse() {
        return (this.bitField0_ & 32) == 32;
    }

    public NMLPackage$ColorOrTexture getDiffuse() {
        return this.diffuse_;
    }

    /**
     * These are the values the getters return when a field's bit is clear, for example getType()
     * gives CONSTANT on a message that has no type.
     */
    private void initFields() {
        this.id_ = "";
        this.type_ = NMLPackage$Material$Type.CONSTANT;
        this.culling_ = NMLPackage$Material$Culling.NONE;
        this.emission_ = NMLPackage$ColorOrTexture.getDefaultInstance();
        this.ambient_ = NMLPackage$ColorOrTexture.getDefaultInstance();
        this.diffuse_ = NMLPackage$ColorOrTexture.getDefaultInstance();
    }

    /**
     * Id, type and culling are required and must have their bits set. Each color slot is checked
     * only when it is present, and then its own isInitialized must also pass. The first failure
     * caches 0 and returns false.
     */
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized != (byte) -1) {
            return isInitialized == (byte) 1;
        } else {
            if (!hasId()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasType()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (!hasCulling()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (hasEmission() && !getEmission().isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (hasAmbient() && !getAmbient().isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else if (hasDiffuse() && !getDiffuse().isInitialized()) {
                this.memoizedIsInitialized = (byte) 0;
                return false;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Computing the size first caches it, and the nested messages cache theirs as well, before
        // writeMessage needs those sizes for its length prefixes.
        getSerializedSize();
        // Fields are written in ascending field-number order, and only when their presence bit is
        // set.
        if ((this.bitField0_ & 1) == 1) {
            output.writeBytes(1, getIdBytes());
        }
        if ((this.bitField0_ & 2) == 2) {
            output.writeEnum(2, this.type_.getNumber());
        }
        if ((this.bitField0_ & 4) == 4) {
            output.writeEnum(3, this.culling_.getNumber());
        }
        if ((this.bitField0_ & 8) == 8) {
            output.writeMessage(4, this.emission_);
        }
        if ((this.bitField0_ & 16) == 16) {
            output.writeMessage(5, this.ambient_);
        }
        if ((this.bitField0_ & 32) == 32) {
            output.writeMessage(6, this.diffuse_);
        }
    }

    /**
     * Adds up the encoded size of each present field, for example an id of "ab" alone gives 1 tag
     * byte + 1 length byte + 2 data bytes = 4.
     */
    public int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((this.bitField0_ & 1) == 1) {
            size = 0 + CodedOutputStream.computeBytesSize(1, getIdBytes());
        }
        if ((this.bitField0_ & 2) == 2) {
            size += CodedOutputStream.computeEnumSize(2, this.type_.getNumber());
        }
        if ((this.bitField0_ & 4) == 4) {
            size += CodedOutputStream.computeEnumSize(3, this.culling_.getNumber());
        }
        if ((this.bitField0_ & 8) == 8) {
            size += CodedOutputStream.computeMessageSize(4, this.emission_);
        }
        if ((this.bitField0_ & 16) == 16) {
            size += CodedOutputStream.computeMessageSize(5, this.ambient_);
        }
        if ((this.bitField0_ & 32) == 32) {
            size += CodedOutputStream.computeMessageSize(6, this.diffuse_);
        }
        // Cached after the first call, so later calls return this number without recomputing it.
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Java serialization goes through the superclass's replacement object rather than the fields
     * of this class.
     */
    protected Object writeReplace() throws ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Every parseFrom overload follows the same path: a new builder, mergeFrom on the input, then
     * buildParsed to produce the message.
     */
    public static NMLPackage$Material parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public static NMLPackage$Material parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
    }

    public static NMLPackage$Material parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
    }

    public static NMLPackage$Material parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry).buildParsed();
    }

    public static NMLPackage$Material parseFrom(InputStream input) throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static NMLPackage$Material parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    /**
     * Returns null when mergeDelimitedFrom returns false, which in protobuf means the stream ended
     * before a length prefix was read.
     */
    public static NMLPackage$Material parseDelimitedFrom(InputStream input) throws IOException {
        NMLPackage$Material$Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
        }
        return null;
    }

    public static NMLPackage$Material parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        NMLPackage$Material$Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
        }
        return null;
    }

    public static NMLPackage$Material parseFrom(CodedInputStream input) throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
    }

    public static NMLPackage$Material parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry).buildParsed();
    }

    public static NMLPackage$Material$Builder newBuilder() {
        return NMLPackage$Material$Builder.create();
    }

    public NMLPackage$Material$Builder newBuilderForType() {
        return newBuilder();
    }

    /**
     * Copies the prototype's set fields into a new builder; toBuilder relies on this to create an
     * editable copy of this message.
     */
    public static NMLPackage$Material$Builder newBuilder(NMLPackage$Material prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public NMLPackage$Material$Builder toBuilder() {
        return newBuilder(this);
    }
}
