/*
 * A token string with its expiresIn value and its type.
 */
package com.oblarel.net.bean;

public class NetToken {

    public String token;

    public long expiresIn;

    public String type;

}
