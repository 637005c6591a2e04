/*
 * Declares what an implementer must supply to a filtered city list. It provides the current city
 * name and coordinates, the selected dates, tag ids and sort id, and the state of the filter
 * popup. It also takes actions that show or hide the tag and date panels, open the city filter,
 * reload, and receive new tag, date and sort options.
 */
package com.oblarel.view;

import com.oblarel.net.bean.NetCityHunterInfo;

import java.util.ArrayList;

public interface FragmentCallback {
  public void markSelectedTags(int[] selectedTags);

  String getCityName();

  double getLatitude();

  double getLongitude();

  String getSelectedDates();

  String getSelectedTagIds();

  Integer getSortId();

  boolean isAllMode();

  boolean hasNoSelectedTags();

  boolean hasPendingPopupChanges();

  boolean isPopupShowing();

  void updateFilterData(ArrayList<NetCityHunterInfo> tagData, ArrayList<String> dateData, ArrayList<NetCityHunterInfo> sortData);

  void openCityFilter();

  void onMetaDataReady();

  void showTagPanel();

  void showDatePanel();

  void hidePopup();

  void reloadCurrentCity();
}
