/*
 * Tells ActivityHostFragment which preview map activity to host: PreviewMapActivity when
 * MapUtil.isGoogleMapMode() is true, else AMapPreviewMapActivity, which getAMapActivityClass
 * always returns.
 */
package com.oblarel.view;

import android.app.Activity;

import com.oblarel.map.MapUtil;
import com.oblarel.view.support.ActivityHostFragment;

public class PreviewMapFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getMapActivityClass() {
        return MapUtil.isGoogleMapMode() ? PreviewMapActivity.class : AMapPreviewMapActivity.class;
    }

    @Override
    protected Class<? extends Activity> getAMapActivityClass() {
        return AMapPreviewMapActivity.class;
    }
}
