/*
 * Declares an empty public class with no fields or methods.
 */
package com.oblarel.config;

public class GrowingIO {

}
