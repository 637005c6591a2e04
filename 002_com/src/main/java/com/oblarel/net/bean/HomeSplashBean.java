package com.oblarel.net.bean;

/**
 * The splash shown over the home tabs: its photo, the page it opens, the ISO dates it shows
 * between and the tabs it shows on.
 */
public class HomeSplashBean {
    public String photo;
    public String url;
    public String start;
    public String end;
    public boolean showInHomeTab;
    public boolean showInCHTab;

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public boolean isShowInHomeTab() {
        return showInHomeTab;
    }

    public boolean isShowInCHTab() {
        return showInCHTab;
    }
}
