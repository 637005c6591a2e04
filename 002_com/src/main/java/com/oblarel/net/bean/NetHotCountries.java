/*
 * Holds a list of NetDestination.SkipObj entries and a hasMore flag.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetHotCountries {
    public List<NetDestination.SkipObj> skipObjs;
    public boolean hasMore;
}
