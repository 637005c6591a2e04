/*
 * Declares a status type with no fields or methods.
 */
package com.oblarel.sina;

public class Status {

}
