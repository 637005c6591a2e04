/*
 * Declares an empty class with no constants, fields or methods.
 */
package com.oblarel.datacenter;

public class Constant {

}
