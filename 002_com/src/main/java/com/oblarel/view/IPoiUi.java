/*
 * View side of a point-of-interest picker. It shows or hides a search page with history words and
 * a custom scene, switches between the normal and custom POI lists, and shows loading and empty
 * states. It also takes search result data and turns loading more on or off. The controller reads
 * the typed keyword through getSearchKeyword, so the view owns the input field's state.
 */
package com.oblarel.view;

import com.oblarel.net.bean.NetPois;
import com.oblarel.sharepreferences.SceneStore;

import java.util.List;

public interface IPoiUi {

    /**
     * 显示搜索界面
     */
    void showSearchPage();

    /**
     * 回显搜索的结果
     */
    void showSelectedList(PoiSelectList data, String query);

    /**
     * 显示普通Poi列表
     */
    void showNormalPoiLayout(boolean pullLoadEnable);

    /**
     * 显示自定义Poi列表
     */
    void showCustomPoiLayout(boolean pullLoadEnable);

    /**
     * 隐藏搜索界面
     */
    void hideSearchPage();

    /**
     * 清除输入框文字
     */
    void clearSearchInput();

    /**
     * 获取输入框中的关键字
     */
    String getSearchKeyword();

    /**
     * 显示搜索历史
     */
    void showSearchHistory();

    /**
     * 隐藏搜索历史
     */
    void hideSearchHistory();

    /**
     * 显示加载条
     */
    void showPoiLoading();

    /**
     * 隐藏加载条
     */
    void hidePoiLoading();

    /**
     * 显示空列表数据
     */
    void showEmptyPoiResult();

    /**
     * 隐藏空列表数据
     */
    void hideEmptyPoiResult();

    /**
     * 重置列表
     */
    void resetPoiList();

    /**
     * 设置历史搜索词
     */
    void setCustomHistoryWords(List<SceneStore> data);

    /**
     * 设置自定义场景
     */
    void setCustomScene(String query);

    /**
     * 设置poi搜索数据
     */
    void setPoiSearchData(NetPois data);

    /**
     * 设置是否可以加载更多
     */
    void setPullLoadEnable(boolean canLoadMore);

}
