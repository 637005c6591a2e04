/*
 * Wires ChooseEventActivity's views, click handlers and strings. bind looks up each view by id in
 * the source and assigns the typed fields, then attaches debounced click listeners that call
 * nextStep and backPressed, and finally loads the two strings from the context's resources. unbind
 * clears only the two view fields.
 */
package com.oblarel.view.discovery;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class ChooseEventActivity$$ViewBinder<T extends ChooseEventActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the description string
    // names the field or method in that failure.
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvRightButton, "field 'tvRightButton' and method 'nextStep'");
    target.tvRightButton = finder.castView(view, R.id.tvRightButton, "field 'tvRightButton'");
    // The debouncing listener drops clicks that follow one another too quickly, so a double tap
    // doesn't fire nextStep twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.nextStep();
      }
    });
    view = finder.findRequiredView(source, R.id.btnBack, "method 'backPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backPressed();
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.titleStr = res.getString(R.string.discovery_your_experienced_event);
    target.rightBtnStr = res.getString(R.string.discovery_next_step);
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvRightButton = null;
  }
}
