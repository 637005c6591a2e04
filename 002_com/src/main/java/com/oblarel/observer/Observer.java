/*
 * Single-method callback that pairs an event class with an untyped payload.
 */
package com.oblarel.observer;

/**
 * 观察者
 * 数据变化时收到事件类型和数据
 */
public interface Observer{
  void onDataChanged(Class<?> eventType, Object data);
}
