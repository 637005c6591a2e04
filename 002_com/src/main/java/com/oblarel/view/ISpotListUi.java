/*
 * View side of the spot list: shows data, a title loading state and an empty icon.
 */
package com.oblarel.view;

import com.oblarel.net.bean.SpotList;

public interface ISpotListUi {

    void setSpotData(SpotList data);

    void setTitleStatus(boolean isLoading);

    void setNoDataIconStatus(boolean isEmpty);

}
