/* Stand-in for the Weibo SDK's text object of a share (a share service, not rebuilt). */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
