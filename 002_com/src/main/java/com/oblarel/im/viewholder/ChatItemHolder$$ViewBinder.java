/*
 * Wires a ChatItemHolder to its inflated row. bind looks up five views by id, casts each one to
 * its field's type and stores it on the holder. It also attaches click listeners that forward
 * avatar taps to onUserAvatarClick and send-failure taps to onRetrySendMessage. unbind clears the
 * same five fields, so the holder no longer holds the views.
 */
package com.oblarel.im.viewholder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class ChatItemHolder$$ViewBinder<T extends ChatItemHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, so both the left and right chat row layouts
    // must contain every id looked up here.
    view = finder.findRequiredView(source, R.id.chat_layout_content, "field 'conventLayout'");
    target.conventLayout = finder.castView(view, R.id.chat_layout_content, "field 'conventLayout'");
    view = finder.findRequiredView(source, R.id.chat_iv_avatar, "field 'ivAvatar' and method 'onUserAvatarClick'");
    target.ivAvatar = finder.castView(view, R.id.chat_iv_avatar, "field 'ivAvatar'");
    // DebouncingOnClickListener ignores a click that arrives too soon after the previous one, so a
    // rapid double tap is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onUserAvatarClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.chat_tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.chat_tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.iv_image_send_fail, "field 'ivSendFail' and method 'onRetrySendMessage'");
    target.ivSendFail = finder.castView(view, R.id.iv_image_send_fail, "field 'ivSendFail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onRetrySendMessage(v);
      }
    });
    view = finder.findRequiredView(source, R.id.pb_loading, "field 'pb_loading'");
    target.pb_loading = finder.castView(view, R.id.pb_loading, "field 'pb_loading'");
  }

  @Override public void unbind(T target) {
    target.conventLayout = null;
    target.ivAvatar = null;
    target.tvTime = null;
    target.ivSendFail = null;
    target.pb_loading = null;
  }
}
