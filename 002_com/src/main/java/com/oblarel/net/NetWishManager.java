/*
 * Wraps the wish-list HTTP calls: each method builds an endpoint path, and for POSTs a list of
 * form name/value pairs, then hands the request to one shared HttpCommCenter built from the given
 * Context. Callers pass an HttpTask.EventListener and a taskId, and the listener's callbacks
 * receive that taskId, so one listener can tell several requests apart. The methods return nothing
 * and keep no state between calls apart from the shared center.
 */
package com.oblarel.net;

import android.content.Context;

import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class NetWishManager {

    /**
     * Created once in the constructor and reused by every request method.
     */
    private HttpCommCenter httpCommCenter;
    private Context context;

    public NetWishManager(Context context) {
        this.context = context;
        httpCommCenter = new HttpCommCenter(context);
    }

    public void getWishList(int taskId, HttpTask.EventListener eventListener) {
        httpCommCenter.get("http://api.oblarel.com/hunter/products/wish_list/", eventListener, taskId);
    }

    public void getProductCover(long productId, int taskId, HttpTask.EventListener eventListener) {
        // The id is formatted into the path, so productId 42 gives a path ending in
        // product/42/cover/.
        httpCommCenter.get(String.format("http://api.oblarel.com/hunter/product/%s/cover/", String.valueOf(productId)), eventListener, taskId);
    }

    public void addWish(String wishName, int taskId, HttpTask.EventListener eventListener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("title",wishName));
        // Posts to the same path that getWishList reads, sending the name as the single form field
        // "title".
        httpCommCenter.post("http://api.oblarel.com/hunter/products/wish_list/", params, null, eventListener, taskId);
    }

    public void addProductToWish(long productId, long wishId, int taskId, HttpTask.EventListener eventListener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product_id", String.valueOf(productId)));
        // The fixed "option" value "add" is sent with product_id, while the wish id goes into the
        // path rather than the body.
        params.add(new BasicNameValuePair("option", "add"));
        httpCommCenter.post(String.format("http://api.oblarel.com/hunter/products/wish/%s/products/", String.valueOf(wishId)), params, null, eventListener, taskId);
    }

    /**
     * Unlike the other methods, this one takes no listener or task id: it supplies its own
     * listener with empty callbacks and the fixed task id 1011, so the caller gets no callback at
     * all.
     */
    public void deleteProductFromWish(long productId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("product_id", String.valueOf(productId)));

        // The response is ignored
        httpCommCenter.post("http://api.oblarel.com/hunter/products/wish/product/delete/", params, null, new HttpTask.EventListener() {
            @Override
            public void onStart(int taskId) {

            }

            @Override
            public void onReturnValues(String result, int taskId, int statusCode) {

            }

            @Override
            public void onReturnBytes(byte[] result, int taskId, int statusCode) {

            }
        }, 1011);
    }

    public void deleteWish(long wishId, int taskId, HttpTask.EventListener eventListener) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // An empty parameter list is posted, so the wish id in the path is the only input.
        httpCommCenter.post(String.format("http://api.oblarel.com/hunter/products/wish/%s/delete/", String.valueOf(wishId)), params, null, eventListener, taskId);
    }

}
