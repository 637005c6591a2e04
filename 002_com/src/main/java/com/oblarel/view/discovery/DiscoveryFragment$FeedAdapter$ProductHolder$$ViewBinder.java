/*
 * Adds the product card's image, title, info, description and price views on top of the shared
 * header views. Bind calls the base binder first, and unbind clears the base fields before its own
 * five.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$FeedAdapter$ProductHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.FeedAdapter.ProductHolder> extends DiscoveryFragment$FeedAdapter$BaseFeedHolder$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // The base call binds the shared header fields, so the product layout must hold both the
    // header ids and the five product ids below.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.ivProductImg, "field 'ivProductImg'");
    target.ivProductImg = finder.castView(view, R.id.ivProductImg, "field 'ivProductImg'");
    view = finder.findRequiredView(source, R.id.tvProductTitle, "field 'tvProductTitle'");
    target.tvProductTitle = finder.castView(view, R.id.tvProductTitle, "field 'tvProductTitle'");
    view = finder.findRequiredView(source, R.id.tvProductInfo, "field 'tvProductInfo'");
    target.tvProductInfo = finder.castView(view, R.id.tvProductInfo, "field 'tvProductInfo'");
    view = finder.findRequiredView(source, R.id.tvShareDesc, "field 'tvShareDesc'");
    target.tvShareDesc = finder.castView(view, R.id.tvShareDesc, "field 'tvShareDesc'");
    view = finder.findRequiredView(source, R.id.tvProductPrice, "field 'tvProductPrice'");
    target.tvProductPrice = finder.castView(view, R.id.tvProductPrice, "field 'tvProductPrice'");
  }

  @Override
  public void unbind(T target) {
    // Base fields are cleared first, then the product fields, mirroring the order in bind.
    super.unbind(target);

    target.ivProductImg = null;
    target.tvProductTitle = null;
    target.tvProductInfo = null;
    target.tvShareDesc = null;
    target.tvProductPrice = null;
  }
}
