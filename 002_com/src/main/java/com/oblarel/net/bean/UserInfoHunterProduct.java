/*
 * Holds one product of a hunter's profile: tab labels, status, title page, title, address, price
 * and discounted price as text, like and sold counts, stock, the can_sell flag, plus avatar_l and
 * name. Fields are public with plain accessors and no checks. can_sell can be read through
 * isCan_sell but has no setter, while id, avatar_l, name and date_str have setters only.
 */
package com.oblarel.net.bean;

public class UserInfoHunterProduct {
    public String[] tab_list;
    public String status;
    public String title_page;
    public int like_count;
    /**
     * id is a long while product_id is a separate string; setting one does not touch the other.
     */
    public long id;
    public String avatar_l;
    public String name;
    public String address;
    public String product_id;
    public String title;
    public int sold_count;
    public String date_str;
    /**
     * price and discount_price are strings, so comparing them needs parsing first.
     */
    public String price;
    public String discount_price;
    public long stock;
    public boolean can_sell;

    public String getTitle() {
        return title;
    }

    public int getSold_count() {
        return sold_count;
    }

    public String getAddress() {
        return address;
    }

    public int getLike_count() {
        return like_count;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Hands back the array itself, not a copy, so changes to its elements show up in this object.
     */
    public String[] getTab_list() {
        return tab_list;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getTitle_page() {
        return title_page;
    }

    public long getStock() {
        return stock;
    }

    public String getStatus() {
        return status;
    }

    public boolean isCan_sell() {
        return can_sell;
    }

    public void setTab_list(String[] tab_list) {
        this.tab_list = tab_list;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle_page(String title_page) {
        this.title_page = title_page;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAvatar_l(String avatar_l) {
        this.avatar_l = avatar_l;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSold_count(int sold_count) {
        this.sold_count = sold_count;
    }

    public void setDate_str(String date_str) {
        this.date_str = date_str;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }
}
