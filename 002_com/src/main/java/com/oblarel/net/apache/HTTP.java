/*
 * Holder that cannot be instantiated: the private constructor blocks instances, and it declares no
 * members.
 */
package com.oblarel.net.apache;

public final class HTTP {

    private HTTP()
    {
    }
}
