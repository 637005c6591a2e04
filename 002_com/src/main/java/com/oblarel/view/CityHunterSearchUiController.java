/*
 * Callbacks from the search bar: trimmed word submitted, or field emptied.
 */
package com.oblarel.view;

public interface CityHunterSearchUiController {
    void onSearchClicked(String s);
    void onSearchCleared();
}
