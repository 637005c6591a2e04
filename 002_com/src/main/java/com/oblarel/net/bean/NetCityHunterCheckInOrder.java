/*
 * Holds a list of orders for check-in, each with its traveller, product, date and check-in flag.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;

public class NetCityHunterCheckInOrder {
    public ArrayList<CheckInOrder> orders = new ArrayList<>();

    /**
     * One order row. Its fields are bound by their snake_case names and it nests the order status
     * and the user.
     */
    public static class CheckInOrder{
        public long order_id;
        public long product_id;
        public String product_name;
        public int travel_people;
        public String travel_date;
        public String real_name;
        public String mobile_phone;
        public String date_added;
        public boolean is_checkin;
        public long group_order_id;
        public NetOrderStatus status;
        public CityHunterUser user;
    }
}
