/*
 * Pairs an ad's image URL with the HTML page URL it links to.
 */
package com.oblarel.net.bean;

public class NetAd {
    public String htmlUrl;
    public String imageUrl;
}
