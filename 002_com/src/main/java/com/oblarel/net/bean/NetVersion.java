/*
 * Update info; the strings default to empty and isForceUpdate defaults to false.
 */
package com.oblarel.net.bean;

public class NetVersion {

	public String duration = "";
	public String new_version = "";
	public String prompt = "";
	public String download_url = "";
	public boolean isForceUpdate = false;
}
