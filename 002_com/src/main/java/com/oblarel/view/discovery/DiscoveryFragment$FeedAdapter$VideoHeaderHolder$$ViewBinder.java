/*
 * Binds the gallery found under the id gallery into the holder's galleryHorizontalScrollView
 * field; it is the only annotated view of the video header row. The header's cover, title and
 * count views are created and collected in the holder's constructor instead.
 */
package com.oblarel.view.discovery;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class DiscoveryFragment$FeedAdapter$VideoHeaderHolder$$ViewBinder<T extends com.oblarel.view.discovery.DiscoveryFragment.FeedAdapter.VideoHeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery, "field 'galleryHorizontalScrollView'");
    target.galleryHorizontalScrollView = finder.castView(view, R.id.gallery, "field 'galleryHorizontalScrollView'");
  }

  @Override
  public void unbind(T target) {
    target.galleryHorizontalScrollView = null;
  }
}
