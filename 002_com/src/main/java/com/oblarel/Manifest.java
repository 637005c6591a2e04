/*
 * Holds a nested permission class that declares no members.
 */
package com.oblarel;

public final class Manifest {
    public static final class permission {
    }
}
