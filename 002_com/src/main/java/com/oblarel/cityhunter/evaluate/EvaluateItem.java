/*
 * Plain holder for one evaluation entry: a reverse string, an identity, an int type and an untyped
 * data object, each with a getter and setter; nothing here checks or links these values.
 */
package com.oblarel.cityhunter.evaluate;

public class EvaluateItem {
    private String reverse;

    public String getReverse() {
        return reverse;
    }

    public void setReverse(String reverse) {
        this.reverse = reverse;
    }

    private String identity;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
