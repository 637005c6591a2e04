/*
 * Describes one city-hunter order: status, settlement status, title, people, cover, order details,
 * editability flags and a refusal message, plus int constants for the order status codes. It is
 * filled from JSON by field name and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor cover only some fields, in a fixed order.
 * certificate_info, hunter_info, rescheduleDev and no_show are not parceled, so after a round trip
 * the list is empty (its initializer still runs) and the other three are null. The nested
 * OrderInfo and RefuseMessage each parcel themselves.
 */
package com.oblarel.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NetCityHunterOrderInfo implements Parcelable {
    /**
     * The constants run from 0 to 12 in order; the next values used are 16, 20 and 30 to 33. Their
     * meanings are given in the trailing comments.
     */
    public static final int AUTO_INVALID = 0;                           // 系统取消
    public static final int DEFAULT = 1; //未审核
    public static final int CALLBACK = 2; //按天付款待定金
    public static final int PAID = 3; //已付定金
    public static final int CONFIRMED = 4; //已确定(以具体规划聊)
    public static final int CONFIRMED_AND_PAID = 5;
    public static final int CANCELLED = 6; //已取消
    public static final int REFUNDED = 7; //已退款
    public static final int AUTO_CANCELLED = 8; //自动取消
    public static final int CONFIRM = 9; //未付款待确认
    public static final int PAID_AND_HUNTER_CONFIRMED = 10; // 已付款，且hunter已确认
    public static final int PAID_AND_HUNTER_REFUSED = 11; //已付款，且hunter已拒绝
    public static final int CLIENT_CANCLED = 12;                        // 用户取消

    /**
     * Sits outside the 0 to 12 run, so code that range-checks status values must allow for it.
     */
    public static final int PAID_AND_HUNTER_REFUSED_USE_COUPON_OR_POINT = 16; // 已付款，且hunter已拒绝,使用了积分或优惠券，修改支付放式


    /**
     * 30 to 33 cover the review stages: 30 means neither side has reviewed, 31 and 32 mean one
     * side has, and 33 means both have.
     */
    public static final int ORDER_WAITING_COMMENT = 30;              // 等待双方评价(正常)
    public static final int ORDER_USER_COMMENTED = 31;               // 仅行者已经评价
    public static final int ORDER_HUNTER_COMMENTED = 32;             // 仅领队已经评价
    public static final int EVALUATE_SUCCESS = 33;                     // 双方已经评价

    /**
     * Declared after the review codes, but its value, 20, falls between 16 and 30.
     */
    public static final int ORDER_UN_EXPERIENCED = 20;               // 体验前取消的订单


    /**
     * Placed ahead of the fields, but Android still finds it by name to unparcel the object.
     */
    public static final Parcelable.Creator<NetCityHunterOrderInfo> CREATOR = new Parcelable.Creator<NetCityHunterOrderInfo>() {
        @Override
        public NetCityHunterOrderInfo createFromParcel(Parcel source) {
            return new NetCityHunterOrderInfo(source);
        }

        @Override
        public NetCityHunterOrderInfo[] newArray(int size) {
            return new NetCityHunterOrderInfo[size];
        }
    };
    /**
     * Starts as an empty list. The Parcel constructor does not read it, so it is still empty after
     * unparceling.
     */
    public ArrayList<NetCityHunterCertificate> certificate_info = new ArrayList<>();
    public NetOrderStatus status;
    public NetOrderStatus settlement_status;
    public String title;
    public CityHunterUser hunter_info;
    public CityHunterUser contact_info;
    public String cover_url;
    public OrderInfo order_info;
    /**
     * Both booleans are parceled as one byte each: 1 for true, 0 for false.
     */
    public boolean show_contact_info;  //true: 显示  false: 不显示
    public NetEditTravelDate edit_travel_date;
    public boolean travel_date_editable;  //true: 可修改 false: 不可修改

    public RefuseMessage refuse_message;
    public NetReschedule rescheduleDev;
    public NetNoShowMsg no_show;

    public NetCityHunterOrderInfo() {}

    /**
     * The read order must match writeToParcel one for one: status, settlement_status, title,
     * contact_info, cover_url, order_info, the show byte, edit_travel_date, the editable byte and
     * refuse_message.
     */
    protected NetCityHunterOrderInfo(Parcel in) {
        this.status = in.readParcelable(NetOrderStatus.class.getClassLoader());
        this.settlement_status = in.readParcelable(NetOrderStatus.class.getClassLoader());
        this.title = in.readString();
        this.contact_info = in.readParcelable(CityHunterUser.class.getClassLoader());
        this.cover_url = in.readString();
        this.order_info = in.readParcelable(OrderInfo.class.getClassLoader());
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        this.show_contact_info = in.readByte() != 0;
        this.edit_travel_date = in.readParcelable(NetEditTravelDate.class.getClassLoader());
        this.travel_date_editable = in.readByte() != 0;
        this.refuse_message = in.readParcelable(RefuseMessage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.settlement_status, flags);
        dest.writeString(this.title);
        dest.writeParcelable(this.contact_info, flags);
        dest.writeString(this.cover_url);
        dest.writeParcelable(this.order_info, flags);
        dest.writeByte(show_contact_info ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.edit_travel_date, flags);
        dest.writeByte(travel_date_editable ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.refuse_message, flags);
    }

    /**
     * Holds an order's pricing and travel details. Only the first seven fields are parceled; the
     * discount fields are left out.
     */
    public static class OrderInfo implements Parcelable {
        public String price_type;
        public String travel_date;
        public int travel_people;
        public double total_price;
        public String product_type;
        public long product_id;
        public int join_person;

        /**
         * discount, discount_count and discount_price are not parceled, so an OrderInfo rebuilt
         * from a parcel has them at 0.
         */
        public int discount;
        public int discount_count;
        public double discount_price;

        public OrderInfo() {
        }

        /**
         * Reads the seven parceled fields back in the order writeToParcel writes them.
         */
        protected OrderInfo(Parcel in) {
            this.price_type = in.readString();
            this.travel_date = in.readString();
            this.travel_people = in.readInt();
            this.total_price = in.readDouble();
            this.product_type = in.readString();
            this.product_id = in.readLong();
            this.join_person = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.price_type);
            dest.writeString(this.travel_date);
            dest.writeInt(this.travel_people);
            dest.writeDouble(this.total_price);
            dest.writeString(this.product_type);
            dest.writeLong(this.product_id);
            dest.writeInt(this.join_person);
        }

        public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
            @Override
            public OrderInfo createFromParcel(Parcel in) {
                return new OrderInfo(in);
            }

            @Override
            public OrderInfo[] newArray(int size) {
                return new OrderInfo[size];
            }
        };
    }

    /**
     * Holds the refusal reason's name and content. Unlike its siblings, it keeps its fields
     * private behind getters and setters.
     */
    public static class RefuseMessage implements Parcelable {
        private String reason_content;
        private String reason_name;

        public RefuseMessage() {
        }

        public String getReason_content() {
            return reason_content;
        }

        public void setReason_content(String reason_content) {
            this.reason_content = reason_content;
        }

        public String getReason_name() {
            return reason_name;
        }

        public void setReason_name(String reason_name) {
            this.reason_name = reason_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.reason_content);
            dest.writeString(this.reason_name);
        }

        /**
         * Reads reason_content and then reason_name, the same order writeToParcel uses.
         */
        protected RefuseMessage(Parcel in) {
            this.reason_content = in.readString();
            this.reason_name = in.readString();
        }

        public static final Parcelable.Creator<RefuseMessage> CREATOR = new Parcelable.Creator<RefuseMessage>() {
            @Override
            public RefuseMessage createFromParcel(Parcel source) {
                return new RefuseMessage(source);
            }

            @Override
            public RefuseMessage[] newArray(int size) {
                return new RefuseMessage[size];
            }
        };
    }
}
