/*
 * Describes why an order was refused: the order id plus a nested RefuseReason that holds a default
 * message, a hint and the list of selectable reasons. fastjson fills the outer fields from
 * "order_id" and "refuse_reason", and the nested objects from their own keys.
 */
package com.oblarel.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class HunterRejectReason {
    @JSONField(name = "order_id")
    private String orderId;

    @JSONField(name = "refuse_reason")
    private RefuseReason refuseReason;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public RefuseReason getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(RefuseReason refuseReason) {
        this.refuseReason = refuseReason;
    }

    /**
     * Groups the refusal texts together with the list of selectable reasons.
     */
    public static class RefuseReason {

        @JSONField(name = "default_message")
        private String defaultMessage;

        @JSONField(name = "hint_message")
        private String hintMessage;

        /**
         * Has no initializer, so it stays null when the JSON has no "reason_list". Check for null
         * before iterating it.
         */
        @JSONField(name = "reason_list")
        private ArrayList<Reason> list;

        public String getDefaultMessage() {
            return defaultMessage;
        }

        public void setDefaultMessage(String defaultMessage) {
            this.defaultMessage = defaultMessage;
        }

        public String getHintMessage() {
            return hintMessage;
        }

        public void setHintMessage(String hintMessage) {
            this.hintMessage = hintMessage;
        }

        public ArrayList<Reason> getList() {
            return list;
        }

        public void setList(ArrayList<Reason> list) {
            this.list = list;
        }

        /**
         * A single selectable reason. Its fields have no annotations, so fastjson matches the JSON
         * keys "message", "id" and "name" by property name.
         */
        public static class Reason {
            private String message;
            private int id;
            private String name;

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
