/*
 * Binds the evaluation detail screen's views for an IEvaluateDetailController in one of two
 * layouts. One is a list backed by EvaluateDetailAdapter; the other, single mode, is a rating bar
 * with public and private comment text. The mode is fixed at construction and decides which views
 * initViews looks up, so only the matching fields are set afterwards. setData routes a response to
 * the active layout, and showLoading and hideLoading drive the shared load animation.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.view.adapter.EvaluateDetailAdapter;
import com.oblarel.view.customview.OblaRelRatingBar;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class EvaluateDetailUi implements View.OnClickListener, IEvaluateDetailUi {
    private ListView listView;
    private Activity activity;
    private LoadAnimationView loadingView;
    private IEvaluateDetailController controller;
    private EvaluateDetailAdapter adapter;
    private View decorView;
    private ImageButton backButton;
    private OblaRelRatingBar ratingBar;
    private TextView publicContentView;
    private TextView privateContentView;
    private TextView privateFeelView;
    /**
     * False with the two-argument constructor, which always builds the list.
     */
    private boolean singleMode;
    public EvaluateDetailUi(Activity activity, IEvaluateDetailController controller) {
        this.activity = activity;
        this.controller = controller;
        this.decorView = activity.getWindow().getDecorView();
        initViews();
        adapter = new EvaluateDetailAdapter(activity, controller);
        listView.setAdapter(adapter);
    }

    public EvaluateDetailUi(Activity activity, IEvaluateDetailController controller, boolean singleMode) {
        this.activity = activity;
        this.controller = controller;
        this.singleMode = singleMode;
        this.decorView = activity.getWindow().getDecorView();
        // singleMode must be assigned before initViews, which reads it to pick the views.
        initViews();
        if (!this.singleMode) {
            adapter = new EvaluateDetailAdapter(activity, controller);
            listView.setAdapter(adapter);
        }
    }

    private void initViews() {
        backButton = (ImageButton) decorView.findViewById(R.id.btnBack);
        if (!singleMode) {
            listView = (ListView) decorView.findViewById(R.id.lv_detail);
        } else {
            ratingBar = (OblaRelRatingBar) decorView.findViewById(R.id.ratingbar);
            publicContentView = (TextView) decorView.findViewById(R.id.tv_public_content);
            // Lets a long public comment scroll inside its own text view.
            publicContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            privateContentView = (TextView) decorView.findViewById(R.id.tv_private_content);
            privateFeelView = (TextView) decorView.findViewById(R.id.tv_private_feel);
        }

        loadingView = (LoadAnimationView) decorView.findViewById(R.id.loadAnimationView);
        backButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btnBack:
                // The back button hands control to the controller's loadDetail.
                controller.loadDetail();
                break;
        }
    }

    @Override
    public void setData(NetCityHunterBase<EvaluateDetail> detail) {
        if (singleMode) {
            // Single mode reads the client comment from the response and assumes data and the
            // client comment are present.
            ratingBar.setCurrentStar(detail.data.getClientComment().getStar());
            publicContentView.setText(detail.data.getClientComment().getCommentPublic());
            // The private comment and its label are made visible only when there is private text;
            // otherwise they keep their layout visibility.
            if (!TextUtils.isEmpty(detail.data.getClientComment().getCommentPrivate())) {
                privateContentView.setVisibility(View.VISIBLE);
                privateFeelView.setVisibility(View.VISIBLE);
                privateContentView.setText(detail.data.getClientComment().getCommentPrivate());
            }
        } else {
            adapter.setData(detail);
        }
    }

    @Override
    public void showLoading() {
        // Skips restarting the animation when the view is already on screen.
        if (!loadingView.isShown()) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    @Override
    public void hideLoading() {
        // Hides and stops the animation without checking its current state.
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
    }
}
