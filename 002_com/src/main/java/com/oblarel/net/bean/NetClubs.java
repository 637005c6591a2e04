/*
 * Holds a list of NetClub groups plus one separately stored NetClubActivity.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetClubs {
    public List<NetClub> mNetClubs;
    public NetClubActivity currnetNetClubActivity;

}
