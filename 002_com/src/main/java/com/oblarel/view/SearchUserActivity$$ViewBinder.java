/*
 * Butter Knife binder for SearchUserActivity: it finds the required btnBack view and calls the
 * activity's backPressed through a debouncing click listener; unbind releases nothing.
 */
package com.oblarel.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class SearchUserActivity$$ViewBinder<T extends SearchUserActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.btnBack, "method 'backPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backPressed();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
