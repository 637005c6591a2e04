/*
 * Serializable record of one crash report. It holds app, device, network and GPS state, screen
 * properties, map SDK, timing and the stack trace, each as a String or String array. The class has
 * only setters, so nothing is read back here. Its fixed serialVersionUID lets streams written
 * before fields are added or removed still deserialize; fields that the stream lacks are left
 * null.
 */
package com.oblarel.bean;

import java.io.Serializable;

public class Crash implements Serializable {
	private static final long serialVersionUID = -6701614924536553085L;
	/** Android API版本 **/
	private String androidVersion;
	/** 包名 **/
	private String appPackage;
	private String appVersion;
	private String appVerCode;
	/** 设备型号 **/
	private String phoneModel;
	/** 设备品牌 **/
	private String phoneBrand;
	/** 崩溃日期 **/
	private String date;
	/** 崩溃堆栈 **/
	private String stacktrace;
	/** 是否已root **/
	private String rooted;
	/** 是否打开了wifi **/
	private String isWifiOn;
	/** 是否打开了移动数据 **/
	private String isMobileNetworkOn;
	/** 是否打开了GPS **/
	private String isGPSOn;
	/**
	 * The setter stores the caller's array itself, so later changes to that array show up here.
	 */
	private String[] screenProperties;
	/** 地图SDK **/
	private String mapType;
	private String ms_from_start;

	
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAppVerCode(String appVerCode) {
		this.appVerCode = appVerCode;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public void setPhoneBrand(String phoneBrand) {
		this.phoneBrand = phoneBrand;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

	public void setRooted(String rooted) {
		this.rooted = rooted;
	}

	public void setIsWifiOn(String isWifiOn) {
		this.isWifiOn = isWifiOn;
	}

	public void setIsMobileNetworkOn(String isMobileNetworkOn) {
		this.isMobileNetworkOn = isMobileNetworkOn;
	}

	public void setIsGPSOn(String isGPSOn) {
		this.isGPSOn = isGPSOn;
	}

	public void setScreenProperties(String[] screenProperties) {
		this.screenProperties = screenProperties;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public void setMs_from_start(String ms_from_start) {
		this.ms_from_start = ms_from_start;
	}
}
