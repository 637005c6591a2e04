/*
 * Read-only accessors for a mesh message: an id and an NMLPackage$Bounds3, each with a presence
 * check, and NMLPackage$Submesh entries read by list, index or count.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface NMLPackage$MeshOrBuilder
      extends MessageLiteOrBuilder {
    
    public abstract boolean hasId();
    public abstract String getId();
    
    public abstract boolean hasBounds();
    public abstract NMLPackage$Bounds3 getBounds();
    
    public abstract List 
        getSubmeshesList();
    public abstract NMLPackage$Submesh getSubmeshes(int index);
    public abstract int getSubmeshesCount();
  }
