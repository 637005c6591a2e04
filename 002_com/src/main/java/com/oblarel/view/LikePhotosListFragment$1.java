package com.oblarel.view;

import com.oblarel.view.customview.DropDownListView;

class LikePhotosListFragment$1 implements DropDownListView.IXListViewListener {

    final LikePhotosListFragment fragment;

    LikePhotosListFragment$1(LikePhotosListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        if(!fragment.loading) {
            fragment.loading = true;
            fragment.userManager.getLikedPhotos(fragment.userId, fragment.lastModified, 21, true, fragment.netListener, 3);
        }
    }
}
