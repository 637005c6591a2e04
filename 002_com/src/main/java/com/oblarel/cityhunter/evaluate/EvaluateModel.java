/*
 * Sends evaluation requests through NetCityHunterManager and turns the raw JSON replies into
 * callback calls on the main thread. The load and the submit method both wrap the caller's
 * callback in an EvaluateEventListener and pass the same request type to the manager. The listener
 * maps failures to error codes 1 (no connection, result code 0), 2 (JSON that cannot be parsed)
 * and 3 (non-zero status or any other HTTP code). On success it parses the body with fastjson into
 * a class chosen by the type value.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.R;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.EvaluateStatus;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面的网络请求与数据解析
 */

public class EvaluateModel implements IEvaluateModel {

    private NetCityHunterManager hunterManager;
    private Context context;
    private Handler handler;

    public EvaluateModel(Context context) {
        this.context = context;
        hunterManager = new NetCityHunterManager(context);
        // Handler bound to the main looper, so every callback posted through it runs on the UI
        // thread, whichever thread delivers the HTTP result.
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void loadEvaluate(long orderId, EvaluateModelCallback<Object> callback, int type) {
        hunterManager.getOrderComment(orderId, new EvaluateEventListener(callback, type), type);
    }

    @Override
    public void submitEvaluation(long orderId, String content, String commentPrivate, String identity, List<NetCityHunterCommentHunter.Scores> scores, String reverse, EvaluateModelCallback<Object> callback, int type) {
        hunterManager.submitOrderComment(orderId, content, commentPrivate, identity, scores, reverse, new EvaluateEventListener(callback, type), type);
    }

    class EvaluateEventListener implements HttpTask.EventListener {

        EvaluateModelCallback<Object> callback;
        int requestType;

        public EvaluateEventListener(EvaluateModelCallback<Object> callback, int requestType) {
            this.callback = callback;
            this.requestType = requestType;
        }

        @Override
        public void onStart(int type) {

        }

        @Override
        public void onReturnBytes(byte[] bytes, int type, int resultCode) {

        }

        @Override
        public void onReturnValues(final String result, final int type, final int resultCode) {
            if (context == null) {
                return;
            }

            // Result code 0 is treated as no network response and reported as error 1 with the
            // localized network-failure text.
            if (resultCode == 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(1, context.getResources().getString(R.string.http_error_netfailed), type);
                    }
                });
            } else if (resultCode == 200) {
                //请求成功，连接可用
                switch (type){
                    // Type 1 replies are parsed as an EvaluateStatus and type 0 replies, below, as
                    // the hunter evaluation form; for other types with code 200 no callback is
                    // posted.
                    case 1:
                        try {
                            // Only message and status are read here, on the delivering thread, and
                            // the full parse waits for the posted runnable. optInt gives 0 when
                            // status is missing, so a body without it counts as success.
                            JSONObject jo = new JSONObject(result);
                            final String message = jo.optString("message");
                            final int status = jo.optInt("status");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, status 0 calls onSuccess with the parsed
                                    // object, and status 5 with message x calls onError(3, x,
                                    // type).
                                    if (status == 0) {
                                        callback.onSuccess(parseEvaluateStatus(result), type);
                                    } else {
                                        callback.onError(3, message, type);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            // Invalid JSON becomes error 2 with an empty message.
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(2, "", type);
                                }
                            });
                        }
                        break;

                    case 0:
                        try {
                            JSONObject jo = new JSONObject(result);
                            final String message = jo.optString("message");
                            final int status = jo.optInt("status");
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0) {
                                        // Same handling as type 1, parsed into NetCityHunterBase
                                        // of NetCityHunterCommentHunter, the type that
                                        // EvaluateHunterUi.bindData takes.
                                        callback.onSuccess(parseHunterEvaluate(result), type);
                                    } else {
                                        callback.onError(3, message, type);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(2, "", type);
                                }
                            });
                        }
                        break;
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other HTTP code is reported as error 3 with the code in the text,
                        // e.g. return code = 500.
                        callback.onError(3, "return code = " + resultCode, type);
                    }
                });
            }
        }
    }

    private NetCityHunterBase<NetCityHunterCommentHunter> parseHunterEvaluate(String result) {

        // The anonymous TypeReference subclass keeps the generic argument at runtime, so fastjson
        // can build the nested data class instead of a plain map.
        return JSON.parseObject(result, new TypeReference<NetCityHunterBase<NetCityHunterCommentHunter>>(){});
    }

    private NetCityHunterBase<EvaluateStatus> parseEvaluateStatus(String result) {

        return JSON.parseObject(result, new TypeReference<NetCityHunterBase<EvaluateStatus>>(){});
    }
}
