/*
 * An empty class with no fields or methods.
 */
package com.oblarel.net.bean;

public class NetDestinationV3 {
}
