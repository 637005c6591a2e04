package com.oblarel.view;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LikedThemesFragment$1 extends WebViewClient {

    final LikedThemesFragment fragment;

    LikedThemesFragment$1(LikedThemesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.loadingView.stopAnimation();
        fragment.loadingView.setVisibility(View.GONE);
    }
}
