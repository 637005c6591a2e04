/*
 * Declares an empty class with no fields or methods.
 */
package com.oblarel.statistic;

public class StatConstant {
}
