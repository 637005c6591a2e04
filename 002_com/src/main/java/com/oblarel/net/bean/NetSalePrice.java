package com.oblarel.net.bean;

public class NetSalePrice {
    public String url;
    public int marketPrice;
    public int minPrice;
    public String coverUrl;
    public String departPlace;
    public String iconType;
    public String title;
    public int coverMask;
    public String categoryTitle;
    public String subTitle;
}
