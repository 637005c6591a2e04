/*
 * Controller contract that sets up the selection screen, loads images and reacts to image,
 * checkbox, picker, back and complete taps.
 */
package com.oblarel.life;

public interface ILifeSelectUiController {

    void initView();

    void bindEvents();

    void loadImages();

    String getTitle();

    void onImageClicked(int position);

    void onImageChecked(int position);

    void onPickerListItemClicked(int position);

    void onBackPressed();

    void onComplete();
}
