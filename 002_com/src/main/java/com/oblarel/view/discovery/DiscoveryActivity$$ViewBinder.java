/*
 * Binds DiscoveryActivity's title text, app bar and action-bar container by id, attaches a
 * debounced click listener that calls addSpot, and reads the title string from resources. unbind
 * nulls the three view fields.
 */
package com.oblarel.view.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class DiscoveryActivity$$ViewBinder<T extends DiscoveryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.appbarDiscovery, "field 'appbarDiscovery'");
    target.appbarDiscovery = finder.castView(view, R.id.appbarDiscovery, "field 'appbarDiscovery'");
    // The field toolBar is bound to the view with id rl_actionbar, so renaming either side must
    // keep this pairing.
    view = finder.findRequiredView(source, R.id.rl_actionbar, "field 'toolBar'");
    target.toolBar = finder.castView(view, R.id.rl_actionbar, "field 'toolBar'");
    // The add-spot icon is looked up only to attach its listener; no field keeps it, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ivAddSpot, "method 'addSpot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addSpot();
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.titleStr = res.getString(R.string.discovery_text);
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.appbarDiscovery = null;
    target.toolBar = null;
  }
}
