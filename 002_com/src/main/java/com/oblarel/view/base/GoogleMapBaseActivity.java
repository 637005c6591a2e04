package com.oblarel.view.base;

import com.google.android.maps.MapActivity;

/**
 * Base of the screens that show a Google map; each subclass answers isRouteDisplayed.
 */
public abstract class GoogleMapBaseActivity extends MapActivity {

}
