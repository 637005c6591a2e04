/*
 * Holds product hits in data_list, which starts as an empty ArrayList, and a more flag read
 * through isMore(); setData_list(null) makes the getter return null.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单品搜索返回的结果
 */
public class ProductSearchResult {

    private boolean more;
    private List<NetCityHunterProduct> data_list = new ArrayList<>();

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public List<NetCityHunterProduct> getData_list() {
        return data_list;
    }

    public void setData_list(List<NetCityHunterProduct> data_list) {
        this.data_list = data_list;
    }
}
