/*
 * A callback that is told which SharePlatform the user picked, or that the user cancelled.
 */
package com.oblarel.socialshare;

public interface OnShareListener {

    /**
     * 点击分享按钮后回调该方法
     */
    void onShareToPlatform(SharePlatform sharePlatform);

    /**
     * 点击空白处选择取消后回调该方法
     */
    void onCancel();
}
