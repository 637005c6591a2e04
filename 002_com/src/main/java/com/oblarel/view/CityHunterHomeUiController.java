/*
 * Declares the callbacks that the city hunter home views call for user actions, such as banners,
 * spots, products, modules, themes, hunters, the city, label, search and map buttons, refresh and
 * retry. It also declares a getter for the current city name.
 */
package com.oblarel.view;

public interface CityHunterHomeUiController {

    void onBannerClicked(String url);

    void onSpotsMoreClicked(String url);

    void onSpotHunterPhotoClicked(long spotId);

    void onRefresh();

    void onRetryClicked();

    void onSelectCityClicked();

    void onLabelClicked();

    void onSearchClicked();

    void onMapModeClicked();

    void onProductClicked(long productId, String moduleId, String moduleName, int itemPosition, int modulePosition);

    void onModuleMoreClicked(String moreUrl, String moduleId, int modulePosition);

    void onProductMoreClicked();

    void onThemeClicked(String tabId, String themeName);

    void onHunterClicked(long userId, int position);

    void onSpotClicked(String spotId, int position);

    void onFeaturedSpotClicked(long spotId, String spotName, int position);

    String getCityName();

}
