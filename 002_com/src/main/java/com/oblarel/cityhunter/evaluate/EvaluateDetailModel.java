/*
 * Wraps NetCityHunterManager requests for evaluation status, order comments, comment glance and
 * paged evaluation lists, and turns each raw JSON reply into a callback on the main thread. Every
 * request gets its own EvaluateDetailEventListener that carries the caller's callback. Replies are
 * routed by the task index the network layer hands back: indices 0 to 2 parse into
 * NetCityHunterBase<EvaluateDetail>, and index 3 into a paged list of Evaluate. Error codes sent
 * on are 1 for HTTP status 0, 2 for unparsable JSON and 3 for a nonzero server status with its
 * message.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.Evaluate;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterListBase;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateDetailModel implements IEvaluateDetailModel {
    private Context context;
    private Handler mainHandler;
    private NetCityHunterManager netManager;

    public EvaluateDetailModel(Context context) {
        this.context = context;
        netManager = new NetCityHunterManager(context);
        // A handler on the main looper makes callbacks run on the UI thread, whatever thread the
        // network layer replies on.
        mainHandler = new Handler(context.getMainLooper());
    }
    @Override
    public void getEvaluateDetail(long orderId, EvaluateDetailModelCallback<Object> callback, int requestCode) {
        // The request code goes to both the listener and the network call; the reply's task index
        // then selects how the body is parsed.
        netManager.getCommentStatus(orderId, new EvaluateDetailEventListener(callback, requestCode), requestCode);
    }

    @Override
    public void getEvaluateComments(long orderId, EvaluateDetailModelCallback<Object> callback, int requestCode) {
        netManager.getOrderComments(orderId, new EvaluateDetailEventListener(callback, requestCode), requestCode);
    }

    @Override
    public void deleteEvaluate(long orderId, EvaluateDetailModelCallback<Object> callback, int requestCode) {
        netManager.getCommentGlance(orderId, new EvaluateDetailEventListener(callback, requestCode), requestCode);
    }

    @Override
    public void getEvaluateList(String type, int pageSize, int page, EvaluateDetailModelCallback<Object> callback, int requestCode) {
        netManager.getHunters(type, pageSize, page, new EvaluateDetailEventListener(callback, requestCode), requestCode);
    }


    class EvaluateDetailEventListener implements HttpTask.EventListener {
        EvaluateDetailModelCallback<Object> callback;
        int requestCode;

        public EvaluateDetailEventListener(EvaluateDetailModelCallback<Object> callback, int requestCode) {
            this.callback = callback;
            this.requestCode = requestCode;
        }

        @Override
        public void onStart(int taskIndex) {

        }

        @Override
        public void onReturnValues(final String response, final int taskIndex, int statusCode) {
            if (EvaluateDetailModel.this.context == null) {
                return;
            }
            // HTTP status 0 becomes error 1 with an empty message. Codes other than 0 and 200
            // produce no callback at all.
            if (statusCode == 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(1, "", taskIndex);
                    }
                });
            } else if (statusCode == 200) {
                // The task index picks the parse type: 0 to 2 give a detail object, 3 gives a
                // list, and any other index gives no callback.
                switch (taskIndex) {
                    case 0:
                    case 1:
                    case 2:
                        try {
                            // Status and message are read with org.json first. The full typed
                            // parse with fastjson runs only on status 0, inside the posted
                            // runnable on the main thread.
                            JSONObject jsonObject = new JSONObject(response);
                            final String message = jsonObject.optString("message");
                            final int status = jsonObject.optInt("status");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0) {
                                        callback.onSuccess(parseDetail(response), taskIndex);
                                    } else {
                                        // A nonzero server status passes the server's message on
                                        // as error 3.
                                        callback.onError(3, message, taskIndex);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A body that is not valid JSON is reported as error 2 with an empty
                            // message.
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(2, "", taskIndex);
                                }
                            });
                        }
                        break;
                    case 3:
                        try {
                            // Same status check as above, but a success parses the body as a paged
                            // list.
                            JSONObject jsonObject = new JSONObject(response);
                            final String message = jsonObject.optString("message");
                            final int status = jsonObject.optInt("status");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (status == 0) {
                                        callback.onSuccess(parseList(response), taskIndex);
                                    } else {
                                        callback.onError(3, message, taskIndex);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(2, "", taskIndex);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onReturnBytes(byte[] raw, int taskIndex, int result) {

        }
    }

    // 解析评价详情
    private NetCityHunterBase<EvaluateDetail> parseDetail(String response) {
        // The anonymous TypeReference keeps the generic type, so fastjson fills data as
        // EvaluateDetail rather than a plain map.
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<EvaluateDetail>>(){});
    }

    // 解析评价列表
    private NetCityHunterBase<NetCityHunterListBase<Evaluate>> parseList(String response) {
        // Same approach for the nested list type, so the items come back as Evaluate objects.
        return JSON.parseObject(response, new TypeReference<NetCityHunterBase<NetCityHunterListBase<Evaluate>>>(){});
    }

}
