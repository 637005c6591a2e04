/*
 * Drives the page where a hunter or client writes an evaluation: a public and a private text
 * field, a list of score items from EvaluateHunterScoreAdapter, and a collapsing app bar whose
 * custom toolbar shows a title and OK button once fully collapsed. The constructor builds the
 * views, installs the toolbar as the support action bar and attaches the adapter. bindData later
 * fills names, hints and titles from the server response and gives the score items to the adapter.
 * Back goes to the controller's exit, while OK and the floating button submit the trimmed texts
 * and the adapter's scores; the controller calls back into the dialog methods, which reuse dialogs
 * created on first use.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.http.ImageManager;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.utility.Utility;
import com.oblarel.view.adapter.EvaluateHunterScoreAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 猎人评价页面Ui
 */

public class EvaluateHunterUi implements View.OnClickListener, IEvaluateUi {

    private EditText contentEdit;
    private TextView publicTitleText;
    private TextView privateTitleText;
    private EditText privateEdit;

    //评分详情列表
    private ListView listView;
    private FloatingActionButton submitButton;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private ImageButton backButton, okButton;
    private TextView titleText;

    private AlertDialog clientDialog;
    private AlertDialog exitDialog;

    private TextView statusText;
    private LinearLayout statusLayout;

    private TextView userNameText;
    private SimpleDraweeView avatarView;
    private TextView productNameText;
    private NetCityHunterBase<NetCityHunterCommentHunter> data;

    private EvaluateHunterScoreAdapter scoreAdapter;
    /**
     * Identity resolved in bindData: the caller's value or, when that is empty, the one in the
     * response.
     */
    private String identity;

    private AppCompatActivity activity;
    private IEvaluateController controller;
    private View decorView;

    /**
     * True while a finger is down or moving on the scroll view; the scroll listener reads and
     * clears it so the keyboard is hidden only on user scrolls.
     */
    private boolean scrolling = false;

    public EvaluateHunterUi(AppCompatActivity activity, IEvaluateController controller) {
        this.activity = activity;
        this.controller = controller;
        decorView = activity.getWindow().getDecorView();

        initViews();

        // Created after initViews, which assigns listView; the adapter also receives the
        // controller.
        scoreAdapter = new EvaluateHunterScoreAdapter(activity, controller);
        listView.setAdapter(scoreAdapter);

        showLoading();
    }

