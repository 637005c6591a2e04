/* Stand-in for Baidu location's client options: coordinate system, whether GPS is used, accuracy mode and the
   interval between fixes in milliseconds. */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    String coorType = "wgs84";
    boolean openGps;
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
