/*
 * Holds one point with two coordinate pairs, a photo, text and a timestamp.
 */
package com.oblarel.net.bean;

public class NetPoint {
	public long id;
	public double marsLongtitude;
	public double marsLatitude;
	public double latitude;
	public double longtitude;
	public String photo;
	public String text;
	public long dateAdded;
}
