package com.oblarel.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblarel.view.base.BaseActivity;

/**
 * Links an SNS account through the service's sign-in page when its app can't sign in: "type" 0
 * Weibo, 1 Tencent Weibo, 2 QQ. The page ends at the login callback, which means linked
 * (RESULT_OK); leaving it with back cancels.
 */
public class SNSBindActivity extends BaseActivity {

    private static final String[] SERVICES = {"sina", "tencent", "qq"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("/login/callback/")) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                return false;
            }
        });
        int type = getIntent().getIntExtra("type", 0);
        webView.loadUrl(String.format("http://api.travelapp.example/accounts/oauth2_%s/login/",
                SERVICES[type >= 0 && type < SERVICES.length ? type : 0]));
    }
}
