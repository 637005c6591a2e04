/*
 * Callbacks that HunterEditUi makes for its add, edit-toggle and back buttons.
 */
package com.oblarel.cityhunter.editproductphoto;

public interface IHunterEditUiController {
    void showSelectPhoto();
    void submitPhotos();
    void finishEdit();
}
