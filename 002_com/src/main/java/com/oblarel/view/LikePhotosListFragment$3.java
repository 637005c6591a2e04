package com.oblarel.view;

import android.content.Intent;
import android.view.View;

import com.oblarel.R;
import com.oblarel.utility.BigDataHolder;
import com.tendcloud.tenddata.TCAgent;

class LikePhotosListFragment$3 implements View.OnClickListener {

    final LikePhotosListFragment fragment;

    LikePhotosListFragment$3(LikePhotosListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int location = ((Integer)v.getTag()).intValue();
        BigDataHolder.getInstance().put("net_photos", this.fragment.adapter.netLikesPhotos);
        Intent intent = new Intent();
        intent.setClass(fragment.activity, PhotoWallGalleryModeActivity.class);
        intent.putExtra("userId", this.fragment.userId);
        intent.putExtra("to_location", location);
        intent.putExtra("mode", 0);
        this.fragment.startActivityForResult(intent, 4);
        TCAgent.onEvent(fragment.activity, this.fragment.getString(R.string.talking_data_category_image), this.fragment.getString(R.string.talking_data_action_enter_gallery_from_photo_wall_to_life_record));
    }
}
