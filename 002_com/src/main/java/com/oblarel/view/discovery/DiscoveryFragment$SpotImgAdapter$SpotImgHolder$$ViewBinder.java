/*
 * Binds one image tile of the multi-image spot strip. The image view is cast to its field's type,
 * while the divider is stored as a plain View with no cast. Unbind clears both.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$SpotImgAdapter$SpotImgHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.SpotImgAdapter.SpotImgHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivSpotImg, "field 'ivSpotImg'");
    target.ivSpotImg = finder.castView(view, R.id.ivSpotImg, "field 'ivSpotImg'");
    view = finder.findRequiredView(source, R.id.viewDivider, "field 'viewDivider'");
    target.viewDivider = view;
  }

  @Override
  public void unbind(T target) {
    target.ivSpotImg = null;
    target.viewDivider = null;
  }
}
