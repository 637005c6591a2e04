/*
 * View contract for the image selection screen. It covers the title, the album picker list, the
 * selection list data, the loading and empty states, the complete button and its count, the
 * no-photo layout, and an alert naming the maximum number of images.
 */
package com.oblarel.life;

import android.view.View;

import java.util.List;

public interface ILifeSelectUi {
    void changeTitle(String albumName);

    void showPickerList();

    void hidePickerList();

    boolean isPickerShowing();

    void resetUi();

    void addPickerListData(LifeSelectModel.Item item);

    void setPickerListData(List<LifeSelectModel.Item> items);

    List<LifeSelectModel.Item> getPickerListData();

    void addSelectUiData(List<ILifeSelectItem> items);

    void setSelectUiData(List<ILifeSelectItem> items);

    List<ILifeSelectItem> getSelectUiData();

    void updateCompleteButton(boolean active, int current);

    void showLoading();

    void hideLoading();

    void showEmptyView();

    void hideEmptyView();

    void hideSelectList();

    View getPickerView();

    void setCompleteCount(int count);

    void setNoPhotoLayoutVisablity(boolean show);

    void alertMaxNum(int limit);
}
