/*
 * Wires two views of the bound activity to its click handlers: each view is looked up as required,
 * then given a debouncing listener that forwards the click and its view to the matching target
 * method.
 */
package com.oblarel.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class HotActivityLiveActivity$$ViewBinder<T extends HotActivityLiveActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_explanation, "method 'onExplanationTextviewClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExplanationTextviewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_back, "method 'onBackButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonClick(v);
      }
    });
  }

  /**
   * Nothing is released here, since bind only sets listeners and assigns no fields of the target.
   */
  @Override
  public void unbind(T target) {
  }
}
