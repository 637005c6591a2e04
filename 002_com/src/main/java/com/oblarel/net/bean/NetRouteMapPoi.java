/*
 * Splits offline map POIs into two lists, named isolated and line.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetRouteMapPoi {
    public List<NetOfflineMapPoi> isolated;
    public List<NetOfflineMapPoi> line;
}
