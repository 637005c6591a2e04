/*
 * The contract between the user info screens and their controller. A few queries supply state the
 * screens read (main tab, login, relationship, source tag). The many on… methods take the screens'
 * taps, some with the tapped view and some with the index of the chosen dialog item. The open…
 * methods and showSoldoutProduct ask the controller to show other content. The interface itself
 * fixes no order between these calls.
 */
package com.oblarel.view;

import android.view.View;

/**
 * What the user info screens (UserInfoUi, UserInfoOtherUi, UserInfoAdapter and its holders) hand
 * their clicks to and ask about. UserInfoActivity implements it.
 */
public interface IUserInfoUiController {

    boolean isInMainTab();

    boolean isLoggedIn();

    int getRelationship();

    String getSourceTag();

    void onBackClicked();

    void onUserPhotoClicked(View view);

    void onViewAvatarClicked(View view);

    void onCoverClicked();

    void onCoverPopDialogItemClicked(int position);

    void onBeHunterClicked();

    void onToHunterClicked();

    void onSettingClicked();

    void onOrderClicked();

    void onCollectClicked();

    void onCouponClicked();

    void onEvaluateClicked();

    void onFansClicked();

    void onFollowersClicked();

    void onStoryClicked();

    void onInviteClicked();

    void onCustomerServiceClicked();

    void onSuggestionClicked();

    void onScoresClicked();

    void onHelpClicked();

    void onLevelClicked();

    void onProtocolClicked();

    void onHideUserClicked();

    void onRefreshClicked();

    void onBlockItemClicked(int relationship);

    void onFollowUserClicked(View view);

    void onFollowedClicked();

    void onPrivateMessageClicked();

    void onFollowUserDialogItemClieck(int which);

    void onCancelFriendDialogItemClicked(int which);

    void onAddFriendPopDialogItemClicked(int which);

    void onTripMenuClicked(View view);

    void openFans();

    void openFollows();

    void openLevel();

    void openCommonList();

    void openOrderList();

    void showSoldoutProduct(String data);
}
