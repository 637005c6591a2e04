/*
 * Binds the views of ProductListActivity's layout into its protected fields, wires the back and
 * filter buttons to its click handlers, and can later clear those fields. bind looks up each id in
 * the given source and casts the view to the field's type, so a missing or mismatched view fails
 * at bind time with the quoted description. unbind only drops the field references.
 */
package com.oblarel.view.home;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class ProductListActivity$$ViewBinder<T extends ProductListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. For the click-bound views, the listener is attached to
    // that same view before the variable is overwritten.
    View view;
    view = finder.findRequiredView(source, R.id.horizontal_scroll_view, "field 'horizontalScrollView'");
    target.horizontalScrollView = finder.castView(view, R.id.horizontal_scroll_view, "field 'horizontalScrollView'");
    view = finder.findRequiredView(source, R.id.tags_container, "field 'tagsContainer'");
    target.tagsContainer = finder.castView(view, R.id.tags_container, "field 'tagsContainer'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.content_container, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.content_container, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'back' and method 'onBackClicked'");
    target.back = finder.castView(view, R.id.btn_back, "field 'back'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap calls onBackClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_filter, "field 'filter' and method 'onFilterClicked'");
    target.filter = finder.castView(view, R.id.btn_filter, "field 'filter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.root_view, "field 'rootView'");
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay on the views.
    target.horizontalScrollView = null;
    target.tagsContainer = null;
    target.viewPager = null;
    target.contentView = null;
    target.back = null;
    target.filter = null;
    target.rootView = null;
  }
}
