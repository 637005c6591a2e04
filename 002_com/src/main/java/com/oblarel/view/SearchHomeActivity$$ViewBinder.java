/*
 * Connects SearchHomeActivity to its layout. bind finds the recycler view and the two text views
 * by id and stores them in the activity's fields. It also gives the search and cancel views
 * debounced click listeners that call the activity's handlers. unbind clears the three fields
 * again.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class SearchHomeActivity$$ViewBinder<T extends com.oblarel.view.SearchHomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is not in the inflated layout, naming the field in the
    // message, so all three ids must be present.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.search, "field 'search' and method 'onSearchClicked'");
    target.search = finder.castView(view, R.id.search, "field 'search'");
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onSearchClicked(view);
        }
      });
    view = finder.findRequiredView(source, R.id.search_cancel, "field 'cancel' and method 'onSearchCancelClicked'");
    target.cancel = finder.castView(view, R.id.search_cancel, "field 'cancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.onSearchCancelClicked(view);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields releases the activity's references to the views.
    target.recyclerView = null;
    target.search = null;
    target.cancel = null;
  }
}
