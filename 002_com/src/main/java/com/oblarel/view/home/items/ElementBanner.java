/*
 * Carries the banner list for one home-screen element, plus the inherited title fields, and
 * reports item type 1.
 */
package com.oblarel.view.home.items;

import com.oblarel.net.bean.HunterHomeBannerItem;

import java.util.ArrayList;
import java.util.List;

public class ElementBanner extends HunterHomeTitleItem implements IHunterHomeItem{
    public List<HunterHomeBannerItem> banners = new ArrayList<>();

    public List<HunterHomeBannerItem> getBanners() {
        return banners;
    }

    public void setBanners(List<HunterHomeBannerItem> banners) {
        // Stores the caller's list itself, not a copy, so later changes to that list show here.
        this.banners = banners;
    }

    public ElementBanner() {
        super();
    }

    public ElementBanner(List<HunterHomeBannerItem> banners) {
        super();
        this.banners = banners;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
