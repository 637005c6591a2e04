/*
 * Binds OblaRelChatActivity's four @Bind view fields and three @BindColor color fields from the
 * given source, and clears only the view fields on unbind.
 */
package com.oblarel.im;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

// Generated code from Butter Knife. Do not modify!
public class OblaRelChatActivity$$ViewBinder<T extends com.oblarel.im.OblaRelChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the inflated layout, naming the field in
    // its message.
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.iv_menu, "field 'iv_menu'");
    target.iv_menu = finder.castView(view, R.id.iv_menu, "field 'iv_menu'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // Colors are read once, at bind time, through Resources.getColor, so a later resource change
    // shows up only when bind runs again.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.primaryDarkColor = res.getColor(R.color.color_2e9dab);
    target.hunterPrimaryDarkColor = res.getColor(R.color.chh_dark_accent);
    target.hunterToolBarColor = res.getColor(R.color.chh_accent);
  }

  /**
   * The color fields are primitive ints and are left as they are.
   */
  @Override public void unbind(T target) {
    target.iv_back = null;
    target.tv_name = null;
    target.iv_menu = null;
    target.toolbar = null;
  }
}
