package com.oblarel.view.display;

import com.oblarel.bean.SpotList;

/**
 * One row of the small trip display (DisplaySpotSmallAdapter): its view type and the spot it
 * belongs to.
 */
public interface IDisplaySpotItem {

    int getType();

    SpotList getData();

    BaseDisplayItem getSpotDetail();
}
