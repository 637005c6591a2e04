/*
 * Mutable holder for one draft: description, cover, spot preview items, an image flag,
 * last-modified time, cache path and the linked NetTrip. Getters return the stored objects
 * themselves, so changing the list from getSpot changes the draft.
 */
package com.oblarel.bean;

import com.oblarel.net.bean.NetTrip;

import java.util.ArrayList;

public class DraftBox {
	private String description;
	private String cover;
	private ArrayList<ISpotPreviewItem> spotItems;
	/**
	 * haveImage has only a setter in this class.
	 */
	private boolean haveImage;
	private long lastModify;
	private String cachePath;
	private NetTrip netTrip;
	
	public NetTrip getNetTrip() {
		return netTrip;
	}

	public void setNetTrip(NetTrip netTrip) {
		this.netTrip = netTrip;
	}

	public void setHaveImage(boolean haveImage) {
		this.haveImage = haveImage;
	}

	public ArrayList<ISpotPreviewItem> getSpot() {
		return spotItems;
	}
	
	public void setSpot(ArrayList<ISpotPreviewItem> mSpot) {
		this.spotItems = mSpot;
	}
	
	public String getCover() {
		return cover;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getLastModify() {
		return lastModify;
	}

	public void setLastModify(long lastModify) {
		this.lastModify = lastModify;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
}
