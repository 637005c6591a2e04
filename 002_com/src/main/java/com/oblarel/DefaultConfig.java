/*
 * Empty class with no members.
 */
package com.oblarel;

public class DefaultConfig {
}
