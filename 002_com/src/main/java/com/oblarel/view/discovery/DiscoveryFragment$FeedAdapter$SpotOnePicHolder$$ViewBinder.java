/*
 * Binds the single-image spot card. The base binder sets the shared header views, then this binder
 * stores the spot image and description views. Unbind nulls both after the base fields.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$FeedAdapter$SpotOnePicHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.FeedAdapter.SpotOnePicHolder> extends DiscoveryFragment$FeedAdapter$BaseFeedHolder$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.ivSpotImg, "field 'ivSpotImg'");
    target.ivSpotImg = finder.castView(view, R.id.ivSpotImg, "field 'ivSpotImg'");
    view = finder.findRequiredView(source, R.id.tvSpotDesc, "field 'tvSpotDesc'");
    target.tvSpotDesc = finder.castView(view, R.id.tvSpotDesc, "field 'tvSpotDesc'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.ivSpotImg = null;
    target.tvSpotDesc = null;
  }
}
