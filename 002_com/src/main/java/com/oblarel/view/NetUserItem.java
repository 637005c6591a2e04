/*
 * Wraps a NetUser as a recycler adapter item; every instance reports item type 0.
 */
package com.oblarel.view;

import com.oblarel.net.bean.NetUser;

public class NetUserItem implements BaseRecyclerAdapter.IItemDataType {

    public NetUser user;

    public NetUserItem(NetUser user) {
        this.user = user;
    }

    public NetUser getUser() {
        return user;
    }

    @Override
    public int getType() {
        return 0;
    }
}
