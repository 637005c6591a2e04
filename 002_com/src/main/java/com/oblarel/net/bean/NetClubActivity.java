/*
 * Public fields of a club activity: its page, cover, titles, place and attendance count.
 */
package com.oblarel.net.bean;

public class NetClubActivity {
    public String htmlUrl;
    public String text;
    public String coverUrl;
    public String title;
    public String place;
    public int attendanceCount;
    public String categoryTitle;
    public String subTitle;
    public int coverMask;
    public String name;
}
