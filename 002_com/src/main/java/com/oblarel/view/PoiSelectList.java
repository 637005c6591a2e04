/*
 * Holds the nearby and recent POI lists for the selection screen and tracks which POI the user has
 * checked. PoiSelectActivity fills it from model results and pre-checks a POI by name through
 * checkPoi. It changes the choice by id through checkMatching and reads getCheckedPoi when saving.
 */
package com.oblarel.view;

import android.support.annotation.NonNull;

import com.oblarel.bean.PoiBean;

import java.util.List;

/**
 * Holds the recent poi list, the poi list and the checked poi.
 */
public class PoiSelectList {
    private List<PoiBean> pois;
    private List<PoiBean> recentPois;
    private PoiBean checkedPoi;

    public List<PoiBean> getRecentPois() {
        return recentPois;
    }

    public void setRecentPoiList(List<PoiBean> pois) {
        this.recentPois = pois;
    }

    public List<PoiBean> getPois(){
        return pois;
    }

    public void setPoiList(List<PoiBean> pois) {
        this.pois = pois;
    }

    public int getPoiCount() {
        // A null list and an empty list both count as 0.
        return pois != null && !pois.isEmpty() ? pois.size() : 0;
    }

    public int getRecentPoiCount() {
        return recentPois != null && !recentPois.isEmpty() ? recentPois.size() : 0;
    }

    /**
     * Checks the poi with the same id in the list chosen by mode (0: poi list, otherwise recent list)
     * and unchecks every poi of the other list.
     */
    public void checkMatching(PoiBean poi, int mode) {
        // If no id matches, every flag ends up cleared while checkedPoi keeps its previous value;
        // if several items share the id, all are checked and the last becomes checkedPoi.
        if (recentPois != null) {
            for (PoiBean b : recentPois) {
                if (mode == 0) {
                    b.setChecked(false);
                } else {
                    b.setChecked(poi.getId() == b.getId());
                    if (poi.getId() == b.getId()) {
                        checkedPoi = b;
                    }
                }
            }
        }

        if (pois != null) {
            for (PoiBean p : pois) {
                if (mode == 0) {
                    p.setChecked(poi.getId() == p.getId());
                    if (poi.getId() == p.getId()) {
                        checkedPoi = p;
                    }
                } else {
                    p.setChecked(false);
                }
            }
        }
    }

    public void checkPoi(@NonNull String poiName) {
        // Searches the recent POIs before the nearby list and stops at the first name match; other
        // flags are left as they are, and with no match checkedPoi is unchanged.
        if (recentPois != null) {
            for (PoiBean b : recentPois) {
                if (poiName.equals(b.getPoiName())) {
                    b.setChecked(true);
                    checkedPoi = b;
                    return;
                }
            }
        }

        if (pois != null) {
            for (PoiBean p : pois) {
                if (poiName.equals(p.getPoiName())) {
                    p.setChecked(true);
                    checkedPoi = p;
                    return;
                }
            }
        }
    }

    public PoiBean getCheckedPoi() {
        return checkedPoi;
    }
}
