/*
 * Two NetCityHunterInfo lists that fastjson binds to the keys tag_list and sorted_list; both start
 * empty.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class NetCityHunterTags {
    @JSONField(name = "tag_list")
    public ArrayList<NetCityHunterInfo> tagList = new ArrayList<>();

    @JSONField(name = "sorted_list")
    public ArrayList<NetCityHunterInfo> sortedList = new ArrayList<>();
}
