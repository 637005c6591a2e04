/*
 * Downloads a resource fully into memory and returns it as one byte array. execute prepares the
 * GET request and enqueues it on the manager's client. The response body is read in 1 KB chunks
 * into a growing ByteArrayBuffer, and percent progress goes to listeners that also implement
 * ProgressListener. The assembled bytes and the status code then go to onReturnBytes. Failures,
 * including a read error partway through the body, report null bytes with status 0.
 */
package com.oblarel.net.okhttp;

import com.oblarel.net.HttpTask;
import org.apache.http.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpDownloadImageRequest extends OkHttpGetRequest {

    private OkHttpClient client;

    protected OkHttpDownloadImageRequest(OkHttpClientManager manager, String url, String tag, Map<String, String> formParams, Map<String, String> headers) {
        super(manager, url, tag, null, formParams, headers);
        this.client = manager.getClient();
    }

    @Override
    public void execute(final HttpTask.EventListener eventListener, final int progressId) {
        // A null request, from an empty or "null" url, ends here with no callback at all.
        prepare();
        if (request == null) {
            return;
        }
        //使用client去请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No bytes came back: null with status 0, unless the call was cancelled (cancelTag).
                if (!call.isCanceled()) {
                    eventListener.onReturnBytes(null, progressId, 0);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //拿到字节流
                InputStream inputStream = response.body().byteStream();
                if (inputStream != null) {
                    // contentLength is -1 when the server sends no length, which turns off
                    // progress reporting below.
                    long total = response.body().contentLength();
                    int sum = 0;
                    byte[] buf = new byte[1024];
                    int len = -1;
                    // Starts at 1024 bytes and grows as chunks are appended, so the whole body is
                    // held in memory.
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(1024);
                    int progress = 0;
                    HttpTask.ProgressListener progressListener = null;
                    // Progress is reported only when the listener also implements
                    // ProgressListener; otherwise bytes are still collected.
                    if (eventListener instanceof HttpTask.ProgressListener) {
                        progressListener = (HttpTask.ProgressListener) eventListener;
                    }
                    try {
                        while ((len = inputStream.read(buf)) != -1) {
                            byteArrayBuffer.append(buf, 0, len);
                            sum += len;
                            if (total > 0) {
                                // Whole percent of the bytes read so far. For example, 512 of 2048
                                // gives 25 and the last chunk gives 100. The same value may be
                                // reported for several chunks.
                                progress = (int) ((double) sum / total * 100.0);
                                if (progressListener != null) {
                                    progressListener.onProgress(progress, progressId);
                                }
                            }
                        }
                        // Runs for every status code, so an error page arrives as bytes together
                        // with its code.
                        eventListener.onReturnBytes(byteArrayBuffer.toByteArray(), progressId, response.code());
                    } catch (IOException e) {
                        // The body broke off (network error or timeout): reported as a failure.
                        onFailure(call, e);
                    } finally {
                        // The stream and the body are closed on success and on failure, after the
                        // listener has been called.
                        inputStream.close();
                        response.body().close();
                    }
                }
            }
        });

    }
}
