/*
 * Wraps one NetCityHunterCalendarPriceLable under the field name price_label.
 */
package com.oblarel.net.bean;

//取交易类型
public class NetCityhunterSubProduct {
    public NetCityHunterCalendarPriceLable price_label;
}
