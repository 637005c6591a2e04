/*
 * A page of users that pages by the string next_start_openid, with count and hasMore.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetUsers {

    public List<NetUser> netUsers;

    public String next_start_openid;

    public int count;

    public boolean hasMore;
}
