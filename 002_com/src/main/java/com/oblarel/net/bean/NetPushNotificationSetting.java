/*
 * One on or off flag per push notification kind.
 */
package com.oblarel.net.bean;

public class NetPushNotificationSetting {
    public boolean comment;
    public boolean like;
    public boolean startTrip;
    public boolean addFriend;
    public boolean privateMessage;
    public boolean hotContent;
}
