/*
 * Callbacks the home screen view sends to whatever drives it: reload and pull-to-refresh, city
 * title and search taps, item, banner and wish events, plus getCityId, which the view reads when
 * building its adapter.
 */
package com.oblarel.view.home;

public interface CityHunterNewHomeUiController {
    void reloadList();

    void onRefresh();

    void onWishChanged(long wishId, String productId, int type);

    void onItemClicked(String uri, String title, int position);

    void onItemShared(String uri, String title, int position);

    void onItemLiked(String uri, String title, int position);

    void onItemSelected(String uri, String title);

    void onCityTitleClicked();

    String getCityId();

    void onBannerClicked(String url);

    void onSearchClicked();

    void onItemAction(String url, int action);
}
