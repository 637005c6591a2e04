package com.oblarel.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateContentActivity;
import com.oblarel.cityhunter.evaluate.CityHunterEvaluateDetailActivity;
import com.oblarel.net.HttpTask;
import com.oblarel.net.NetCityHunterManager;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.utility.Utility;
import com.oblarel.view.customview.LoadAnimationView;

/**
 * A web page of the explore screen (the travellers' list), with the app's JavaScript bridge
 * (VacationFragment$MyJavascriptInterface) when asked for. The page loads when the tab is first
 * shown (initData) and reloads when a life story the page opened for editing is saved.
 */
public class VacationFragment extends Fragment {
    /** The page. */
    WebView webView;
    /** The host activity. */
    Activity hostActivity;
    /** The page's address. */
    String pageUrl;
    /** The trip and way point whose comments the page asked for. */
    long commentTripId;
    long commentTrackId;
    /** The order whose evaluation the page asked for, and whether the client's (else the hunter's). */
    long evaluateOrderId;
    boolean evaluateAsClient;
    NetCityHunterManager hunterManager;
    /** Opens the evaluation of order evaluateOrderId as its status allows. */
    HttpTask.EventListener evaluationListener;
    /** Reloads the page when a life story is saved. */
    BroadcastReceiver refreshReceiver;
    private boolean loaded;
    private LoadAnimationView progress;

    public static VacationFragment newInstance(boolean loadJs, String url) {
        VacationFragment fragment = new VacationFragment();
        Bundle args = new Bundle();
        args.putBoolean("isLoadJS", loadJs);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageUrl = getArguments().getString("url");
        hunterManager = new NetCityHunterManager(hostActivity);
        evaluationListener = new HttpTask.EventListener() {
            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onReturnValues(final String values, int requestCode, final int returnCode) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (returnCode == 200 && isAdded()) {
                            openEvaluation(values);
                        }
                    }
                });
            }

            @Override
            public void onReturnBytes(byte[] bytes, int requestCode, int returnCode) {
            }
        };
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_refresh_webview".equals(intent.getAction())) {
                    new VacationFragment$WebViewTask(VacationFragment.this, true).execute();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (getArguments().getBoolean("isLoadJS")) {
            webView.addJavascriptInterface(new VacationFragment$MyJavascriptInterface(this), "android");
        }
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(refreshReceiver);
    }

    /**
     * Loads the page once; later calls keep it as it is.
     */
    public void initData() {
        if (!loaded && webView != null) {
            loaded = true;
            new VacationFragment$WebViewTask(this, false).execute();
        }
    }

    /** The page's loading indicator, asked for by the page. */
    void showProgress(boolean show) {
        if (progress == null) {
            progress = new LoadAnimationView(hostActivity);
        }
        if (show) {
            progress.show();
        } else {
            progress.dismiss();
        }
    }

    /**
     * Both sides evaluated: the evaluations; none yet, or the hunter's asked for: the form; else
     * the evaluations with the form to add one.
     */
    private void openEvaluation(String values) {
        NetCityHunterBase<EvaluateDetail> base = JSON.parseObject(values, new TypeReference<NetCityHunterBase<EvaluateDetail>>() {
        });
        if (base == null || base.data == null) {
            return;
        }
        if (base.status != 0) {
            Utility.showToastMessage(hostActivity, base.message + "");
            return;
        }
        String who = "client".equals(base.data.getType()) ? "client" : "hunter";
        if (base.data.isClientCommented() && base.data.isHunterCommented()) {
            CityHunterEvaluateDetailActivity.startDetail(hostActivity, evaluateOrderId, who, false);
        } else if ((!base.data.isClientCommented() && !base.data.isHunterCommented()) || !evaluateAsClient) {
            CityHunterEvaluateContentActivity.startSingleEvaluate(hostActivity, evaluateOrderId, who,
                    CityHunterEvaluateDetailActivity.class.getSimpleName(), true, 1005);
        } else {
            CityHunterEvaluateDetailActivity.startDetail(hostActivity, evaluateOrderId, who, true);
        }
    }
}
