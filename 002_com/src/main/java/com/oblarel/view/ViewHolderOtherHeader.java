/*
 * Extends the shared profile header holder with follow, followed and private message controls. The
 * constructor binds those three views and attaches one listener to them and to the inherited
 * avatar view. That listener maps each view id to a call on the inherited userInfoUiController.
 * FollowEvent is a separate mutable value that pairs a user id with a followed flag.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ViewHolderOtherHeader extends BaseViewHolderHeader {
    public TextView followButton;
    public TextView followedText;
    public TextView privateMsgText;

    private MyClickListener actionClickListener;

    public ViewHolderOtherHeader(IUserInfoUiController controller, View parent) {
        // The base constructor runs first, so avatarView and userInfoUiController are available to
        // the lines below.
        super(parent, controller);
        followButton = (TextView) parent.findViewById(R.id.user_follow);
        followedText = (TextView) parent.findViewById(R.id.user_followed);
        privateMsgText = (TextView) parent.findViewById(R.id.user_private_msg);
        actionClickListener = new MyClickListener();
        followButton.setOnClickListener(actionClickListener);
        followedText.setOnClickListener(actionClickListener);
        privateMsgText.setOnClickListener(actionClickListener);
        avatarView.setOnClickListener(actionClickListener);
    }

    public static class FollowEvent {

        private String userId;
        private boolean followed;

        public FollowEvent(String userId, boolean followed) {
            this.userId = userId;
            this.followed = followed;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean getFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }
    }

    /**
     * Reports the click to the GrowingIO agent, then routes by id. The follow and avatar cases
     * pass the clicked view on, the other two take no arguments, and ids outside the four cases
     * are ignored.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.user_follow:
                    userInfoUiController.onFollowUserClicked(view);
                    break;
                case R.id.user_followed:
                    userInfoUiController.onFollowedClicked();
                    break;
                case R.id.user_private_msg:
                    userInfoUiController.onPrivateMessageClicked();
                    break;
                case R.id.ivAvatars:
                    userInfoUiController.onUserPhotoClicked(view);
                    break;
            }
        }
    }
}
