/* Stand-in for the Weibo SDK's video object of a share (a share service, not rebuilt). */
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String defaultText;
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
