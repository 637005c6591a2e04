/* Stand-in for daimajia swipe's attributes (not served): Mode.Single lets one row of an adapter be open at a time. */
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single
    }
}
