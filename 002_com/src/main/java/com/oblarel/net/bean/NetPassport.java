/*
 * Plain passport record: id, name, code, icon, URL string and a double dateAdded.
 */
package com.oblarel.net.bean;

public class NetPassport {
    public long id;
    public String name;
    public String code;
    public double dateAdded;
    public String icon;
    public String sluUrl;
}
