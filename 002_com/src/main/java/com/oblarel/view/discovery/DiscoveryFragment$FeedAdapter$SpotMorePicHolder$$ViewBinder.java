/*
 * Binds the multi-image spot card. After the base binder sets the shared header views, this binder
 * stores the horizontal image list and the description text. Unbind clears both after the base
 * fields.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$FeedAdapter$SpotMorePicHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.FeedAdapter.SpotMorePicHolder> extends DiscoveryFragment$FeedAdapter$BaseFeedHolder$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // The holder's constructor gives this RecyclerView its layout manager and adapter right after
    // binding.
    view = finder.findRequiredView(source, R.id.rvSpotImgs, "field 'rvSpotImgs'");
    target.rvSpotImgs = finder.castView(view, R.id.rvSpotImgs, "field 'rvSpotImgs'");
    view = finder.findRequiredView(source, R.id.tvSpotDesc, "field 'tvSpotDesc'");
    target.tvSpotDesc = finder.castView(view, R.id.tvSpotDesc, "field 'tvSpotDesc'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.rvSpotImgs = null;
    target.tvSpotDesc = null;
  }
}
