/*
 * Pairs an id with separate last-modified values for four parts of it.
 */
package com.oblarel.net.bean;

public class NetRouteMapLastModified {
    public long id;
    public long last_modified_basic_info;
    public long last_modified_map_file;
    public long last_modified_points;
    public long last_modified_summary;
}
