/*
 * Gives the product id, the minimum and maximum comment length, and the commenting user.
 */
package com.oblarel.net.bean;

public class NetCityHunterCommentUser {
    public long product_id;
    public int comment_char_min;
    public int comment_char_max;
    public CityHunterUser user_info;
}
