/*
 * Holds a list of photo strings alongside a separate integer count.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetMsgWaypointsData {
    public List<String> photos;
    public int count;
}
