/*
 * Downloads a file as a raw stream and can resume from a byte offset. execute prepares the GET
 * request, derives a client that has DownloadIterceptor added, and enqueues the call. On response
 * it hands the body stream to an EventListenerV2 and closes the stream once that callback returns.
 * The interceptor sends the plain request first. When the offset lies inside the reported length,
 * it replaces that response with a Range request starting at the offset.
 */
package com.oblarel.net.okhttp;

import com.oblarel.net.HttpTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>通过OKHTTP3来实现下载文件
 * </p>
 */
public class OkHttpDownloadFileRequest extends OkHttpGetRequest {
    private OkHttpClient client;

    /**
     * Byte position to resume from; 0 or less downloads from the start.
     */
    private long offset;

    protected OkHttpDownloadFileRequest(OkHttpClientManager manager, String url, String tag, Map<String, String> formParams, Map<String, String> headers, long offset) {
        super(manager, url, tag, null, formParams, headers);
        // Starts as the manager's shared client; execute builds a derived copy from it and uses
        // that copy for the call.
        this.client = manager.getClient();
        this.offset = offset;
    }

    @Override
    public void execute(final HttpTask.EventListener eventListener, final int progressId) {
        prepare();
        // A null request (empty or "null" url, from OkHttpGetRequest.buildRequest) returns without
        // any callback.
        if (request == null) {
            return;
        }
        //添加自己的拦截器
        client = client.newBuilder().addInterceptor(new DownloadIterceptor(offset)).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No stream came back: null with status 0, whose reading fails as a broken stream does.
                if (eventListener instanceof HttpTask.EventListenerV2) {
                    ((HttpTask.EventListenerV2) eventListener).onReturnStream(null, progressId, 0);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onStart fires for every response, error status codes included; the code is
                // passed on to onReturnStream so the listener can tell them apart.
                eventListener.onStart(progressId);

                HttpTask.EventListenerV2 eventListenerV2 = null;
                if (eventListener instanceof HttpTask.EventListenerV2) {
                    eventListenerV2 = (HttpTask.EventListenerV2) eventListener;
                }

                //触发onReturnStream回调
                InputStream inputStream = response.body().byteStream();
                // The listener must read the stream inside onReturnStream, since finally closes it
                // right after the callback returns. A plain EventListener gets only onStart, and
                // the stream is closed unread.
                try {
                    if (eventListenerV2 != null) {
                        eventListenerV2.onReturnStream(inputStream, progressId, response.code());
                    }
                } finally {
                    inputStream.close();
                }
            }
        });
    }


    public class DownloadIterceptor implements Interceptor {

        /**
         * Kept per interceptor, so every request built by this execute uses the offset fixed at
         * construction.
         */
        private long offset;//起始位置

        public DownloadIterceptor(long offset) {
            this.offset = offset;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            //拿到我们的请求
            Request request = chain.request();

            //发送请求，返回响应
            Response proceed = chain.proceed(request);

            //获取总长度
            long contentLength  = proceed.body().contentLength();

            // Example: offset 1000 and length 5000 triggers a ranged retry with bytes=1000-.
            // Offset 0, an unknown length (-1), or an offset of 5000 or more keeps the first
            // response.
            if (offset > 0 && contentLength > 0 && (contentLength > offset)) {
                //带上Range重新请求，返回一个新的response
                Request newRequest = request.newBuilder().
                        header("Range", "bytes=" + offset + "-").build();
                // The ranged response replaces the first one, which is closed here.
                proceed.close();
                return chain.proceed(newRequest);
            }
            // Without a resume, the first full response is returned as it is.
            return proceed;
        }
    }
}
