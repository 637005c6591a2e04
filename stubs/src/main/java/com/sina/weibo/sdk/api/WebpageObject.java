/* Stand-in for the Weibo SDK's web page object of a share (a share service, not rebuilt). */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
