/*
 * Butter Knife binder for HunterProductMapModeFragment. bind looks up each view by id in the
 * source and stores it in the fragment's fields, failing with the quoted description if an id is
 * missing. It also attaches debounced click listeners that forward taps to the fragment's
 * handlers. unbind sets the seven view fields back to null so the fragment stops holding views
 * after they are released.
 */
package com.oblarel.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class HunterProductMapModeFragment$$ViewBinder<T extends HunterProductMapModeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mImageViewReload = finder.castView((View) finder.findRequiredView(source, R.id.image_reload, "field 'mImageViewReload'"), R.id.image_reload, "field 'mImageViewReload'");
    View view;
    // ll_reload is both a field and a click target, so it is looked up once and the same view is
    // used for the cast and the listener.
    view = (View) finder.findRequiredView(source, R.id.ll_reload, "field 'mLinearLayoutReload' and method 'onReloadTextviewClick'");
    target.mLinearLayoutReload = finder.castView(view, R.id.ll_reload, "field 'mLinearLayoutReload'");
    // DebouncingOnClickListener drops taps that arrive while an earlier tap is still being
    // handled, so a quick double tap calls onReloadTextviewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onReloadTextviewClick(v);
      }
    });
    target.mShadowLayoutProductCount = finder.castView((View) finder.findRequiredView(source, R.id.sl_product_count, "field 'mShadowLayoutProductCount'"), R.id.sl_product_count, "field 'mShadowLayoutProductCount'");
    target.mTextViewProductCount = finder.castView((View) finder.findRequiredView(source, R.id.text_product_count, "field 'mTextViewProductCount'"), R.id.text_product_count, "field 'mTextViewProductCount'");
    target.mRecyclerViewHunterProducts = finder.castView((View) finder.findRequiredView(source, R.id.rv_hunter_products, "field 'mRecyclerViewHunterProducts'"), R.id.rv_hunter_products, "field 'mRecyclerViewHunterProducts'");
    target.mLinearLayoutBottomBar = finder.castView((View) finder.findRequiredView(source, R.id.ll_bottom_bar, "field 'mLinearLayoutBottomBar'"), R.id.ll_bottom_bar, "field 'mLinearLayoutBottomBar'");
    target.loadAnimationView = finder.castView((View) finder.findRequiredView(source, R.id.loadAnimationView, "field 'loadAnimationView'"), R.id.loadAnimationView, "field 'loadAnimationView'");
    // The back, search and location buttons have no fields; they are looked up only to attach
    // listeners, so unbind has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.image_button_back, "method 'onBackButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBackButtonClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.textview_search, "method 'onSearchTextviewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onSearchTextviewClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.image_button_location, "method 'onLocationButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onLocationButtonClick(v);
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners stay on the views and keep a reference to the
   * target.
   */
  @Override public void unbind(T target) {
    target.mImageViewReload = null;
    target.mLinearLayoutReload = null;
    target.mShadowLayoutProductCount = null;
    target.mTextViewProductCount = null;
    target.mRecyclerViewHunterProducts = null;
    target.mLinearLayoutBottomBar = null;
    target.loadAnimationView = null;
  }
}
