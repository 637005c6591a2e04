/*
 * Pairs a list of NetSNSUserInfo records with a next_start_openid string.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetSNSUserInfos {
	public List<NetSNSUserInfo> netSNSUserInfos;
	public String next_start_openid;
}
