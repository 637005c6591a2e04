/*
 * Declares an empty generic interface, parameterized by a type T, with no methods.
 */
package com.oblarel.net;

public interface HttpResponseListener<T> {

}
