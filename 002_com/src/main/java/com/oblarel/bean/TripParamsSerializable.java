/*
 * Holds one trip's id, name, Wi-Fi sync flag, privacy setting, spot JSON text and default flag as
 * a plain Serializable bean, so the values can travel together through Java serialization; the
 * accessors only read and write the fields.
 */
package com.oblarel.bean;

import java.io.Serializable;

public class TripParamsSerializable implements Serializable {
    /**
     * Fixed at 1 so serialized instances still read back after compatible field changes; changing
     * it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private long tripId;
    private String tripName;
    private boolean isWifiSync;
    private int privacySettings;
    private String spotJson;
    private boolean isDefault;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public boolean isWifiSync() {
        return isWifiSync;
    }

    /**
     * The accessor pair drops the field's prefix, so bean tools see a property named wifiSync.
     */
    public void setWifiSync(boolean wifiSync) {
        isWifiSync = wifiSync;
    }

    public int getPrivacySettings() {
        return privacySettings;
    }

    public void setPrivacySettings(int privacySettings) {
        this.privacySettings = privacySettings;
    }

    public String getSpotJson() {
        return spotJson;
    }

    public void setSpotJson(String spotJson) {
        this.spotJson = spotJson;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
