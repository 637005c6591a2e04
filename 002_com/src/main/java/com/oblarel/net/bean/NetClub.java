/*
 * Groups a list of NetClubActivity entries under one city string.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetClub {
    public String city;
    public List<NetClubActivity> clubActivity;
}
