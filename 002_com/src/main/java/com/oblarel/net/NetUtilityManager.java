/*
 * Groups app-level server calls not tied to one account feature: version checks, device and
 * push-token registration, sign-up availability checks, splash screens, payment parameters and
 * hunter likes. Each method builds a URL or form fields and passes them to the instance's own
 * HttpCommCenter. Results come back asynchronously through the caller's listener, tagged with the
 * caller's request code. The static setHunterLikedGlobal lets code without a Context send a like
 * through the application instance.
 */
package com.oblarel.net;

import android.content.Context;

import com.oblarel.CrashApplication;
import com.oblarel.net.apache.BasicNameValuePair;
import com.oblarel.net.apache.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class NetUtilityManager {
    /**
     * Set once in the constructor; every request from this instance goes through it.
     */
    private HttpCommCenter httpCommCenter;

    public NetUtilityManager(Context context) {

        httpCommCenter = new HttpCommCenter(context);

    }

    public void checkVersion(String versionName, int requestCode,
                             HttpTask.EventListener listener) {

        // The version name is formatted into the query, e.g. "3.2.1" gives ?version=3.2.1.
        String url = String.format(
                "http://api.travelapp.example/android/check_version/?version=%s",
                versionName);

        httpCommCenter.get(url, listener, requestCode);

    }

    public void addDeviceId(String deviceId, String source, int requestCode,
                            HttpTask.EventListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("source", source));

        httpCommCenter.post("http://api.travelapp.example/android/add_device_id/", params, null, listener,
                requestCode);
    }

    public void getBaiduAccessToken(int requestCode,
                                    HttpTask.EventListener listener) {

        httpCommCenter.get("http://api.travelapp.example/v2/baidu/access_token/", listener, requestCode);
    }

    public void bindDeviceToken(String clientId, String deviceToken, int requestCode,
                                HttpTask.EventListener listener) {

        String url = "http://api.travelapp.example/v2/notifications/device_token/";

        List<NameValuePair> params = new ArrayList<>();
        // The clientId argument is sent under the field name user_id.
        params.add(new BasicNameValuePair("user_id", clientId));
        params.add(new BasicNameValuePair("token", deviceToken));

        httpCommCenter.post(url, params, null, listener, requestCode, true);

    }

    public void unbindDeviceToken(String deviceToken, int requestCode,
                                  HttpTask.EventListener listener) {

        // Unbinding sends only the token, with no user id.
        String url = "http://api.travelapp.example/v2/notifications/device_token/unbind/";

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", deviceToken));

        httpCommCenter.post(url, params, null, listener, requestCode, true);
    }

    /** Whether an e-mail address is free for a new account: 200 when it is, else 400 with a prompt. */
    public void checkEmailAvailable(String email, int requestCode, HttpTask.EventListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", email));
        // The email is a name-value pair passed to getWithParams rather than formatted into the
        // URL by hand.
        httpCommCenter.getWithParams("http://api.travelapp.example/accounts/signup/check_email/", params, listener,
                requestCode);
    }

    /** Whether a user name is free for a new account: 200 when it is, else 400 with a prompt. */
    public void checkUsernameAvailable(String username, int requestCode, HttpTask.EventListener listener) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("username", username));
        httpCommCenter.getWithParams("http://api.travelapp.example/accounts/signup/check_username/", params, listener,
                requestCode);
    }

    public void getSplashScreen(String size, int requestCode,
                                HttpTask.EventListener listener) {

        String url = String.format(
                "http://api.travelapp.example/splash_screen/?size=%s", size);

        httpCommCenter.get(url, listener, requestCode);
    }


    /**
     * When the travellers' list last changed (BeanFactory.parseLastModified), for the explore
     * screen's "new" mark.
     */
    public void requestLastModified(int requestCode, HttpTask.EventListener listener) {
        httpCommCenter.get("http://api.travelapp.example/travelers/last_modified/", listener, requestCode);
    }

    public void getChSplashScreen(int requestCode, HttpTask.EventListener listener) {
        httpCommCenter.get("http://api.travelapp.example/ch_splash_screen/", listener, requestCode);
    }

    public void getWxPayParams(String pid, int requestCode, HttpTask.EventListener listener) {
        // The pid argument is sent as the oid query value.
        String url = String.format("http://api.travelapp" +
                ".example/payment/wxpay/params/?oid=%s", pid);
        httpCommCenter.get(url, listener, requestCode);
    }

    /**
     * Creates a new manager, and with it a new HttpCommCenter, on every call, using the
     * application instance as the Context.
     */
    public static void setHunterLikedGlobal(String hunterId,boolean isLiked){
        NetUtilityManager netUtilityManager=new NetUtilityManager(CrashApplication.getInstance());
        netUtilityManager.setHunterLiked(hunterId,isLiked);
    }

    public void setHunterLiked(String hunterId,boolean isLiked){
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id", hunterId));
        // already liked: remove the like, otherwise create it
        params.add(new BasicNameValuePair("operator", isLiked
                ? "delete" : "create"));
        // The listener's callbacks are empty and the request code is 0, so callers learn nothing
        // of the result.
        httpCommCenter.post("http://api.travelapp.example/hunter/liked/", params, null,
                new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onReturnValues(String result, int statusCode, int requestCode) {

            }

            @Override
            public void onReturnBytes(byte[] result, int statusCode, int requestCode) {

            }
        }, 0);
    }
}
