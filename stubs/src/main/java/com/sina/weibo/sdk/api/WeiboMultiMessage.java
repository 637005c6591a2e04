/* Stand-in for the Weibo SDK's share message of text, image and one media object (a share service, not rebuilt):
   it writes itself into a Bundle and reads itself back. */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {
    private static final String KEY_TEXT = "_weibo_message_text";
    private static final String KEY_IMAGE = "_weibo_message_image";
    private static final String KEY_MEDIA = "_weibo_message_media";

    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public Bundle toBundle(Bundle bundle) {
        bundle.putSerializable(KEY_TEXT, textObject);
        bundle.putSerializable(KEY_IMAGE, imageObject);
        bundle.putSerializable(KEY_MEDIA, mediaObject);
        return bundle;
    }

    public WeiboMultiMessage toObject(Bundle bundle) {
        textObject = (TextObject) bundle.getSerializable(KEY_TEXT);
        imageObject = (ImageObject) bundle.getSerializable(KEY_IMAGE);
        mediaObject = (BaseMediaObject) bundle.getSerializable(KEY_MEDIA);
        return this;
    }
}
