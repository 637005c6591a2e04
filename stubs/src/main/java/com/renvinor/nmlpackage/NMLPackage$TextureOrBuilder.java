/* Stand-in for the NML package's read-only view of a texture (com.renvinor core, outside code). */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

public interface NMLPackage$TextureOrBuilder extends MessageLiteOrBuilder {
    boolean hasId();

    String getId();
}
