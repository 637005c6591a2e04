/*
 * Carries three lists parsed from JSON: per-date order counts, product entries and order details.
 * The object can cross an Android Parcel. The date list travels as typed Parcelables. The product
 * and order lists travel as fastjson strings and are parsed back on read. The Parcel constructor
 * must read in the same order as writeToParcel writes: date list, product JSON, order JSON.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 达人产品 order
 */
public class NetCityhunterOrderCalendar implements Parcelable {

    /**
     * Only OrderCalendar implements Parcelable here, which is why this list alone goes through
     * writeTypedList.
     */
    public ArrayList<OrderCalendar> date_order_count_list = new ArrayList<>();
    public List<Products> product_list = new ArrayList<>();
    public List<OrderInfo> order_info_list = new ArrayList<>();

    public NetCityhunterOrderCalendar() {
    }

    public ArrayList<OrderCalendar> getDate_order_count_list() {
        return date_order_count_list;
    }

    public void setDate_order_count_list(ArrayList<OrderCalendar> date_order_count_list) {
        this.date_order_count_list = date_order_count_list;
    }

    /**
     * The read order mirrors writeToParcel exactly; swapping two reads would feed product JSON to
     * the OrderInfo parser.
     */
    protected NetCityhunterOrderCalendar(Parcel in) {
        date_order_count_list = in.createTypedArrayList(OrderCalendar.CREATOR);
        // The two plain lists cross the parcel as their JSON text.
        product_list = JSON.parseArray(in.readString(), Products.class);
        order_info_list = JSON.parseArray(in.readString(), OrderInfo.class);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 length, so createTypedArrayList gives null back rather
        // than an empty list.
        dest.writeTypedList(date_order_count_list);
        // Products and OrderInfo do not implement Parcelable, so serializing them to JSON text is
        // what lets them cross the parcel at all.
        dest.writeString(JSON.toJSONString(product_list));
        dest.writeString(JSON.toJSONString(order_info_list));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild the object and arrays of it from a Parcel.
     */
    public static final Creator<NetCityhunterOrderCalendar> CREATOR = new Creator<NetCityhunterOrderCalendar>() {
        @Override
        public NetCityhunterOrderCalendar createFromParcel(Parcel in) {
            return new NetCityhunterOrderCalendar(in);
        }

        @Override
        public NetCityhunterOrderCalendar[] newArray(int size) {
            return new NetCityhunterOrderCalendar[size];
        }
    };

    /**
     * One calendar cell: an order count for a travel date, plus the derived mCalendarDay. Only
     * count and mCalendarDay cross a parcel. travel_date, travel_people, isHeader and isFirstItem
     * come back at their defaults: null, 0 and false.
     */
    public static class OrderCalendar implements Parcelable {
        /**
         * count : 0
         * travel_date : 20170227
         */

        public int count;
        /**
         * The format makes fastjson read an eight-digit string as four year digits, then two month
         * digits, then two day digits.
         */
        @JSONField(format = "yyyyMMdd")
        public Date travel_date;//yyyyMMdd
        public int travel_people;
        /**
         * Derived from travel_date by setTravel_date; assigning travel_date directly leaves this
         * stale.
         */
        public CalendarDay mCalendarDay;

        public boolean isHeader;
        public boolean isFirstItem;

        public OrderCalendar() {
        }

        public Date getTravel_date() {
            return travel_date;
        }

        /**
         * Setting the date through this setter also rebuilds mCalendarDay from it, which keeps the
         * two fields in step.
         */
        public void setTravel_date(Date travel_date) {
            this.travel_date = travel_date;
            mCalendarDay = CalendarDay.from(travel_date);
        }


        /**
         * Reads count first and then the calendar day, matching the order writeToParcel writes
         * them.
         */
        public OrderCalendar(Parcel in) {
            count = in.readInt();
            // OrderCalendar's class loader is passed so the Parcelable class of mCalendarDay can
            // be found; a null written value reads back as null.
            mCalendarDay = in.readParcelable(OrderCalendar.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(count);
            dest.writeParcelable(mCalendarDay, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<OrderCalendar> CREATOR = new Creator<OrderCalendar>() {
            @Override
            public OrderCalendar createFromParcel(Parcel in) {
                return new OrderCalendar(in);

            }

            @Override
            public OrderCalendar[] newArray(int size) {
                return new OrderCalendar[size];
            }
        };
    }

    /**
     * A plain product entry; it crosses a parcel only inside the JSON string written by the outer
     * class.
     */
    public static class Products {
        /**
         * id : 0
         * title : 全部
         */

        public String title;
        public long id;
        public boolean is_hunter_confirm;
    }

    /**
     * A plain order-detail entry; like Products, it is parceled only as JSON text.
     */
    public static class OrderInfo {
        public NetOrderStatus status;
        public long group_order_id;
        public String product_name;
        public long order_id;
        public CityHunterUser user;
        public NetReschedule rescheduleDev;
        public String date_added;
        public long product_id;
        public String travel_date;
        public int travel_people;
        public String real_name;
        public String mobile_phone;
    }
}
