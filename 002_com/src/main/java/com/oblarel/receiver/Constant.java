/*
 * Declares Constant, an empty public class in the receiver package.
 */
package com.oblarel.receiver;

public class Constant {
}
