/*
 * Payment request fields, all strings, including timeStamp and sign.
 */
package com.oblarel.net.bean;

public class NetWxPayInfo {
    public String partnerId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String prepayId;
    public String sign;
}
