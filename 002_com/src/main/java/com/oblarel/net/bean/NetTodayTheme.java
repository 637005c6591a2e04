/*
 * Public fields only: a themed item's page, text, cover, cover titles and counts, with no
 * behavior.
 */
package com.oblarel.net.bean;

public class NetTodayTheme {
    public String url;
    public String text;
    public String coverUrl;
    public int commentCount;
    public int likedCount;
    public int id;
    public int coverMask;
    public String coverTitle;
    public String coverSubTitle;
    public String title;
}
