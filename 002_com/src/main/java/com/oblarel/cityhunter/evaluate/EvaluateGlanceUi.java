/*
 * Shows the short glance text of a hunter's evaluation and passes its two buttons to the
 * controller, which owns loading and navigation. The constructor looks up all views in the
 * activity's decor view, so the activity's content view must already be set when this object is
 * built. The controller fills the text through setData and shows or hides the loading animation
 * through showLoading and hideLoading.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 猎人评价时点击详细评价后的中转页
 */

public class EvaluateGlanceUi implements View.OnClickListener, IEvaluateDetailUi {

    private TextView glanceText;
    private Button evaluateButton;
    private ImageButton backButton;
    private LoadAnimationView loadingView;

    private Activity activity;
    private IEvaluateDetailController controller;
    private View decorView;

    public EvaluateGlanceUi(Activity activity, IEvaluateDetailController controller) {
        this.activity = activity;
        this.controller = controller;
        decorView = activity.getWindow().getDecorView();

        initViews();
    }

    private void initViews() {

        // These ids are expected in the activity's current content view, because the click
        // listeners below are set on the found views.
        glanceText = (TextView) decorView.findViewById(R.id.tv_glance);
        evaluateButton = (Button) decorView.findViewById(R.id.btn_evaluate);
        backButton = (ImageButton) decorView.findViewById(R.id.btnBack);
        loadingView = (LoadAnimationView) decorView.findViewById(R.id.loadAnimationView);

        backButton.setOnClickListener(this);
        evaluateButton.setOnClickListener(this);
    }

    @Override
    public void setData(NetCityHunterBase<EvaluateDetail> data) {
        // Null data is ignored, so the text already on screen stays.
        if (data == null) {
            return;
        }
        glanceText.setText(data.getData().getHunterCommentGlance());
    }

    @Override
    public void showLoading() {
        // isShown is false while the view or any ancestor is hidden, so the animation is started
        // only when it is not already on screen.
        if (!loadingView.isShown()){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.stop();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO analytics agent before the id-based dispatch below;
        // ids not listed fall through with no action.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btnBack:
                controller.loadDetail();
                break;
            //这里是猎人加载评价
            case R.id.btn_evaluate:
                controller.onRetry();
                break;
        }
    }
}
