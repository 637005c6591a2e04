/*
 * Builds one centre-cropped Fresco SimpleDraweeView per banner page and loads the item's img_url
 * into it.
 */
package com.oblarel.view.customview.banner.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblarel.net.bean.HunterHomeBannerItem;
import com.oblarel.view.customview.banner.holder.Holder;

/**
 * A banner page that shows the banner item's picture from the network.
 */
public class NetworkImageHolderView implements Holder<HunterHomeBannerItem> {
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, HunterHomeBannerItem data) {
        // An item without a URL leaves the view without an image; createView must run first,
        // because it makes the view used here.
        if (data != null && !TextUtils.isEmpty(data.img_url)) {
            imageView.setImageURI(Uri.parse(data.img_url));
        }
    }
}
