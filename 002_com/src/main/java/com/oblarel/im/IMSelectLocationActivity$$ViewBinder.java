/*
 * Binds the location picker's views to IMSelectLocationActivity and connects its handlers: taps on
 * back, send and current location, and editor actions from the search field. Only four views are
 * stored in fields. The send and current-location views get listeners without being kept, so
 * unbind clears just the four stored fields.
 */
package com.oblarel.im;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class IMSelectLocationActivity$$ViewBinder<T extends IMSelectLocationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'goBack'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.goBack(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.et_location, "field 'et_location' and method 'searchLocation'");
    target.et_location = finder.castView(view, R.id.et_location, "field 'et_location'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(
        TextView textView,
        int actionId,
        KeyEvent event
      ) {
        return target.searchLocation(textView, actionId, event);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_map, "field 'rl_map'");
    target.rl_map = finder.castView(view, R.id.rl_map, "field 'rl_map'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = view;
    // This view is looked up only to attach the listener. No field keeps it.
    view = finder.findRequiredView(source, R.id.tv_send_location, "method 'sendLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.sendLocation(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_currentlocation, "method 'showCurrentLocation'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.showCurrentLocation(clickedView);
      }
    });
  }

  /**
   * mapView is left alone here, because the activity sets it with findViewById rather than through
   * binding.
   */
  @Override public void unbind(T target) {
    target.iv_back = null;
    target.et_location = null;
    target.rl_map = null;
    target.toolbar = null;
  }
}
