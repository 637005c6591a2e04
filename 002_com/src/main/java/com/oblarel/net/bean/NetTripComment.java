package com.oblarel.net.bean;

/**
 * A comment on a trip or one of its waypoints.
 */
public class NetTripComment {

    public static class NetWayPoint {
        public long waypointId;
        public String smallPhoto;
        public String text;
    }
    public long id;
    public String comment;
    public long addDataTime;
    public int devices;
    public NetUser user;
    public NetWayPoint netWayPoint;
    public String content;
}
