/*
 * Holds one combined search response: lists of trips, sites and users, plus flags saying whether
 * more trips or more users remain. The getters and setters read and write the same public fields,
 * so both routes see one state.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetSearchSpotAndTrips {
    /**
     * Each list starts as an empty ArrayList, so reading before any set gives an empty list, not
     * null; a setter given null replaces it with null.
     */
    public List<NetTrip> trips = new ArrayList<NetTrip>();

    public List<NetSite> netSites = new ArrayList<NetSite>();

    public List<NetUser> netUser = new ArrayList<NetUser>();

    public boolean hasMoreTrips = false;

    public boolean hasMoreUsers = false;

    public List<NetTrip> getTrips() {
        return trips;
    }

    public void setTrips(List<NetTrip> trips) {
        this.trips = trips;
    }

    public List<NetSite> getNetSites() {
        return netSites;
    }

    public void setNetSites(List<NetSite> netSites) {
        this.netSites = netSites;
    }

    public List<NetUser> getNetUser() {
        return netUser;
    }

    public void setNetUser(List<NetUser> netUser) {
        this.netUser = netUser;
    }

    public boolean isHasMoreTrips() {
        return hasMoreTrips;
    }

    public void setHasMoreTrips(boolean hasMoreTrips) {
        this.hasMoreTrips = hasMoreTrips;
    }

    public boolean isHasMoreUsers() {
        return hasMoreUsers;
    }

    public void setHasMoreUsers(boolean hasMoreUsers) {
        this.hasMoreUsers = hasMoreUsers;
    }
}
