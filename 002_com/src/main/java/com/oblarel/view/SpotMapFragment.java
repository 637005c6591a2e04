package com.oblarel.view;

import android.app.Activity;

import com.oblarel.CrashApplication;
import com.oblarel.view.support.ActivityHostFragment;

public class SpotMapFragment extends ActivityHostFragment {
    @Override
    protected Class<? extends Activity> getMapActivityClass() {
        return CrashApplication.useDefaultMap ? SpotMapActivity.class : AMapSpotMapActivity.class;
    }

    @Override
    protected Class<? extends Activity> getAMapActivityClass() {
        return AMapSpotMapActivity.class;
    }
}
