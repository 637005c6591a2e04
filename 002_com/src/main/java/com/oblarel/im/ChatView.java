/*
 * Callbacks a presenter uses to drive a chat screen: showing loading, rendering and extending the
 * message list for the current user's id, opening photo, camera and location pickers, scrolling
 * and hiding input.
 */
package com.oblarel.im;

import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

/**
 * What ChatPresenter drives on the chat screen (ChatFragment).
 */
public interface ChatView {
    void showLoading();

    void hideLoading();

    void setTag(String tag);

    void notifyUserInfoReady(int relationship);

    void renderMessageList(List<AVIMMessage> messageList, String selfId);

    void renderMoreMessageList(List<AVIMMessage> messageList);

    void addMessage(AVIMMessage message);

    void refreshMessageList();

    void showPhotoPicker();

    void showCamera();

    void showLocationPicker();

    void scrollToLatestDelayed();

    void hideInputPanel();
}
