/*
 * A list of trips with their owner, the trip count and nextStart.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetTrips {

	public List<NetTrip> netTrips;

	public int tripCount;

	public NetUser netUser;

	public int nextStart;
}
