/*
 * Holds a product summary: id, image, title, active flag, and sold and like counts.
 */
package com.oblarel.net.bean;

public class NetCityHunterHunterProduct {
    public long product_id;
    public String img;
    public String title;
    public boolean is_active;
    public int sold_count;
    public int like_count;
}
