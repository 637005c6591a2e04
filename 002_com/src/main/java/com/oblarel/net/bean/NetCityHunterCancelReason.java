/*
 * Holds the cancellation reasons offered for an order, with a title, a phone number and the order
 * status.
 */
package com.oblarel.net.bean;

import java.util.ArrayList;
import java.util.List;

public class NetCityHunterCancelReason {
    public List<Reason> reason_list = new ArrayList<>();
    public String title;
    public String tel;
    public NetOrderStatus status;

    public static class Reason {
        public int id;

        public String name;

        /**
         * Not filled from the server; it records whether this reason is ticked.
         */
        public boolean isChecked;
    }
}
