/*
 * Binds ChatFragment's recycler view, refresh layout, input bar, main container and loading view
 * from source by id. findRequiredView throws if any id is missing. unbind clears all five fields.
 */
package com.oblarel.im;

import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_chat, "field 'recyclerView'");
    // castView converts the found view to the field's declared type, for example ChatBottomBar for
    // inputBottomBar.
    target.recyclerView = finder.castView(view, R.id.recycler_view_chat, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.refresh_layout_chat, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh_layout_chat, "field 'refreshLayout'");
    view = finder.findRequiredView(source, R.id.fragment_chat_inputbottombar, "field 'inputBottomBar'");
    target.inputBottomBar = finder.castView(view, R.id.fragment_chat_inputbottombar, "field 'inputBottomBar'");
    view = finder.findRequiredView(source, R.id.rl_main, "field 'fragmentMain'");
    // No cast is needed because fragmentMain is declared as a plain View.
    target.fragmentMain = view;
    view = finder.findRequiredView(source, R.id.loadAnimationView, "field 'loadAnimationView'");
    target.loadAnimationView = finder.castView(view, R.id.loadAnimationView, "field 'loadAnimationView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.refreshLayout = null;
    target.inputBottomBar = null;
    target.fragmentMain = null;
    target.loadAnimationView = null;
  }
}
