/*
 * Read-only view of a material's fields and their presence flags, implemented by
 * NMLPackage$Material. It lets callers read a material without depending on the concrete class.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

public interface NMLPackage$MaterialOrBuilder extends MessageLiteOrBuilder {
    NMLPackage$ColorOrTexture getAmbient();

    NMLPackage$Material$Culling getCulling();

    NMLPackage$ColorOrTexture getDiffuse();

    NMLPackage$ColorOrTexture getEmission();

    String getId();

    NMLPackage$Material$Type getType();

    boolean hasAmbient();

    boolean hasCulling();

    boolean hasDiffuse();

    boolean hasEmission();

    boolean hasId();

    boolean hasType();
}
