/*
 * User actions of the point-of-interest picker: choosing a result, managing history, searching,
 * cancelling, paging, retrying, going back, and map moves that start a new search around the
 * visible area.
 */
package com.oblarel.view;

import com.oblarel.bean.PoiBean;
import com.oblarel.net.bean.NetPoi;

public interface IPoiUiController {

    /**
     * poi选择结果列表点击
     */
    void onPoiSelected(PoiBean poiBean, int position);

    /**
     * 清除搜索记录
     */
    void onClearHistory();

    /**
     * 加载更多搜索数据
     */
    void onLoadMore();

    /**
     * 重新加载搜索数据
     */
    void onRetrySearch();

    /**
     * 搜索点击
     */
    void onSearchClick(String searchKey);

    /**
     * 搜索取消点击
     */
    void onCancelSearch();

    /**
     * 返回键回调
     */
    void onBackPressed2();

    /**
     * 地图移动时处理poi搜索
     */
    void onMapMoved();

    /**
     * 处理poi选择结果中的自定义地点
     */
    void onCheckSearchPoi(NetPoi uploadPoi);

}
