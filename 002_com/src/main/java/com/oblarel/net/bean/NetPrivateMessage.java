/*
 * Plain private message record with read and time-display flags.
 */
package com.oblarel.net.bean;

public class NetPrivateMessage {
    public long sneder_id;
    public long id;
    public double dateAdded;
    public String content;
    public boolean has_readed;
    public boolean show_time;

}
