/*
 * A WebView that lets page script report whether the page is moving. The inner class records the
 * flag and forwards it to a listener set through setOnMovingListener.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.oblarel.utility.Logger;

public class ExtendedWebView extends android.webkit.WebView{

    private IPageMovingListener movingListener;
    public boolean pageMoving;

    public ExtendedWebView(Context context) {
        super(context);
    }

    public void setOnMovingListener(IPageMovingListener movingListener) {
        this.movingListener = movingListener;
    }

    public interface IPageMovingListener{
        void onPageMovingChange(boolean pageMoving);
    }

    /**
     * setPageMoving is callable from page script once an instance is registered on a WebView; it
     * then runs on the WebView's JavaScript bridge thread, not the UI thread.
     */
    public class MyJavascriptInterface {
        @JavascriptInterface
        public void setPageMoving(boolean isMoving) {
            Logger.debug("debug","setPageMoving = "+isMoving);
            // The flag is stored even when no listener is set.
            pageMoving = isMoving;
            if (movingListener != null){
                Logger.debug("debug","setPageMoving seton = "+isMoving);
                movingListener.onPageMovingChange(isMoving);
            }
        }
    }
}
