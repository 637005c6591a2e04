package com.oblarel.view;

import com.oblarel.net.bean.NetUser;

/**
 * Actions from the spot list: refresh, tapping a spot by id, and tapping a user's avatar.
 */
public interface ISpotListController {

    void onRefresh2();

    void onSpotClicked(long id);

    void onAvatarClicked(NetUser user);
}
