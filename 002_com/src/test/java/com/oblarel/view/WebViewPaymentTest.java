/*
 * Opens the web view screen with the product intent for product 103 and checks the address it
 * loads. It then calls the page's "android" bridge directly, as the page's script would, to pay
 * with Alipay. Finally it waits until the screen reports the result back into the page. A new
 * HunterSession is made before each test and stopped after it.
 */
package com.oblarel.view;

import android.webkit.WebView;

import com.oblarel.R;
import com.oblarel.cityhunter.HunterSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static com.oblarel.cityhunter.HunterSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A product's web page, and paying from it: Alipay answers unpaid, so the page hears that the
 * payment failed.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewPaymentTest {
    private HunterSession session;

    @Before
    public void setUp() throws Exception {
        session = new HunterSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void aProductPageOpensAndAnAlipayPaymentFromItIsRefusedAsUnpaid() throws Exception {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.buildProductIntent(session.app, 103, "home")).setup().get();
        final ShadowWebView page = shadowOf((WebView) screen.findViewById(R.id.webView));
        // Both the product id 103 and the "home" source given to buildProductIntent show up in the
        // loaded address: the id in the path, the source as the bts query value.
        assertEquals("http://web.travel.example/hunter/product/103/?bts=home", page.getLastLoadedUrl());

        // The page's script pays through the "android" bridge.
        WebViewFragment.MyJavascriptInterface bridge = (WebViewFragment.MyJavascriptInterface) page.getJavascriptInterface("android");
        bridge.aliPay("京味小吃一日游", "2人", "336.00", "T6006", "http://api.oblarel.example/payment/alipay/notify/", "sign");
        // The payment answer comes asynchronously and is handed to the page by loading a
        // javascript: address. Polling the last loaded address catches any callback, and the next
        // line then checks its exact arguments.
        waitUntil(() -> page.getLastLoadedUrl().startsWith("javascript:btAppSchema.paymentResponseCallback"));
        // The second argument, false, is what the page is told for an order that is not paid.
        assertEquals("javascript:btAppSchema.paymentResponseCallback('alipay', false)", page.getLastLoadedUrl());
    }
}
