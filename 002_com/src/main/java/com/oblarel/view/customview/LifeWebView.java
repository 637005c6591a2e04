/*
 * A WebView that forwards each scroll position change to a ScrollInterface after the base class
 * has handled it.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LifeWebView extends WebView {
    /**
     * Needs to be set before the content scrolls, because onScrollChanged calls it directly.
     */
    public  ScrollInterface scrollListener;

    public LifeWebView(Context context) {
        super(context);
    }
    public LifeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        scrollListener.onSChanged(l, t, oldl, oldt);
    }
    public  interface  ScrollInterface{
        /**
         * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
         * previous ones.
         */
        public void onSChanged(int l,int t,int oldl,int oldt);
    }

    public  void setOnCustomScroolChangeListener(ScrollInterface listener){
        this.scrollListener = listener;
    }
}
