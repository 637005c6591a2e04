/*
 * Connects the eight view fields of HotActivityLiveAdapter's row holder to views in a row layout,
 * and later clears them. bind looks up each id in the source with findRequiredView, then castView
 * assigns the view to the target field. The quoted field name goes with each call, so a failed
 * lookup or cast can name the field. unbind sets the same eight fields to null, so it pairs with
 * an earlier bind on the same target.
 */
package com.oblarel.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class HotActivityLiveAdapter$HotActivityLiveViewHolder$$ViewBinder<T extends HotActivityLiveAdapter.HotActivityLiveViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // One local view is reused for each lookup. Each pair of calls finds a view by id, then casts
    // it to the field's declared type, e.g. image_cover to SimpleDraweeView.
    View view;
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'mTextViewActivity'");
    target.mTextViewActivity = finder.castView(view, R.id.tv_title_name, "field 'mTextViewActivity'");
    view = finder.findRequiredView(source, R.id.image_cover, "field 'mImageCover'");
    target.mImageCover = finder.castView(view, R.id.image_cover, "field 'mImageCover'");
    view = finder.findRequiredView(source, R.id.tv_product_price, "field 'mTextViewProductPrice'");
    target.mTextViewProductPrice = finder.castView(view, R.id.tv_product_price, "field 'mTextViewProductPrice'");
    view = finder.findRequiredView(source, R.id.tv_look_count, "field 'mTextViewVideoCount'");
    target.mTextViewVideoCount = finder.castView(view, R.id.tv_look_count, "field 'mTextViewVideoCount'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tv_address'");
    target.tv_address = finder.castView(view, R.id.tv_address, "field 'tv_address'");
    view = finder.findRequiredView(source, R.id.tv_distance_like, "field 'tv_distance_like'");
    target.tv_distance_like = finder.castView(view, R.id.tv_distance_like, "field 'tv_distance_like'");
    view = finder.findRequiredView(source, R.id.rl_video, "field 'mRelativeLayoutVideo'");
    target.mRelativeLayoutVideo = finder.castView(view, R.id.rl_video, "field 'mRelativeLayoutVideo'");
    view = finder.findRequiredView(source, R.id.rl_product, "field 'mRelativeLayoutProduct'");
    target.mRelativeLayoutProduct = finder.castView(view, R.id.rl_product, "field 'mRelativeLayoutProduct'");
  }

  @Override
  public void unbind(T target) {
    // Nulls the fields in the same order bind set them, dropping the holder's references to the
    // row's views.
    target.mTextViewActivity = null;
    target.mImageCover = null;
    target.mTextViewProductPrice = null;
    target.mTextViewVideoCount = null;
    target.tv_address = null;
    target.tv_distance_like = null;
    target.mRelativeLayoutVideo = null;
    target.mRelativeLayoutProduct = null;
  }
}
