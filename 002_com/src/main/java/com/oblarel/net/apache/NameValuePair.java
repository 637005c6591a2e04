/*
 * Read-only name/value contract from which form parameter lists are built.
 */
package com.oblarel.net.apache;

public interface NameValuePair {
    String getName();

    String getValue();
}
