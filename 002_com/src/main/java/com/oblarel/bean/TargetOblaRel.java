/*
 * Holds a linked target item: title, URL, cover, departure place, icon type, prices, title prefix,
 * type and id. It is built either empty or from a JSON object text through the String constructor.
 */
package com.oblarel.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetOblaRel implements Serializable {

    private String title;
    private String url;
    private String departPlace;
    private String iconType;
    private String cover;
    private String marketPrice;
    private String minPrice;
    private String titlePreFix;
    private int type;
    private long id;

    public TargetOblaRel() {

    }

    /**
     * Null or empty content leaves every field at its default. Text that is not a JSON object
     * makes new JSONObject throw; the error is printed and again no field is set.
     */
    public TargetOblaRel(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);

                // Absent keys give an empty string from optString and 0 from optInt and optLong,
                // never null. For example {"title":"A","type":3} gives title A, an empty url, type
                // 3 and id 0.
                title = jsonObject.optString("title");
                url = jsonObject.optString("url");
                departPlace = jsonObject.optString("depart_place");
                iconType = jsonObject.optString("icon_type");
                cover = jsonObject.optString("cover");
                marketPrice = jsonObject.optString("market_price");
                minPrice = jsonObject.optString("min_price");
                titlePreFix = jsonObject.optString("title_prefix");
                type = jsonObject.optInt("type");
                id = jsonObject.optLong("id");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDepartPlace(String departPlace) {
        this.departPlace = departPlace;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Stores into titlePreFix, the field filled from the title_prefix key.
     */
    public void setTitlePreFix(String titlePrixfix) {
        this.titlePreFix = titlePrixfix;
    }

}
