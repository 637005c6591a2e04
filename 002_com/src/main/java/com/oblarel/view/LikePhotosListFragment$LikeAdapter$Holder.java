/*
 * Keeps the three image views of one gallery row, so a recycled row can be refilled without
 * looking them up again.
 */
package com.oblarel.view;

import com.facebook.drawee.view.SimpleDraweeView;

class LikePhotosListFragment$LikeAdapter$Holder {

    public SimpleDraweeView[] photoViews;
    final LikePhotosListFragment$LikeAdapter adapter;

    LikePhotosListFragment$LikeAdapter$Holder(LikePhotosListFragment$LikeAdapter adapter) {
        this.adapter = adapter;
    }
}
