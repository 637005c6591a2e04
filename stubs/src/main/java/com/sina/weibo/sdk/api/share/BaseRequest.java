/* Stand-in for the Weibo SDK's base of the requests an app sends to Weibo (a share service, not rebuilt). */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {
    private static final String KEY_TRANSACTION = "_weibo_transaction";

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
    }
}
