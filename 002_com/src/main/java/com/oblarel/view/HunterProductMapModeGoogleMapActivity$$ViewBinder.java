/*
 * Binds the activity's map field to the layout view with id mapView, failing if that view is
 * missing or of the wrong type, and clears the field again on unbind.
 */
package com.oblarel.view;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.map.GoogleMapView;

public class HunterProductMapModeGoogleMapActivity$$ViewBinder<T extends HunterProductMapModeGoogleMapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapView, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.mapView, "field 'mMapView'");
  }

  @Override public void unbind(T target) {
    target.mMapView = null;
  }
}
