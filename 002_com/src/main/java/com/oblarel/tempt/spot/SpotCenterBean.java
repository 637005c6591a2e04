/*
 * Holds a center area, a secondary text and a coordinate. fastjson fills the two strings from the
 * JSON keys "primary" and "secondary", and Parcelable lets the bean pass between Android
 * components.
 */
package com.oblarel.tempt.spot;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class SpotCenterBean implements Parcelable{
	@JSONField(name="primary")
	private String centerArea;
	@JSONField(name="secondary")
	private String secondary;
	private double latitude;
	private double longitude;
	
	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}
	public String getCenterArea() {
		return centerArea;
	}
	public void setCenterArea(String centerArea) {
		this.centerArea = centerArea;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	@Override
	public String toString() {
		return "SpotCenterBean [centerArea=" + centerArea + ", secondary="
				+ secondary + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}
	public SpotCenterBean() {
		
	}
	/**
	 * Reads the fields in the exact order writeToParcel writes them: two strings, then latitude
	 * and longitude. Changing one order without the other mixes the values up.
	 */
	public SpotCenterBean(Parcel parcel){
		this.centerArea = parcel.readString();
		this.secondary = parcel.readString();
		this.latitude = parcel.readDouble();
		this.longitude = parcel.readDouble();
	}
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(centerArea);
		dest.writeString(secondary);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}
	
	/**
	 * Android uses CREATOR to rebuild beans, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<SpotCenterBean> CREATOR = new Parcelable.Creator<SpotCenterBean>() {
		@Override
		public SpotCenterBean createFromParcel(Parcel source) {
			return new SpotCenterBean(source);
		}
		@Override
		public SpotCenterBean[] newArray(int size) {
			return new SpotCenterBean[size];
		}
	};
	
	/**
	 * Returns 0 because the bean holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
