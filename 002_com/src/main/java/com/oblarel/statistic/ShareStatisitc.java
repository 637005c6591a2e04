/*
 * Sends one share statistic: an entry stamped with the current time, then event 1004 carrying the
 * source.
 */
package com.oblarel.statistic;

public class ShareStatisitc {
    public static void recordShare(String snsId, String resourceType, String resourceId, String source) {
        new Statistic().addEntry(System.currentTimeMillis(), snsId, resourceType, resourceId).
                addEvent("1004", source).send();
    }
}
