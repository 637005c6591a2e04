/*
 * Pairs a list of route maps with a hasMore flag.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetRouteMaps {
	public List<NetRouteMap> mNetRouteMaps;
	public boolean hasMore;
}
