/*
 * Read-only view of a submesh: each singular field comes as a presence check plus getter, while
 * each repeated field comes as the whole list, an element count and an indexed getter returning
 * the unboxed value.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface NMLPackage$SubmeshOrBuilder extends MessageLiteOrBuilder {

   boolean hasType();

   NMLPackage$Submesh$Type getType();

   boolean hasMaterialId();

   String getMaterialId();

   List getVertexCountsList();

   int getVertexCountsCount();

   int getVertexCounts(int index);

   boolean hasPositions();

   ByteString getPositions();

   boolean hasNormals();

   ByteString getNormals();

   boolean hasUvs();

   ByteString getUvs();

   boolean hasColors();

   ByteString getColors();

   List getVertexIdsList();

   int getVertexIdsCount();

   long getVertexIds(int index);
}
