/*
 * Owns one NetTripManager built from the given Context and forwards each call to it unchanged
 * apart from argument order, so results arrive through the HttpTask.EventListener passed in. It
 * keeps no state besides the manager.
 */
package com.oblarel.view;

import android.content.Context;

import com.oblarel.net.HttpTask;
import com.oblarel.net.NetTripManager;

public class SpotDisplaysFragmentActivityModel {
    public NetTripManager tripManager;

    public SpotDisplaysFragmentActivityModel(Context context) {
        this.tripManager = new NetTripManager(context);
    }

    public void fetchSpotsByName(String spotName, int pageNum, HttpTask.EventListener eventListener) {
        this.tripManager.getTripInfo(spotName, pageNum, eventListener);
    }

    /**
     * Forwards to getSpot, whose parameters put the listener before the page number.
     */
    public void loadSpotsByName(String spotName, int pageNum, HttpTask.EventListener eventListener) {
        this.tripManager.getSpot(spotName, eventListener, pageNum);
    }

    public void fetchSpotsByNameOption(String spotName, int option, HttpTask.EventListener eventListener, boolean isHotPlace) {
        this.tripManager.deleteSpot(spotName, option, eventListener, isHotPlace);
    }

    public void fetchSpotsById(long spotId, int type, int start, HttpTask.EventListener eventListener) {
        this.tripManager.addTripRecommendation(spotId, type, start, eventListener);
    }

    public void loadSpotsById(long spotId, int type, int start, HttpTask.EventListener eventListener) {
        this.tripManager.deleteTripRecommendation(spotId, type, start, eventListener);
    }
}
