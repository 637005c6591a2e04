/*
 * Binds the fragment's three view fields to views found by id in the source, and clears them again
 * in unbind. The fragment's onViewCreated calls ButterKnife.bind before it touches any of these
 * fields.
 */
package com.oblarel.cityhunter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;
import com.oblarel.view.customview.LoadAnimationView;
import com.oblarel.view.customview.swip.SwipeRefreshLayout;

public class CityHunterHunterCenterFragment$$ViewBinder<T extends CityHunterHunterCenterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the layout lacks the id, findRequiredView throws, and the error names the field. castView
    // then checks that the view has the field's type.
    view = (View) finder.findRequiredView(source, R.id.rv_list, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.rv_list, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.refresh_layout_hunter, "field 'refreshLayout'");
    target.refreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.refresh_layout_hunter, "field 'refreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.loadAnimationView, "field 'loadingView'");
    target.loadingView = (LoadAnimationView) finder.castView(view, R.id.loadAnimationView, "field 'loadingView'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null drops the fragment's references to the old view hierarchy.
    target.recyclerView = null;
    target.refreshLayout = null;
    target.loadingView = null;
  }
}
