/*
 * Screen where a user writes and submits an evaluation of a city-hunter order. The order id comes
 * either from a VIEW link with an order_id query parameter or from extras set by the static start
 * methods. When a type is known, it picks the hunter or client layout and UI, and the order is
 * then loaded through EvaluateModel. This activity is the model's callback for both the load and
 * the submit, and tells them apart by request code. ORDER_ID rebuilds the UI from the loaded data;
 * SHARE_EVALUATION sends a client to the share page and any other type to the detail page. A
 * submit first passes checks on comment length, the three scores and an in-flight flag.
 */
package com.oblarel.cityhunter.evaluate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.oblarel.R;
import com.oblarel.net.bean.EvaluateStatus;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class CityHunterEvaluateContentActivity extends BaseCompatActivity implements DialogInterface.OnClickListener, IEvaluateController, IEvaluateModel.EvaluateModelCallback<Object> {

    /**
     * Request codes passed to the model and returned to onSuccess, so the order load can be told
     * apart from the submit.
     */
    private static final int ORDER_ID = 0;
    private static final int SHARE_EVALUATION = 1;

    private IEvaluateUi ui;
    private IEvaluateModel model;
    private long evaluateOrderId;
    private String orderType;
    /**
     * Comment from the last submit, kept so the share page can receive it once the server accepts
     * the evaluation.
     */
    private String pendingComment;
    private NetCityHunterBase<NetCityHunterCommentHunter> commentBase;
    private NetCityHunterBase<EvaluateStatus> statusBase;
    /**
     * Tells the dialog's negative button whether to refresh the UI, which it does only after the
     * missing-rating prompt.
     */
    private boolean ratingMissing;
    /**
     * Set while a submit is in flight so repeated taps send nothing more; cleared on any success
     * or error response.
     */
    private boolean submitting;
    private String whichView;
    private boolean singleEvaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new EvaluateModel(this);

        // Must run before the layout choice, because it supplies orderType and the order id.
        readIntent();

        // A link launch has no type yet, so no layout is set until the loaded order supplies one
        // in onSuccess.
        if (!TextUtils.isEmpty(orderType)) {

            if (orderType.equals("hunter")) {
                setTheme(R.style.HunterAppTheme_NoActionBar);
                setContentView(R.layout.activity_cityhunter_hunter_evaluate);
                ui = new EvaluateHunterUi(this, this);
            } else {
                setContentView(R.layout.activity_cityhunter_evaluate);
                ui = new EvaluateUi(this, this);
            }
        }

        // -1 marks a non-numeric link id or a missing key_order_id extra, and skips the load.
        if (evaluateOrderId != -1)
            loadOrder(evaluateOrderId);
    }

    private void readIntent() {
        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction)) {
            if (appLinkData != null) {
                // An absent or non-numeric order_id closes the screen.
                try {
                    evaluateOrderId = Long.valueOf(appLinkData.getQueryParameter("order_id"));
                } catch (NumberFormatException e) {
                    evaluateOrderId = -1;
                    finish();
                }
            }
        } else if (appLinkIntent.getExtras() != null) {
            // Extras are read only when the intent is not a VIEW link, so links never set
            // whichView or singleEvaluate.
            evaluateOrderId = appLinkIntent.getLongExtra("key_order_id", -1);
            orderType = appLinkIntent.getStringExtra("key_type");
            whichView = appLinkIntent.getStringExtra("key_which_view");
            singleEvaluate = appLinkIntent.getBooleanExtra("key_single_evaluate", false);
        }
    }

    /**
     * Sends only the id and type, so whichView stays null and singleEvaluate stays false in the
     * new screen.
     */
    public static void startEvaluate(Activity activity, long evaluateOrderId, String orderType, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("key_order_id", evaluateOrderId);
        intent.putExtra("key_type", orderType);
        intent.setClass(activity, CityHunterEvaluateContentActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEvaluateWithView(Activity activity, long evaluateOrderId, String orderType, String whichView, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("key_order_id", evaluateOrderId);
        intent.putExtra("key_type", orderType);
        intent.putExtra("key_which_view", whichView);
        intent.setClass(activity, CityHunterEvaluateContentActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The only start method that sets singleEvaluate, which later picks the single-detail page in
     * onActivityResult.
     */
    public static void startSingleEvaluate(Activity activity, long evaluateOrderId, String orderType, String whichView, boolean singleEvaluate, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("key_order_id", evaluateOrderId);
        intent.putExtra("key_type", orderType);
        intent.putExtra("key_which_view", whichView);
        intent.putExtra("key_single_evaluate", singleEvaluate);
        intent.setClass(activity, CityHunterEvaluateContentActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the new-task flag so a non-activity context can start the screen; no result comes back
     * to the caller.
     */
    public static void launchEvaluate(Context context, long evaluateOrderId, String orderType) {
        Intent intent = new Intent();
        intent.putExtra("key_order_id", evaluateOrderId);
        intent.putExtra("key_type", orderType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, CityHunterEvaluateContentActivity.class);
        context.startActivity(intent);
    }

    private void loadOrder(long evaluateOrderId) {
        model.loadEvaluate(evaluateOrderId, this, ORDER_ID);
    }

    /**
     * Shows loading, remembers the comment and marks the submit as in flight before handing it to
     * the model; the SHARE_EVALUATION response in onSuccess or onError ends it.
     */
    private void submitEvaluate(String comment, String whichFeel, List<NetCityHunterCommentHunter.Scores> scores, String serviceType, IEvaluateModel.EvaluateModelCallback<Object> callback, int requestCode) {

        if (ui != null)
            ui.showLoading();

        pendingComment = comment;
        submitting = true;
        model.submitEvaluation(evaluateOrderId, orderType, comment, whichFeel, scores, serviceType, this, SHARE_EVALUATION);
    }

    @Override
    public void onSuccess(@NonNull Object obj, int requestCode) {
        switch (requestCode) {
            case ORDER_ID:

                if (obj instanceof NetCityHunterBase) {
                    NetCityHunterBase<NetCityHunterCommentHunter> base = (NetCityHunterBase<NetCityHunterCommentHunter>) obj;

                    // Status 0 means success. The identity from the server then replaces any type
                    // from the intent, and the layout and UI are rebuilt to match it.
                    if (base != null && base.status == 0) {
                        commentBase = base;
                        orderType = base.data.getIdentity();

                        if (orderType.equals("hunter")) {
                            setTheme(R.style.HunterAppTheme_NoActionBar);
                            setContentView(R.layout.activity_cityhunter_hunter_evaluate);
                            ui = new EvaluateHunterUi(this, this);
                        } else {
                            setContentView(R.layout.activity_cityhunter_evaluate);
                            ui = new EvaluateUi(this, this);
                        }
                        ui.bindData(base, orderType);
                    }
                }
                break;

            case SHARE_EVALUATION:
                // Cleared before the result is checked, so a response with a failing status allows
                // another submit.
                submitting = false;
                if (obj instanceof NetCityHunterBase) {
                    NetCityHunterBase<EvaluateStatus> base = (NetCityHunterBase<EvaluateStatus>) obj;
                    statusBase = base;
                    if (base != null && base.status == 0) {
                        // Client evaluations open the share page with request code 1002, and
                        // onActivityResult continues from there. Other types open the detail page
                        // and return the new order status to the caller.
                        if (orderType.equals("client")) {
                            CityHunterEvaluateShareActivity.startShareForResult(this, base.data.getProduct(), pendingComment, orderType, 1002);
                        } else {
                            Intent intent = new Intent();
                            CityHunterEvaluateDetailActivity.startDetailNeedFinish(this, evaluateOrderId, orderType, false, false);
                            intent.putExtra("key_order_status",base.data.getStatus());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the request code of the share page
        if (requestCode == 1002) {
            // The single-detail page receives the status saved from the submit response. Otherwise
            // the full detail page opens and the caller gets result code 1002.
            if (singleEvaluate) {
                CityHunterEvaluateDetailActivity.startDetailWithStatus(this, evaluateOrderId, orderType, false, true,statusBase.data.getStatus());
                setResult(RESULT_OK,new Intent());
                finish();
            } else {
                CityHunterEvaluateDetailActivity.startDetail(this, evaluateOrderId, orderType, false);
                setResult(1002,new Intent());
                finish();
            }
        } else {
            // Results for any other request are passed straight through to the caller, and the
            // screen closes.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onError(int code, String msg, int reqId) {
        submitting = false;
        Utility.showToastMessage(this, msg);
        finish();
    }

    @Override
    public void submitEvaluation(String comment, String whichFeel, List<NetCityHunterCommentHunter.Scores> scores, String serviceType) {
        // The comment must have 1 to 1000 characters. For example, an empty comment shows the
        // comment dialog and clears ratingMissing, so dismissing that dialog does not refresh the
        // UI.
        if (comment.length() < 1 || comment.length() > 1000) {
            ratingMissing = false;
            if (ui != null)
                ui.showDialog(this);

            return;
        }

        // Only the first three scores are checked, so the list must hold at least three entries; a
        // zero in any of them counts as a missing rating.
        if (scores.get(0).number == 0 || scores.get(1).number == 0 || scores.get(2).number == 0) {
            ratingMissing = true;
            if (ui != null)
                ui.showRatingDialog(this);

            return;
        }

        if (!submitting) {
            submitEvaluate(comment, whichFeel, scores, serviceType, this, SHARE_EVALUATION);
        }
    }

    @Override
    public void exit() {
        if (ui != null) {
            ui.showExitDialog(this);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same exit confirmation.
        exit();
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        // Shared by every dialog the UI shows with this listener. Negative dismisses the dialogs
        // and, after the rating prompt, refreshes the UI; positive closes the activity.
        VdsAgent.onClick(this, dialog, which);
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                if (ui != null) {
                    ui.dismissDialogs();
                    if (ratingMissing)
                        ui.refresh();
                }
                break;
            case DialogInterface.BUTTON_POSITIVE:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void checkScore(List<NetCityHunterCommentHunter.Scores> scores) {

    }
}
