package com.oblarel.view.base;

import com.amap.mapapi.map.MapActivity;

/**
 * Base of the screens that show an AMap map of the old SDK.
 */
public abstract class AMapBaseActivity extends MapActivity {

}
