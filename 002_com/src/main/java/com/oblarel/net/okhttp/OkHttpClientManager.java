package com.oblarel.net.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.net.HttpTask;
import com.oblarel.utility.Utility;
import com.oblarel.view.OkRequestListener;
import com.oblarel.view.RecyclerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Owns the app's one OkHttpClient (HttpCommCenter, RecyclerRequest and Retrofit all use it) and
 * runs requests on it. Listener results arrive on the main thread as (payload, requestId,
 * httpStatus); status 0 means no answer came back.
 */
public class OkHttpClientManager {

    private static OkHttpClientManager instance;

    private final OkHttpClient client;

    private OkHttpClientManager() {
        Context context = CrashApplication.getInstance();
        client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request.newBuilder().url(toApiServer(request.url())).build());
                    }
                })
                .addInterceptor(new OblaRelIterceptor(Utility.getUserAgent(context)))
                .build();
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public static OkHttpClientManager getDefaultManager() {
        return getInstance();
    }

    /**
     * The API hosts (the *.example hosts and oblarel.com) all stand for the API server set for this
     * machine: the preference "url" in the file "api_server" when set, else the string resource
     * api_server_url. Scheme, host and port change; path and query stay, in the form java.net.URI
     * takes (a JSON query value's braces percent-encoded), as the JDK server behind it refuses others.
     */
    public static HttpUrl toApiServer(HttpUrl url) {
        if (!url.host().endsWith(".example") && !url.host().endsWith("oblarel.com")) {
            return url;
        }
        Context context = CrashApplication.getInstance();
        HttpUrl server = HttpUrl.parse(context.getSharedPreferences("api_server", Context.MODE_PRIVATE)
                .getString("url", context.getString(R.string.api_server_url)));
        return HttpUrl.get(url.uri()).newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void execute(Request request, HttpTask.EventListener eventListener, int requestId) {
        executeRequest(request, eventListener, requestId);
    }

    public void executeRequest(Request request, final HttpTask.EventListener eventListener, final int requestId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                eventListener.onStart(requestId);
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(eventListener, "", requestId, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliver(eventListener, "", requestId, 0);
                    return;
                }
                deliver(eventListener, body, requestId, response.code());
            }
        });
    }

    private void deliver(final HttpTask.EventListener eventListener, final String payload, final int requestId, final int httpStatus) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                eventListener.onReturnValues(payload, requestId, httpStatus);
            }
        });
    }

    /**
     * The listeners are called on okhttp's thread; they read the response themselves.
     */
    public void execute(final RecyclerRequest recyclerRequest, Request request, final List<OkRequestListener> listeners) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                for (OkRequestListener listener : new ArrayList<>(listeners)) {
                    listener.onFailure(recyclerRequest, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                for (OkRequestListener listener : new ArrayList<>(listeners)) {
                    listener.onResponse(recyclerRequest, response);
                }
            }
        });
    }

    public void cancelTag(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
