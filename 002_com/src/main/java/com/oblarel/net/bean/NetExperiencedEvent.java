/*
 * One event record with order id, product title, date string, an int type and a product id.
 */
package com.oblarel.net.bean;

public class NetExperiencedEvent{
    public long order_id;
    public String product_title;
    public String date_added;
    public int type;
    public long product_id;
}
