package com.oblarel.net.bean;

/**
 * A home page banner: the image and the page it opens.
 */
public class HunterHomeBannerItem {
    public String img_url;
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
