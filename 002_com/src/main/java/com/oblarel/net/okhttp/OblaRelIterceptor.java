/*
 * Rewrites each outgoing OkHttp request to carry the stored user token as Authorization and a
 * fixed User-Agent, and retries once by IP when the host lookup fails. The constructor builds a
 * DnsManager from the system resolver plus a resolver at a fixed address. intercept reads the
 * token from TokenTrayPreferences on every call, so a token change applies to the next request
 * without rebuilding the client. On UnknownHostException with the network up, buildIpHostRequest
 * resolves the host through dnsManager, puts the first IP into the URL and keeps the name in the
 * Host header.
 */
package com.oblarel.net.okhttp;

import android.text.TextUtils;

import com.oblarel.CrashApplication;
import com.oblarel.sharepreferences.TokenTrayPreferences;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OblaRelIterceptor implements Interceptor {

    private String userAgent;
    /**
     * Built once in the constructor and used only by buildIpHostRequest on the retry path.
     */
    private DnsManager dnsManager;

    public OblaRelIterceptor(String userAgent) {
        this.userAgent = userAgent;

        initDnsManager();
    }

    /**
     * 为了避免UnKnownHostException问题，自定义DNS管理器，直接使用 IP 访问
     */
    private void initDnsManager() {
        IResolver fr = AndroidDnsServer.defaultResolver();
        // If creating the fixed address throws, r stays null and the array passed to DnsManager
        // holds null as its second resolver.
        IResolver r = null;
        try {
            r = new Resolver(InetAddress.getByName("114.114.115.115"));
        } catch (UnknownHostException e) {
            Logger.e("initDnsManager failed");
        }
        //初始化整个 dns manager
        dnsManager = new DnsManager(NetworkInfo.normal , new IResolver[]{fr, r});
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        TokenTrayPreferences preferences = new TokenTrayPreferences(CrashApplication.getInstance());
        // Read on every request rather than cached, so a login or logout is seen by the next call;
        // a missing key yields the empty default.
        String token = preferences.getString(TokenTrayPreferences.userTokenKey, "");

        Logger.e("Authorization" + (TextUtils.isEmpty(token) ? " missing" : " present"));

        // A null stored value becomes an empty string, because OkHttp's header() rejects a null
        // value; an empty token still sends an empty Authorization header.
        if (token == null) {
            token = "";
        }

        // header() replaces any Authorization already on the request; User-Agent is removed here
        // and set again just below.
        Request.Builder builder = request.newBuilder()
                .header("Authorization", token)
                .removeHeader("User-Agent")
                .method(request.method(), request.body());

        // If OkHttp rejects userAgent (null or holding illegal characters), the string from
        // Utility.getUserAgentSafe is used instead.
        try {
            builder.header("User-Agent", userAgent);
        } catch (Exception e) {
            builder.header("User-Agent", Utility.getUserAgentSafe(CrashApplication.getInstance()));
        }

        Request newRequest = builder.build();

        Response response;
        // Only UnknownHostException gets the retry; other IOExceptions propagate unchanged. The
        // retry is a single second proceed call, and its own failure propagates. If
        // buildIpHostRequest could not resolve the host, it returns the request unchanged, and the
        // retry repeats the same call.
        try {
            response = chain.proceed(newRequest);
        } catch (UnknownHostException e) {
            //如果没有网络的话，就抛出异常
            if (!Utility.isNetworkConnected(CrashApplication.getInstance())) {
                // Without a connection an IP retry cannot help, so the original exception reaches
                // the caller.
                throw e;
            }
            //为了避免UnKnownHostException，直接使用 IP 访问

            newRequest = buildIpHostRequest(newRequest);
            //使用 IP 重新请求
            response = chain.proceed(newRequest);
        }
        return response;
    }


    /**
     * 通过请求的url查询出对应的域名的IP，将url中的域名换成IP去请求，同时Host设置为域名，
     * 最后重新组装Request
     */
    private Request buildIpHostRequest(Request request) throws IOException {
        //通过请求的 url 查询对应的 IP 地址
        String host = request.url().host();
        // An empty host leaves the request as it is.
        if(TextUtils.isEmpty(host)){
            Logger.e("buildIpHostRequest: parse host failed." + request.url());
            return request;
        }
        //使用七牛云的 dnsManager SDK 查询 IP
        String[] ips = dnsManager.query(host);
        // No IP found: the request is again returned unchanged.
        if(ips == null || ips.length == 0){
            Logger.e("buildIpHostRequest: query ip failed." + host);
            return request;
        }

        String ip = ips[0];//有多个 IP 的话，就取第一个
        String oldUrl = request.url().toString();
        String newUrl = oldUrl.replace(host, ip);

        // A fresh builder copies the method, body, headers and tag, so the rebuilt request matches
        // the original apart from its URL and Host.
        Request.Builder builder = new Request.Builder();
        //使用 ip 地址
        builder.url(newUrl)
                .method(request.method(), request.body())
                .headers(request.headers())
                .tag(request.tag());
        //添加 Host 设置
        builder.removeHeader("Host");
        // Host keeps the domain name, so the server reached by IP still receives the name it is
        // addressed by.
        builder.header("Host", host);

        return builder.build();
    }
}
