/*
 * Connects the six @Bind fields of HunterProductMapModeAdapter.ViewHolder to views in a product
 * row, and later clears them. bind finds each id with findRequiredView and casts it to the field's
 * type, passing the quoted field name for error messages. unbind sets the same six fields to null.
 */
package com.oblarel.view.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class HunterProductMapModeAdapter$ViewHolder$$ViewBinder<T extends HunterProductMapModeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Each lookup is required, so a row layout missing any of these ids makes bind fail rather
    // than leave a field null.
    View view;
    view = finder.findRequiredView(source, R.id.image_cover, "field 'mImageCover'");
    target.mImageCover = finder.castView(view, R.id.image_cover, "field 'mImageCover'");
    view = finder.findRequiredView(source, R.id.text_product_name, "field 'mTextViewProductName'");
    target.mTextViewProductName = finder.castView(view, R.id.text_product_name, "field 'mTextViewProductName'");
    view = finder.findRequiredView(source, R.id.text_like, "field 'mTextViewLikeCount'");
    target.mTextViewLikeCount = finder.castView(view, R.id.text_like, "field 'mTextViewLikeCount'");
    view = finder.findRequiredView(source, R.id.text_price, "field 'mTextViewPrice'");
    target.mTextViewPrice = finder.castView(view, R.id.text_price, "field 'mTextViewPrice'");
    view = finder.findRequiredView(source, R.id.text_old_price, "field 'mTextViewOldPrice'");
    target.mTextViewOldPrice = finder.castView(view, R.id.text_old_price, "field 'mTextViewOldPrice'");
    view = finder.findRequiredView(source, R.id.ll_old_price, "field 'mLinearLayoutOldPrice'");
    target.mLinearLayoutOldPrice = finder.castView(view, R.id.ll_old_price, "field 'mLinearLayoutOldPrice'");
  }

  @Override
  public void unbind(T target) {
    target.mImageCover = null;
    target.mTextViewProductName = null;
    target.mTextViewLikeCount = null;
    target.mTextViewPrice = null;
    target.mTextViewOldPrice = null;
    target.mLinearLayoutOldPrice = null;
  }
}
