/*
 * Holds one banner row. It finds the ConvenientBanner and sizes its pager height to 55% of the
 * screen width. It then ties the banner's automatic page turning to whether the pager is attached
 * to a window.
 */
package com.oblarel.view.home.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.oblarel.R;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.view.customview.banner.ConvenientBanner;
import com.oblarel.view.home.CityHunterNewHomeUi;

public class HolderElementBanner extends RecyclerView.ViewHolder {

    private CityHunterNewHomeUi homeUi;
    public ConvenientBanner banner;

    public HolderElementBanner(CityHunterNewHomeUi homeUi, View view) {
        super(view);
        this.homeUi = homeUi;
        banner = (ConvenientBanner) view.findViewById(R.id.convenient_banner);
        int[] indicateras = new int[]{};
        banner.setPageIndicator(indicateras);
        ViewGroup.LayoutParams pa = banner.getViewPager().getLayoutParams();
        // The layout params are changed in place before the first layout. For example, a
        // 1080-pixel-wide screen gives (int)(1080 * 0.55) = 594 pixels of height.
        pa.height = (int) (DisplayUtils.getScreenWidth(homeUi.getContext()) * 0.55);

        // On attach the pages are refreshed and turning starts with 3000. Turning stops on detach,
        // so a banner scrolled out of the list does not keep paging.
        banner.getViewPager().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                banner.notifyDataSetChanged();
                banner.startTurning(3000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                banner.stopTurning();
            }
        });
    }


}
