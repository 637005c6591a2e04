/*
 * Binds the text-only spot card, which adds just the description view to the shared header views
 * the base binder sets first. Unbind clears the base fields, then the description.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$FeedAdapter$SpotNoPicHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.FeedAdapter.SpotNoPicHolder> extends DiscoveryFragment$FeedAdapter$BaseFeedHolder$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.tvSpotDesc, "field 'tvSpotDesc'");
    target.tvSpotDesc = finder.castView(view, R.id.tvSpotDesc, "field 'tvSpotDesc'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.tvSpotDesc = null;
  }
}
