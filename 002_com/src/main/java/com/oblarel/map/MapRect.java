/*
 * Declares an empty public class with no fields or methods.
 */
package com.oblarel.map;

public class MapRect {
}
