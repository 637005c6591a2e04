/*
 * Declares an empty class with no fields or methods.
 */
package com.oblarel.utility;

public class Blur {
}
