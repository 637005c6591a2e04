/*
 * Base view holder for one chat message row. It inflates a left or right row layout, then on each
 * bind shows the formatted timestamp, the avatar, and a spinner or failure icon that depends on
 * the message's send status. Subclasses add their content view into conventLayout and call
 * bindData through super. Avatar taps open the sender's profile. Taps on the failure icon and on
 * the row are published on the shared RxBus as retry and scroll-to-bottom events, but only when
 * the bus has observers.
 */
package com.oblarel.im.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.oblarel.R;
import com.oblarel.http.FrescoManager;
import com.oblarel.im.base.RxBus;
import com.oblarel.im.event.ImEditViewToBottomEvent;
import com.oblarel.im.event.RetryMessageEvent;
import com.oblarel.utility.Utility;
import com.oblarel.view.UserInfoActivity;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * Im聊天消息typemessage的基类
 */
public class ChatItemHolder extends CommonViewHolder {
    protected @Bind(R.id.chat_layout_content)
    LinearLayout conventLayout;
    protected @Bind(R.id.chat_iv_avatar)
    CircleGifDraweeView ivAvatar;
    protected @Bind(R.id.chat_tv_time)
    TextView tvTime;
    protected @Bind(R.id.iv_image_send_fail)
    ImageView ivSendFail;
    protected @Bind(R.id.pb_loading)
    ProgressBar pb_loading;
    /**
     * Last bound message; the retry event carries it, so a retry tapped before any bind would
     * carry null.
     */
    private AVIMTypedMessage message;
    private String avatarUrl;
    RxBus rxBus;
    public Context context;
    /**
     * Sender id parsed in bindData and read by the avatar click.
     */
    private long userId;

    public ChatItemHolder(Context context, ViewGroup parent, String avatarUrl, boolean isLeft) {
        super(context, parent, isLeft ? R.layout.im_chat_item_left_layout : R.layout.im_chat_item_right_layout);
        this.context = context;
        this.avatarUrl = avatarUrl;
        rxBus = RxBus.getInstance();
    }

    @OnClick(R.id.chat_iv_avatar)
    public void onUserAvatarClick(View view) {
        UserInfoActivity.startForUser(context, userId);
    }

    @OnClick(R.id.iv_image_send_fail)
    public void onRetrySendMessage(View view) {
        // With no observers the tap does nothing; the retry is dropped, not queued.
        if (rxBus.hasObservers()) {
            RetryMessageEvent retryMessageEvent = new RetryMessageEvent();
            retryMessageEvent.message = message;
            rxBus.send(retryMessageEvent);
        }
    }

    @Override
    public void bindData(Object data) {
        message = (AVIMTypedMessage) data;
        tvTime.setText(Utility.formatSmartDate(getContext(), message.getTimestamp()));
        if (!TextUtils.isEmpty(avatarUrl)) {
            FrescoManager.loadUrl(avatarUrl).placeholder(R.drawable.avatar).circle(true).into(ivAvatar);
        } else {
            ivAvatar.setImageResource(R.drawable.avatar);
        }
        // Long.parseLong throws NumberFormatException when the sender id is not a decimal number,
        // which aborts the rest of this bind.
        userId = Long.parseLong(message.getFrom());
        // A failed message shows the retry icon. A sending message shows the spinner unless it is
        // an image, because ChatItemImageHolder shows its own upload bar. Every other case hides
        // both.
        if (message.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed) {
            pb_loading.setVisibility(View.GONE);
            ivSendFail.setVisibility(View.VISIBLE);
        } else {
            if (!(message instanceof AVIMImageMessage) && message.getMessageStatus() == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending) {
                pb_loading.setVisibility(View.VISIBLE);
                ivSendFail.setVisibility(View.GONE);
            } else {
                pb_loading.setVisibility(View.GONE);
                ivSendFail.setVisibility(View.GONE);
            }
        }
        // A fresh listener replaces the previous one on every bind; subclasses that set their own
        // row listener after super.bindData override it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (rxBus.hasObservers()) {
                    rxBus.send(new ImEditViewToBottomEvent());
                }
            }
        });
    }

    /**
     * bindData sets the time text but never its visibility, so the caller decides which rows show
     * a time.
     */
    public void showTimeView(boolean show) {
        tvTime.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
