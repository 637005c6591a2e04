/* Part of the stand-ins for the protobuf-lite builders of the map engine's NML model package (com.renvinor core,
 * outside code; the generated nested builders were not kept). It reads the wire format with protobuf-java's
 * CodedInputStream. The messages call their builders without a throws clause, so parse errors pass through
 * unchecked as the InvalidProtocolBufferException or IOException they are. */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.io.InputStream;

abstract class LiteBuilder<M extends GeneratedMessageLite, B extends LiteBuilder<M, B>>
        extends GeneratedMessageLite.Builder<M, B> {

    /** The message being built; its fields are set as they are read. */
    protected M result;

    /** A new message with every field at its default. */
    protected abstract M newMessage();

    /** Reads the field of the tag; false for a tag the message doesn't have. */
    protected abstract boolean readField(CodedInputStream in, int tag) throws IOException;

    protected LiteBuilder() {
        result = null;
    }

    protected final B init() {
        result = newMessage();
        return self();
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    @Override
    public B mergeFrom(CodedInputStream in, ExtensionRegistryLite registry) {
        try {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                if (!readField(in, tag) && !in.skipField(tag)) {
                    break;
                }
            }
        } catch (IOException e) {
            throw LiteBuilder.<RuntimeException>uncheck(e);
        }
        return self();
    }

    @Override
    public B mergeFrom(CodedInputStream in) {
        return mergeFrom(in, null);
    }

    @Override
    public B mergeFrom(ByteString data) {
        return mergeFrom(data.newCodedInput(), null);
    }

    @Override
    public B mergeFrom(ByteString data, ExtensionRegistryLite registry) {
        return mergeFrom(data.newCodedInput(), registry);
    }

    @Override
    public B mergeFrom(byte[] data) {
        return mergeFrom(CodedInputStream.newInstance(data), null);
    }

    @Override
    public B mergeFrom(byte[] data, ExtensionRegistryLite registry) {
        return mergeFrom(CodedInputStream.newInstance(data), registry);
    }

    @Override
    public B mergeFrom(InputStream in) {
        return mergeFrom(CodedInputStream.newInstance(in), null);
    }

    @Override
    public B mergeFrom(InputStream in, ExtensionRegistryLite registry) {
        return mergeFrom(CodedInputStream.newInstance(in), registry);
    }

    @Override
    public boolean mergeDelimitedFrom(InputStream in) {
        return mergeDelimitedFrom(in, null);
    }

    /** Reads a varint length and then that many bytes; false at the end of the stream. */
    @Override
    public boolean mergeDelimitedFrom(InputStream in, ExtensionRegistryLite registry) {
        try {
            int first = in.read();
            if (first == -1) {
                return false;
            }
            int size = CodedInputStream.readRawVarint32(first, in);
            byte[] data = new byte[size];
            int read = 0;
            while (read < size) {
                int n = in.read(data, read, size - read);
                if (n < 0) {
                    throw new java.io.EOFException();
                }
                read += n;
            }
            mergeFrom(data, registry);
            return true;
        } catch (IOException e) {
            throw LiteBuilder.<RuntimeException>uncheck(e);
        }
    }

    public M buildPartial() {
        return result;
    }

    public M build() {
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /** build for parsed data: a message missing required fields is a parse error. */
    public M buildParsed() {
        if (!result.isInitialized()) {
            throw LiteBuilder.<RuntimeException>uncheck(newUninitializedMessageException(result).asInvalidProtocolBufferException());
        }
        return result;
    }

    public boolean isInitialized() {
        return result.isInitialized();
    }

    @Override
    public B clone() {
        try {
            B copy = (B) getClass().newInstance();
            copy.init();
            return copy.mergeFrom(result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads a length-delimited sub-message into builder and builds it. */
    protected static <T extends MessageLite> T readMessage(CodedInputStream in, LiteBuilder<?, ?> builder) throws IOException {
        in.readMessage(builder, null);
        return (T) builder.buildPartial();
    }

    /** list with value added; the messages' empty default lists can't be added to. */
    protected static java.util.List append(java.util.List list, Object value) {
        java.util.List l = list instanceof java.util.ArrayList ? list : new java.util.ArrayList(list);
        l.add(value);
        return l;
    }

    protected static java.util.List concat(java.util.List list, java.util.List values) {
        java.util.List l = list instanceof java.util.ArrayList ? list : new java.util.ArrayList(list);
        l.addAll(values);
        return l;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T uncheck(Throwable t) throws T {
        throw (T) t;
    }
}
