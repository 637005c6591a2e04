/*
 * Holds one mutable static boolean flag, false until some code sets it.
 */
package com.oblarel.config;

public class Config {
	
	public static boolean ENABLED;

}
