/*
 * Abstract base class for StatusesAPI that holds only a private constant with its own class name.
 */
package com.oblarel.sina;

public abstract class AbsOpenAPI {
	private static final String className = "com.oblarel.sina.AbsOpenAPI";

}
