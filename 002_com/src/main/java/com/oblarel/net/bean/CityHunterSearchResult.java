/*
 * Holds one page of a product search answer as public fields with getters and no logic. Products
 * come as two lists. product_dict and user_dict group matches per kind; the user side is a
 * FansSearchResult with its own list and more flag.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A product search answer: the products, the recommended ones, the filters (tags, dates, sorts)
 * and the cursor of the next page.
 */
public class CityHunterSearchResult {
    public List<NetCityHunterProduct> product_list;
    public List<NetCityHunterProduct> recommended_product_list;
    public ProductSearchResult product_dict;
    public FansSearchResult user_dict;
    public String publish_date;
    /**
     * Kept as the raw string the answer gives; nothing here parses it.
     */
    public String next_start;
    /**
     * Tag and sort options share NetCityHunterInfo, whose selected flag marks the chosen entry,
     * while dates are plain strings.
     */
    public ArrayList<NetCityHunterInfo> tag_data;
    public ArrayList<String> date_data;
    public ArrayList<NetCityHunterInfo> sort_data;

    public List<NetCityHunterProduct> getProduct_list() {
        return product_list;
    }

    public List<NetCityHunterProduct> getRecommended_product_list() {
        return recommended_product_list;
    }

    public ProductSearchResult getProduct_dict() {
        return product_dict;
    }

    public FansSearchResult getUser_dict() {
        return user_dict;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getNext_start() {
        return next_start;
    }

    public ArrayList<NetCityHunterInfo> getTag_data() {
        return tag_data;
    }

    public ArrayList<String> getDate_data() {
        return date_data;
    }

    public ArrayList<NetCityHunterInfo> getSort_data() {
        return sort_data;
    }
}
