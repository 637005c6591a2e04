/*
 * Shows one of a user's bookmark pages in a WebView. newInstance picks the page address from the
 * type, 1 topics, 2 routes or 3 products, and stores it with the user id in the arguments, which
 * onCreate reads back, so a recreated fragment opens the same page. onCreateView configures the
 * web view, registers the JavaScript bridge under "android" and loads the address.
 * HideLoadingWebViewClient hides the loading animation when a page finishes.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseFragment;
import com.oblarel.view.customview.LoadAnimationView;

public class LikedThemesFragment extends BaseFragment {
    Activity activity;
    LoadAnimationView loadingView;
    WebView webView;
    private String url;
    private long userId;
    private boolean created;

    public LikedThemesFragment() {
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        activity = getActivity();
        Bundle arguments = getArguments();
        // In the code shown, only newInstance sets the arguments; without them url stays null and
        // no page is loaded.
        if (arguments != null) {
            url = arguments.getString("url");
            userId = arguments.getLong("userId");
        }
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_liked_theme, container, false);
        initViews(view);
        // The bridge is registered before loadUrl, so the page's scripts can reach the "android"
        // object from the first load.
        addJavascriptInterface();
        // An unknown type leaves url null, so the view is shown with no page in it.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return view;
    }

    private void initViews(View view) {
        loadingView = (LoadAnimationView) view.findViewById(R.id.mLoadingView);
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The app cache sits in a private app directory and is capped at 8 MB, i.e. 8 * 1024 *
        // 1024 bytes.
        String dbPath = getActivity().getDir("webCaCheDatabase", Context.MODE_PRIVATE).getPath();
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(dbPath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);

        // Adds an app tag with the version name to the default user agent, so requests from this
        // view carry the app version.
        StringBuffer sb = new StringBuffer();
        sb.append(settings.getUserAgentString());
        sb.append(" @SampleApp/android/" + Utility.getVersionName(activity) + "/zh");
        settings.setUserAgentString(sb.toString());

        webView.setBackgroundColor(Color.argb(255, 251, 247, 237));
        webView.setInitialScale(1);
        webView.setWebViewClient(new HideLoadingWebViewClient(this));
    }

    private void addJavascriptInterface() {
        LikedThemesFragment$MyJavascriptInterface mji = new LikedThemesFragment$MyJavascriptInterface(this);
        webView.addJavascriptInterface(mji, "android");
    }

    /**
     * Builds the address from userId by type, and any other type leaves url null. The url also
     * goes into the arguments bundle, because fields set here are lost when the fragment is
     * recreated.
     */
    public static LikedThemesFragment newInstance(long userId, int type) {
        LikedThemesFragment fragment = new LikedThemesFragment();
        fragment.userId = userId;
        if (type == 2) {
            fragment.url = String.format("http://web.example/u/%s/bookmarks/routes/", userId);
        } else if (type == 1) {
            fragment.url = String.format("http://web.example/u/%s/bookmarks/topics/", userId);
        } else if (type == 3) {
            fragment.url = String.format("http://web.example/u/%s/bookmarks/products/", userId);
        }
        Bundle bundle = new Bundle();
        bundle.putLong("userId", userId);
        bundle.putString("url", fragment.url);
        fragment.setArguments(bundle);
        return fragment;
    }

    static class HideLoadingWebViewClient extends WebViewClient {

        final LikedThemesFragment fragment;

        HideLoadingWebViewClient(LikedThemesFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            fragment.loadingView.stopAnimation();
            fragment.loadingView.setVisibility(View.GONE);
        }
    }
}
