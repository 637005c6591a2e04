package com.oblarel.view;

import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * The page's dialog turned down: the dialog closes and the page's callback hears false.
 */
class VacationFragment$MyJavascriptInterface$2 implements DialogInterface.OnClickListener {
    final VacationFragment$MyJavascriptInterface bridge;
    final String callbackUrl;

    VacationFragment$MyJavascriptInterface$2(VacationFragment$MyJavascriptInterface bridge, String callbackUrl) {
        this.bridge = bridge;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (!TextUtils.isEmpty(callbackUrl)) {
            bridge.fragment.e.loadUrl(String.format(callbackUrl, false));
        }
    }
}
