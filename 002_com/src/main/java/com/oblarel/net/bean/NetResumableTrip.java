/*
 * Bundles a trip's points, waypoints, flights and hotels.
 */
package com.oblarel.net.bean;

import com.oblarel.bean.Flight;
import com.oblarel.bean.Hotel;

import java.util.List;

public class NetResumableTrip {
	public List<NetPoint> netPoints;
	public NetWayPoints netWayPoints;
	public List<Flight> flights;
	public List<Hotel> hotels;
}
