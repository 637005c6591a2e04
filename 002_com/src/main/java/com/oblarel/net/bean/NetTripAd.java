/*
 * An ad entry holding a photo link and a page link.
 */
package com.oblarel.net.bean;

public class NetTripAd {

    public String photoUrl;

    public String htmlUrl;

}
