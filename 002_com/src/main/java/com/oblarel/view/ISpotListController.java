package com.oblarel.view;

import com.oblarel.net.bean.NetUser;

/**
 * Actions from the spot list: refresh, back, tapping a spot by id, and tapping a user's avatar.
 */
public interface ISpotListController {

    void onRefresh();

    void onBackClicked();

    void onSpotClicked(long id);

    void onAvatarClicked(NetUser user);
}
