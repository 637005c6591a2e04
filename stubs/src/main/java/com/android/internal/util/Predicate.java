/* A platform interface that Fresco 0.12 calls and API 35 no longer has. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
