/*
 * Holds the result for one spot: an error message and code next to the trip, the spot and its
 * comment list, each set and read through plain accessors with no checks.
 */
package com.oblarel.bean;

import com.oblarel.view.SpotCommentList;

public class OneSpot {
    private String errorMessage;
    private int errorCode;
    private TripNew tripNew;
    private SpotList spotList;
    /**
     * This list type comes from the view package, not from bean.
     */
    private SpotCommentList spotCommentList;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public TripNew getTripNew() {
        return tripNew;
    }

    public void setTripNew(TripNew tripNew) {
        this.tripNew = tripNew;
    }

    public SpotList getSpotList() {
        return spotList;
    }

    public void setSpotList(SpotList spotList) {
        this.spotList = spotList;
    }

    public SpotCommentList getSpotCommentList() {
        return spotCommentList;
    }

    public void setSpotCommentList(SpotCommentList spotCommentList) {
        this.spotCommentList = spotCommentList;
    }
}
