/*
 * Reschedule record with old and applied dates; the constants list the known status and user
 * values.
 */
package com.oblarel.net.bean;

public class NetReschedule {
    public static final String STATUS_APPROVED = "approved";
    public static final String STATUS_PENDING = "pending";
    public static final String USER_HUNTER = "hunter";
    public static final String USER_CLIENT = "client";
    public String status;
    public String date_old;
    public String date_applied;
    public String user;
}
