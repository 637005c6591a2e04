/*
 * Holds a list of POIs plus the selected one, which checkPoi keeps in step with each POI's checked
 * flag.
 */
package com.oblarel.net.bean;

import java.util.List;

public class NetPois {
    public List<NetPoi> pois;
    public boolean hasMore;
    private NetPoi mSelectedPoi;

    public NetPoi getmSelectedPoi() {
        return mSelectedPoi;
    }

    public void setmSelectedPoi(NetPoi mSelectedPoi) {
        this.mSelectedPoi = mSelectedPoi;
    }

    /**
     * Matches by netId. Each equal POI is checked, and the last match becomes mSelectedPoi; all
     * others are unchecked. A null list, or no match, leaves the old selection in place.
     */
    public void checkPoi(NetPoi poi) {
        if (pois == null) {
            return;
        }

        for (NetPoi p : pois) {
            if (p.netId == poi.netId) {
                p.setChecked(true);
                mSelectedPoi = p;
            } else {
                p.setChecked(false);
            }
        }
    }
}
