package com.oblarel.net.bean;

import java.io.Serializable;

/**
 * The answer to a submitted evaluation: the order's new status and its product.
 */
public class EvaluateStatus {
    public HunterProduct product;
    public Status status;

    public HunterProduct getProduct() {
        return product;
    }

    public Status getStatus() {
        return status;
    }

    public static class Status implements Serializable {
        public int code;
        public String desc;

        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }
    }
}