    private void initViews() {

        avatarView = (SimpleDraweeView) decorView.findViewById(R.id.iv_avatar);
        userNameText = (TextView) decorView.findViewById(R.id.tv_user_name);
        productNameText = (TextView) decorView.findViewById(R.id.tv_product_name);
        publicTitleText = (TextView) decorView.findViewById(R.id.tv_public_title);
        statusText = (TextView) decorView.findViewById(R.id.tv_evaluate_status);
        contentEdit = (EditText) decorView.findViewById(R.id.et_content);
        privateEdit = (EditText) decorView.findViewById(R.id.et_private_evaluate);
        privateTitleText = (TextView) decorView.findViewById(R.id.tv_private_title);
        statusLayout = (LinearLayout) decorView.findViewById(R.id.ll_evaluate_status);
        listView = (ListView) decorView.findViewById(R.id.lv_evaluate);
        submitButton = (FloatingActionButton) decorView.findViewById(R.id.fab_submit);
        scrollView = (NestedScrollView) decorView.findViewById(R.id.sv_evaluate);
        appBarLayout = (AppBarLayout) decorView.findViewById(R.id.appbar);

        submitButton.setOnClickListener(this);

        final Toolbar toolbar = (Toolbar) decorView.findViewById(R.id.toolbar);
        // setSupportActionBar has to run before the getSupportActionBar calls at the end of this
        // method so that they act on this toolbar.
        activity.setSupportActionBar(toolbar);

        // The title bar content is inflated without a parent and installed later as the action
        // bar's custom view, so its buttons are found in this view and not in the decor view.
        View view = LayoutInflater.from(activity).inflate(R.layout.hunter_evaluate_content_title, null);
        backButton = (ImageButton) view.findViewById(R.id.btnBack);
        okButton = (ImageButton) view.findViewById(R.id.btnOK);
        titleText = (TextView) view.findViewById(R.id.tvTitle);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Fully collapsed means the absolute offset has reached the total scroll range;
                // e.g. with a range of 300 px, offset -300 shows OK and title, and -299 hides them
                // again.
                if (Math.abs(offset) >= EvaluateHunterUi.this.appBarLayout.getTotalScrollRange()) {
                    okButton.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                } else {
                    okButton.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    scrolling = true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    scrolling = false;
                }
                // Returning false leaves the event to the scroll view, so this listener only
                // observes touches.
                return false;
            }
        });
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                // The flag limits keyboard hiding to scrolls caused by touch; programmatic scrolls
                // such as the one in refresh leave it false. Clearing it means another DOWN or
                // MOVE is needed before the next hide.
                if (scrolling) {
                    scrolling = !scrolling;

                    Utility.hideSoftInput(contentEdit, activity);
                    Utility.hideSoftInput(privateEdit, activity);
                }
            }
        });

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Only the custom view is displayed; the default title is switched off.
        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btnBack:
                controller.exit();
                break;
            case R.id.btnOK:
            case R.id.fab_submit:
                // Both submit paths send the trimmed public and private texts, the adapter's
                // current scores and an empty string as the last argument.
                controller.submitEvaluation(etContentText(), etPrivateText(), scoreAdapter.getScores(), "");
                break;
            default:
                break;
        }
    }

    private String etContentText() {
        // Reads the text through the analytics agent's silent tracking call and trims it, so
        // whitespace-only input becomes an empty string.
        return VdsAgent.trackEditTextSilent(contentEdit).toString().trim();
    }

    private String etPrivateText() {
        return VdsAgent.trackEditTextSilent(privateEdit).toString().trim();
    }

    @Override
    public void bindData(NetCityHunterBase<NetCityHunterCommentHunter> data, String identity) {
        if (data == null) {
            return;
        }

        this.data = data;
        // An empty identity argument falls back to the identity in the response; the result
        // selects the title strings below.
        if (TextUtils.isEmpty(identity)) {
            identity = data.getData().getIdentity();
        }
        this.identity = identity;
        userNameText.setText(data.getData().getUserName());
        // The status row is made visible only for a non-empty status text.
        if (!TextUtils.isEmpty(data.getData().getCommentStatus())) {
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(data.getData().getCommentStatus());
        }
        productNameText.setText(data.getData().product_title);
        // Only the exact value hunter selects the hunter titles; any other identity uses the
        // client titles.
        publicTitleText.setText(identity.equals("hunter") ? activity.getString(R.string.tv_cityhunter_hunter_public_title) : activity.getString(R.string.tv_cityhunter_client_public_title));
        contentEdit.setHint(data.getData().getPublicEvaluate());

        privateTitleText.setText(identity.equals("hunter") ? activity.getString(R.string.tv_cityhunter_hunter_private_title) : activity.getString(R.string.tv_cityhunter_client_private_title));
        privateEdit.setHint(this.data.getData().getPrivateEvaluate());

        ImageManager.loadWithPlaceholder(avatarView, 0, Uri.parse(data.getData().getAvatar()));

        // Hands the score items to the adapter, whose getScores later supplies the submitted
        // scores.
        scoreAdapter.setData(data.getData().scores);
    }

    @Override
    public void setSubmitState(boolean isSuccess) {

    }

    @Override
    public void showCompleteStatus(NetCityHunterBase<String> data) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void refresh() {
        Utility.hideSoftInput(contentEdit, activity);
        Utility.hideSoftInput(privateEdit, activity);

        // The scroll is posted so it runs on a later turn of this thread's message loop, after
        // work already queued there such as pending layout. new Handler() binds to the calling
        // thread, so refresh must run on a thread with a looper, normally the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void showDialog(DialogInterface.OnClickListener onClickListener) {
        // clientDialog is created once and shared with showRatingDialog; each call rewrites its
        // title, message and button before showing it.
        if (clientDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OblaRelHunterAlerDialogStyle);
            clientDialog = builder.create();
        }
        clientDialog.setTitle(R.string.tv_prompt);
        // Lengths are those of the trimmed public text: 0 characters selects the first message,
        // and 1001 or more the second.
        if (etContentText().length() < 1) {
            clientDialog.setMessage("评价内容至少1个字，多说说感受吧");
        } else if (etContentText().length() > 1000) {
            clientDialog.setMessage("评价内容超过1000字啦");
        }
        // setButton replaces the previous negative button, so the listener from the latest call is
        // the one used.
        clientDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_me_got_it), onClickListener);
        Utility.showDialogWithOblaRelHunterStyle(clientDialog);
    }

    @Override
    public void showExitDialog(DialogInterface.OnClickListener onClickListener) {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OblaRelHunterAlerDialogStyle);
            exitDialog = builder.create();
        }
        exitDialog.setTitle(R.string.tv_prompt);
        exitDialog.setMessage("退出此次评价？");
        // Both buttons report to the same listener, and its which argument, BUTTON_NEGATIVE or
        // BUTTON_POSITIVE, tells them apart.
        exitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_cancel), onClickListener);
        exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.btn_confirm), onClickListener);
        Utility.showDialogWithOblaRelHunterStyle(exitDialog);
    }

    @Override
    public void showRatingDialog(DialogInterface.OnClickListener onClickListener) {
        if (clientDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.OblaRelHunterAlerDialogStyle);
            clientDialog = builder.create();
        }
        // Reuses the shared dialog and overwrites whatever message showDialog left in it.
        clientDialog.setTitle(R.string.tv_prompt);
        clientDialog.setMessage("请给客人评分后再提交");
        clientDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.btn_me_got_it), onClickListener);
        Utility.showDialogWithOblaRelHunterStyle(clientDialog);
    }

    @Override
    public void dismissDialogs() {
        // Each dialog is checked on its own, so any that is showing gets dismissed.
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        }
        if (clientDialog != null) {
            if (clientDialog.isShowing()) {
                clientDialog.dismiss();
            }
        }
    }
}
