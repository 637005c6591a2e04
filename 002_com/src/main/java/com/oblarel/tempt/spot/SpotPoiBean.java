/*
 * Holds a place's name, type, net id, region, verified flag, hiding flag and alias, set only
 * through setters; toString prints the name, type, net id and region.
 */
package com.oblarel.tempt.spot;

public class SpotPoiBean {
	private String poiName;
	private String poiType;
	private long poiNetId;
	private String poiRegion;
	private boolean verified;
	private boolean hidingLocation;
	private String locationAlias;

	/**
	 * The underscore-named setters fill hidingLocation and locationAlias under names that differ
	 * from the fields.
	 */
	public void setIs_hiding_location(boolean is_hiding_location) {
		this.hidingLocation = is_hiding_location;
	}

	public void setLocation_alias(String location_alias) {
		this.locationAlias = location_alias;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setPoiType(String poiType) {
		this.poiType = poiType;
	}

	public void setPoiNetId(long poiNetId) {
		this.poiNetId = poiNetId;
	}

	public void setPoiRegion(String poiRegion) {
		this.poiRegion = poiRegion;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	@Override
	public String toString() {
		return "SpotPoiBean [poiName=" + poiName + ", poiType=" + poiType
				+ ", poiNetId=" + poiNetId + ", poiRegion=" + poiRegion + "]";
	}

}
