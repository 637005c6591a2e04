/* Stand-in for the map engine's number helpers (com.renvinor core, outside code). */
package com.renvinor.utils;

public class Utils {
    /** The smallest power of two not below n; 1 for n below 2. */
    public static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }
}
