/* Stand-in for the Weibo SDK's request to share a multi-object message (a share service, not rebuilt). */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        if (multiMessage != null) {
            multiMessage.toBundle(bundle);
        }
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        multiMessage = new WeiboMultiMessage().toObject(bundle);
    }
}
