/*
 * Holds a single status string.
 */
package com.oblarel.net.bean;

public class NetPostReturn {
	public String status;
}
