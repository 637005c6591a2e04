/*
 * One page of sites with its next_start value and hasMore flag.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetSites {

    public List<NetSite> netSites;

    public long next_start;

    public boolean hasMore;

}
