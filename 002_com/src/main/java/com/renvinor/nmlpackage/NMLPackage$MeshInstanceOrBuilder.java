/*
 * Read-only accessors that NMLPackage$MeshInstance implements, letting callers read the mesh id
 * and transform with presence checks and the materials by list, index or count.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public interface NMLPackage$MeshInstanceOrBuilder
      extends MessageLiteOrBuilder {
    
    public abstract boolean hasMeshId();
    public abstract String getMeshId();
    
    public abstract List 
        getMaterialsList();
    public abstract NMLPackage$Material getMaterials(int index);
    public abstract int getMaterialsCount();
    
    public abstract boolean hasTransform();
    public abstract NMLPackage$Matrix4 getTransform();
  }
