package com.oblarel.view;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.oblarel.utility.Utility;

/**
 * The page's dialog confirmed: a web address it names opens, the dialog closes and the page's
 * callback hears true.
 */
class VacationFragment$MyJavascriptInterface$3 implements DialogInterface.OnClickListener {
    final VacationFragment$MyJavascriptInterface bridge;
    final String url;
    final String callbackUrl;

    VacationFragment$MyJavascriptInterface$3(VacationFragment$MyJavascriptInterface bridge, String url, String callbackUrl) {
        this.bridge = bridge;
        this.url = url;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(url)) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null && !"oblarel".equals(scheme)) {
                Utility.openUrl(url, bridge.fragment.g.getApplicationContext());
            }
        }
        dialog.cancel();
        if (!TextUtils.isEmpty(callbackUrl)) {
            bridge.fragment.e.loadUrl(String.format(callbackUrl, true));
        }
    }
}
