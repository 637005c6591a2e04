/*
 * Holds an SNS type code, a user name, a token, three NetUserInfo records and two user flags.
 */
package com.oblarel.net.bean;

public class NetSNSUserInfo {
	public int snsType;
	public String snsUserName;
	public boolean needChangeUser;
	public boolean newUser;
	public NetToken netToken;
	public NetUserInfo netUser;
	public NetUserInfo netSSOInfo;
	public NetUserInfo netUserInfo;
	public int contentType;
}
