/*
 * Lists the share targets offered to the user, each pairing a key, a title string resource and an
 * optional Platform class that createPlatform instantiates by reflection. Values set through the
 * setters live on the enum constant itself, so every caller in the process sees them.
 */
package com.oblarel.socialshare;

import android.content.Context;
import android.text.TextUtils;

/**
 * 可用的分享平台
 */
public enum SharePlatform {
    WEIXIN_TIMELINE(0, R.string.btn_share_wechat_timeline, WxTimelinePlatform.class),
    WEIXIN_FRIEND(1, R.string.btn_share_wechat_friend, WeixinPlatform.class),
    SINA_WEIBO(2,R.string.btn_share_webio, WeiboPlatform.class),
    QZONE(3, 0, null),
    CUSTOM(5, 0, null);

    int key;
    int mTitleRes;
    String mTitle;
    Class<? extends Platform> mPlatform;

    SharePlatform(int k,int nameRes, Class<? extends Platform> clazz) {
        key = k;
        mTitleRes = nameRes;
        mPlatform = clazz;
    }

    public int getKey() {
        return key;
    }
    public void setNameRes(int mTitleRes) {
        this.mTitleRes = mTitleRes;
    }

    public void setName(String name) {
        this.mTitle = name;
    }

    /**
     * A name from setName wins; otherwise the resource is resolved once and cached in mTitle. A
     * null context returns an empty string and caches nothing.
     */
    public String getTitle(Context context) {
        if (TextUtils.isEmpty(mTitle)) {

            if (context ==null) {
                return "";
            }
            mTitle = context.getString(mTitleRes);
        }

        return mTitle;
    }

    /**
     * Returns null when no class is bound (QZONE and CUSTOM) or when the no-argument constructor
     * cannot be invoked; a new instance is made on each call.
     */
    public Platform createPlatform(){
            if (mPlatform == null) {
                return null;
            }
            try {
                return mPlatform.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


        return null;

    }


}
