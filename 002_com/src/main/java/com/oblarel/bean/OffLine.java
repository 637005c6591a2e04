/*
 * Plain holder for one offline item: a type, an id, and route, route map or trip data.
 */
package com.oblarel.bean;

import com.oblarel.net.bean.NetRouteMap;

public class OffLine {
    public int type;
    public OfflineRoute route;
    public NetRouteMap routeMap;
    public OffLineTrip trip;
    public long id;
}
