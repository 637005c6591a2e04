/*
 * Bridge object that LikedThemesFragment exposes to the page's JavaScript under the name
 * "android". startWebActivity opens a link from the page in WebViewActivity with isLoadJS set, and
 * setProgressDialog posts work to the web view.
 */
package com.oblarel.view;

import android.content.Intent;
import android.webkit.JavascriptInterface;

public class LikedThemesFragment$MyJavascriptInterface {

    final LikedThemesFragment fragment;

    public LikedThemesFragment$MyJavascriptInterface(LikedThemesFragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void startWebActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(fragment.activity, WebViewActivity.class);
        intent.putExtra("isLoadJS", true);
        intent.putExtra("url", url);
        this.fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void setProgressDialog(boolean flag) {
        // Bridge calls arrive on a WebView background thread, so the work is posted to the web
        // view's UI thread.
        this.fragment.webView.post(new ProgressDialogRunnable(this));
    }

    static class ProgressDialogRunnable implements Runnable {

        final LikedThemesFragment$MyJavascriptInterface javascriptInterface;

        ProgressDialogRunnable(LikedThemesFragment$MyJavascriptInterface javascriptInterface) {
            this.javascriptInterface = javascriptInterface;
        }

        @Override
        public void run() {}
    }
}
