/*
 * Three flags about a phone number's login, binding and order state.
 */
package com.oblarel.net.bean;

public class PhoneState {
    public boolean only_login_by_mobile;
    public boolean has_bind_user;
    public boolean has_order;
}
