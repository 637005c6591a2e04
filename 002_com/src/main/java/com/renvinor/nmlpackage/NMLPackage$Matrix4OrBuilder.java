/*
 * Declares read access to the sixteen float fields on top of MessageLiteOrBuilder, with a value
 * getter and a presence test for each; NMLPackage$Matrix4 implements it.
 */
package com.renvinor.nmlpackage;

import com.google.protobuf.MessageLiteOrBuilder;

public interface NMLPackage$Matrix4OrBuilder
  extends MessageLiteOrBuilder
{
  public abstract float getM00();
  
  public abstract float getM01();
  
  public abstract float getM02();
  
  public abstract float getM03();
  
  public abstract float getM10();
  
  public abstract float getM11();
  
  public abstract float getM12();
  
  public abstract float getM13();
  
  public abstract float getM20();
  
  public abstract float getM21();
  
  public abstract float getM22();
  
  public abstract float getM23();
  
  public abstract float getM30();
  
  public abstract float getM31();
  
  public abstract float getM32();
  
  public abstract float getM33();
  
  /**
   * Each has method reports whether its field was set. The matching getter returns a value either
   * way, so check this first to tell an explicit 0.0 from an absent field.
   */
  public abstract boolean hasM00();
  
  public abstract boolean hasM01();
  
  public abstract boolean hasM02();
  
  public abstract boolean hasM03();
  
  public abstract boolean hasM10();
  
  public abstract boolean hasM11();
  
  public abstract boolean hasM12();
  
  public abstract boolean hasM13();
  
  public abstract boolean hasM20();
  
  public abstract boolean hasM21();
  
  public abstract boolean hasM22();
  
  public abstract boolean hasM23();
  
  public abstract boolean hasM30();
  
  public abstract boolean hasM31();
  
  public abstract boolean hasM32();
  
  public abstract boolean hasM33();
}
