/*
 * Plain holder for four route map strings, one of them a file path.
 */
package com.oblarel.net.bean;

public class NetOfflineMap {
    public String routeMap;
    public String routeMapSummary;
    public String routeMapInfo;
    public String routeMapFilePath;
}
