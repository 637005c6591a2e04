/*
 * Plain photo record linking a photo string to a trip id and timestamp.
 */
package com.oblarel.net.bean;

public class NetPhoto {
    public long id;
    public String photoS;
    public long dateAdded;
    public long tripId;
}
