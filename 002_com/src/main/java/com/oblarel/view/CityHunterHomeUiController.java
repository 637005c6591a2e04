package com.oblarel.view;

/**
 * Callbacks for banner, more-spots and hunter-photo taps on the home screen.
 */
public interface CityHunterHomeUiController {

    void onBannerClicked(String url);

    void onSpotsMoreClicked(String url);

    void onSpotHunterPhotoClicked(long spotId);

}
