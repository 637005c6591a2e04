/*
 * Binds city_name and show_new_style from JSON to a private name and flag, which other code
 * reaches through the getters and setters. A toString prints both values.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NetCityName {
    @JSONField(name = "city_name")
    private String cityName;
    @JSONField(name = "show_new_style")
    private boolean showNewStyle;

    public String getCityName() {
        return cityName;
    }

    public boolean isShowNewStyle() {
        return showNewStyle;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setShowNewStyle(boolean showNewStyle) {
        this.showNewStyle = showNewStyle;
    }

    @Override
    public String toString() {
        // With cityName "Lyon" and the flag set, this prints NetCityName{cityName='Lyon',
        // showNewStyle=true}. A null name prints as 'null' inside the quotes.
        return "NetCityName{" +
                "cityName='" + cityName + '\'' +
                ", showNewStyle=" + showNewStyle +
                '}';
    }
}
