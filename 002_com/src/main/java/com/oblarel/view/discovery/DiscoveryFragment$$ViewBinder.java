/*
 * Fills the fragment's three feed-category label strings from string resources, reaching Resources
 * through the finder's context for the given source. Unbind has nothing to clear, because only
 * strings are bound here, not views.
 */
package com.oblarel.view.discovery;

import android.content.res.Resources;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    Resources res = finder.getContext(source).getResources();
    target.publishProductStr = res.getString(R.string.discovery_publish_product);
    target.shareProductStr = res.getString(R.string.discovery_share_product);
    target.publishSpotStr = res.getString(R.string.discovery_publish_spot);
  }

  @Override
  public void unbind(T target) {
  }
}
