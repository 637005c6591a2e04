/*
 * A page of trip comments that starts empty, with hasMore and ownerId.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetTripComments {

    public List<NetTripComment> comments = new ArrayList<NetTripComment>();

    public boolean hasMore;

    public long ownerId;
}
