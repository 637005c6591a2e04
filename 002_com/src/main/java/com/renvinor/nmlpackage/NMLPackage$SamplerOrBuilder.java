/*
 * Read-only view of the sampler fields, each exposed as a presence check paired with its enum
 * getter.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

public interface NMLPackage$SamplerOrBuilder extends MessageLiteOrBuilder {

   boolean hasFilter();

   NMLPackage$Sampler$Filter getFilter();

   boolean hasWrapS();

   NMLPackage$Sampler$WrapMode getWrapS();

   boolean hasWrapT();

   NMLPackage$Sampler$WrapMode getWrapT();
}
