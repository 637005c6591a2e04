/*
 * Connects a ChatBottomBar's views to its fields and handler methods. bind looks up each id in
 * source through the Finder and stores the views the bar keeps as fields. It then attaches
 * listeners that pass clicks, text changes and focus changes on to the bar's methods. unbind
 * clears the stored view references.
 */
package com.oblarel.im;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class ChatBottomBar$$ViewBinder<T extends ChatBottomBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // and methods this id serves, so the error points at them. The same edtInput view then
    // receives all three listeners below.
    view = finder.findRequiredView(source, R.id.edtInput, "field 'edtInput', method 'editTextClick', method 'onFocusChange', and method 'onTextChanged'");
    target.edtInput = finder.castView(view, R.id.edtInput, "field 'edtInput'");
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a rapid
    // double tap reaches the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.editTextClick(v);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable editable) {
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.select_more_type, "field 'moreSendType'");
    target.moreSendType = finder.castView(view, R.id.select_more_type, "field 'moreSendType'");
    view = finder.findRequiredView(source, R.id.cg_header, "field 'cg_header'");
    target.cg_header = finder.castView(view, R.id.cg_header, "field 'cg_header'");
    view = finder.findRequiredView(source, R.id.iv_send, "field 'iv_send' and method 'sendMessage'");
    target.iv_send = finder.castView(view, R.id.iv_send, "field 'iv_send'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.sendMessage(v);
      }
    });
    // The three tool icons and rl_moretype are not stored as fields; each only gets a click
    // listener that calls its handler.
    view = finder.findRequiredView(source, R.id.iv_chat_tool_photo, "method 'chatToolPhotoClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chatToolPhotoClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_chat_tool_camera, "method 'chatToolCameraClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chatToolCameraClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_chat_tool_location, "method 'chatToolLocationClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chatToolLocationClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_moretype, "method 'selectMoreType'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.selectMoreType(v);
      }
    });
  }

  /**
   * Only the four stored view references are cleared here; the listeners attached in bind stay on
   * their views.
   */
  @Override public void unbind(T target) {
    target.edtInput = null;
    target.moreSendType = null;
    target.cg_header = null;
    target.iv_send = null;
  }
}
