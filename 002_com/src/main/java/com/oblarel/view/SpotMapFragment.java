/*
 * Tells ActivityHostFragment which spot map activity to host: SpotMapActivity when
 * MapUtil.isGoogleMapMode() is true, else AMapSpotMapActivity, which getAMapActivityClass always
 * returns.
 */
package com.oblarel.view;

import android.app.Activity;

import com.oblarel.map.MapUtil;
import com.oblarel.view.support.ActivityHostFragment;

public class SpotMapFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getMapActivityClass() {
        return MapUtil.isGoogleMapMode() ? SpotMapActivity.class : AMapSpotMapActivity.class;
    }

    @Override
    protected Class<? extends Activity> getAMapActivityClass() {
        return AMapSpotMapActivity.class;
    }
}
