/*
 * Binds the widgets of a user profile header row in a RecyclerView and turns taps on the followers
 * area, the following area and the level text into calls on the IUserInfoUiController passed in.
 * The constructor finds each view by id in the given row view and attaches one shared click
 * listener, which tells the three targets apart by view id. Filling the widgets with data is left
 * to callers through the public fields.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.view.customview.CircleGifDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BaseViewHolderHeader extends RecyclerView.ViewHolder {

    /**
     * Receives every navigation request from the header's clickable areas.
     */
    protected IUserInfoUiController userInfoUiController;

    public TextView fansText;
    public TextView desText;
    public TextView nameText;
    public TextView followsText;
    public RelativeLayout fansContainer;
    public RelativeLayout followContainer;
    public CircleGifDraweeView avatarView;
    public ImageView vipIcon;
    public TextView levelText;
    public SimpleDraweeView coverView;
    public View coverShadow;

    private MyClickListener clickListener;

    /**
     * The row view must contain fans_container, follow_container and user_level, because a missing
     * one leaves a null field and the setOnClickListener call on it throws a NullPointerException.
     */
    public BaseViewHolderHeader(View view, IUserInfoUiController uiController) {
        super(view);
        userInfoUiController = uiController;
        fansText = (TextView) view.findViewById(R.id.fans);
        nameText = (TextView) view.findViewById(R.id.tvUserName);
        desText = (TextView) view.findViewById(R.id.user_des);
        followsText = (TextView) view.findViewById(R.id.follows);
        fansContainer = (RelativeLayout) view.findViewById(R.id.fans_container);
        followContainer = (RelativeLayout) view.findViewById(R.id.follow_container);
        avatarView = (CircleGifDraweeView) view.findViewById(R.id.ivAvatars);
        vipIcon = (ImageView) view.findViewById(R.id.im_v);
        levelText = (TextView) view.findViewById(R.id.user_level);
        coverView = (SimpleDraweeView) view.findViewById(R.id.user_info_cover);
        coverShadow = view.findViewById(R.id.user_info_cover_shadow);

        clickListener = new MyClickListener();
        fansContainer.setOnClickListener(clickListener);
        followContainer.setOnClickListener(clickListener);
        levelText.setOnClickListener(clickListener);
    }

    /**
     * One instance serves all three clickable views; a click from any other id matches no case and
     * does nothing.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to VdsAgent before dispatching it by view id.
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.fans_container:
                    userInfoUiController.openFans();
                    break;
                case R.id.follow_container:
                    userInfoUiController.openFollows();
                    break;
                case R.id.user_level:
                    userInfoUiController.openLevel();
                    break;
            }
        }
    }

}
