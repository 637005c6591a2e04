/*
 * One list choice: a returned value, a title and an isCurrent flag.
 */
package com.oblarel.net.bean;

public class NetWebListObject {

	public String returnValue;

	public boolean isCurrent;

	public String title;
}
