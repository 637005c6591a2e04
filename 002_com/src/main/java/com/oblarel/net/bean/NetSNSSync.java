/*
 * Holds one boolean flag per named social network.
 */
package com.oblarel.net.bean;

public class NetSNSSync {
    public boolean douban;
    public boolean renren;
    public boolean qzone;
    public boolean sina;
    public boolean wechat;
}
