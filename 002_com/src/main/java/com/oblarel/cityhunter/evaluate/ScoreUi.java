/*
 * Shows the ratings as a list, driven by EvaluateScoreAdapter, which is given the controller as
 * well. A complete button starts greyed out and unclickable until setSubmitState or hideLoading
 * enables it. When pressed, it submits only the adapter's scores, with empty public comment,
 * private comment and index strings. bindData hides the loading view and hands the score list to
 * the adapter, and refresh redraws it. Of the IEvaluateUi calls, the three dialog methods and
 * dismissDialogs do nothing here; the rest are implemented.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.EvaluateScoreAdapter;
import com.oblarel.view.customview.LoadAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ScoreUi implements View.OnClickListener, IEvaluateUi {

    private ImageButton backButton;
    private SimpleDraweeView avatarView;
    private TextView userNameView;
    private TextView productNameView;
    private TextView completeView;
    private ListView listView;
    private LoadAnimationView loadingView;

    private Activity activity;
    private IEvaluateController controller;
    private View rootView;
    private EvaluateScoreAdapter adapter;

    /**
     * The adapter is created after initViews because listView must already be found to receive it.
     */
    public ScoreUi(Activity activity, IEvaluateController controller) {
        this.activity = activity;
        this.controller = controller;
        rootView = activity.getWindow().getDecorView();
        initViews();
        adapter = new EvaluateScoreAdapter(activity, controller);
        listView.setAdapter(adapter);
    }

    private void initViews() {
        backButton = (ImageButton) rootView.findViewById(R.id.btnBack);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.iv_avatar);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        productNameView = (TextView) rootView.findViewById(R.id.tv_product_name);
        completeView = (TextView) rootView.findViewById(R.id.tv_complete);
        listView = (ListView) rootView.findViewById(R.id.lv_evaluate);
        loadingView = (LoadAnimationView) rootView.findViewById(R.id.loadAnimationView);
        backButton.setOnClickListener(this);
        completeView.setOnClickListener(this);
        // Starts in the disabled look and unclickable; setSubmitState(true) or hideLoading later
        // makes it clickable.
        ColorStateList colorStates = activity.getResources().getColorStateList(R.color.tv_title_shadow_color);
        completeView.setTextColor(colorStates);
        completeView.setClickable(false);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int vid = v.getId();
        switch (vid) {
            case R.id.btnBack:
                controller.exit();
                break;
            case R.id.tv_complete:
                // Only the adapter's scores are submitted; both comments and the index go as empty
                // strings.
                controller.submitEvaluation("", "", adapter.getScores(), "");
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(NetCityHunterBase<NetCityHunterCommentHunter> data, String role) {
        // Null data is ignored and the loading view stays as it was. The role argument is not used
        // here.
        if (data != null) {
            loadingView.stopLoadingAnimation();
            loadingView.setVisibility(View.GONE);
            userNameView.setText(data.getData().getUserName());
            productNameView.setText(data.getData().product_title);
            ImageManager.loadWithPlaceholder(avatarView, R.drawable.avatar, Uri.parse(data.getData().getAvatar()));
            adapter.setData(data.getData().scores);
        }
    }

    @Override
    public void refresh() {
        // Redraws the list from the adapter's current data without replacing it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSubmitState(boolean canSubmit) {
        // Clickability and colour change together: the selector colour when enabled, the shadow
        // colour when disabled.
        completeView.setClickable(canSubmit);
        if (canSubmit) {
            ColorStateList colorStates = activity.getResources().getColorStateList(R.color.life_next_textcolor_selector);
            completeView.setTextColor(colorStates);
        } else {
            ColorStateList colorStates = activity.getResources().getColorStateList(R.color.tv_title_shadow_color);
            completeView.setTextColor(colorStates);
        }
    }

    @Override
    public void showCompleteStatus(NetCityHunterBase<String> data) {
        // Status 0 shows the fixed success toast; any other status shows the server's message
        // instead.
        if (data.status == 0) {
            Utility.showToast(activity, R.string.toast_comment_success);
        } else {
            Utility.showToastMessage(activity, data.message);
        }
    }

    @Override
    public void showDialog(DialogInterface.OnClickListener onClickListener) {

    }

    @Override
    public void showExitDialog(DialogInterface.OnClickListener onClickListener) {

    }

    @Override
    public void showRatingDialog(DialogInterface.OnClickListener onClickListener) {

    }

    @Override
    public void dismissDialogs() {

    }

    @Override
    public void showLoading() {
        // The complete button is made unclickable while loading so it cannot be submitted in that
        // time.
        completeView.setClickable(false);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoadingAnimation();
    }

    @Override
    public void hideLoading() {
        // Makes the complete button clickable whatever setSubmitState last set, though its colour
        // is left unchanged.
        completeView.setClickable(true);
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoadingAnimation();
    }

}
