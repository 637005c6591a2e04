/*
 * Empty abstract base type; it declares no behavior of its own.
 */
package com.oblarel.im.base;

public abstract class Presenter {
}
