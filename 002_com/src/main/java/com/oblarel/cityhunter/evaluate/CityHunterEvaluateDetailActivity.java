/*
 * Shows the evaluation of a city-hunter order in one of three views: full detail, a client's
 * single evaluation, or a glance. When the screen is started with extras, the type and flags pick
 * the view directly. When it is opened from a VIEW link, only the order id is known, so the detail
 * is fetched first and its commented flags decide the view. This activity is the callback for
 * every model call, and onSuccess dispatches on FETCH_DETAIL, DELETE_EVALUATE and GET_COMMENTS to
 * feed the chosen UI. Leaving goes through loadDetail, which sets a result or opens another screen
 * before closing.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblarel.R;
import com.oblarel.cityhunter.CityHunterHunterFragmentActivity;
import com.oblarel.net.bean.EvaluateDetail;
import com.oblarel.net.bean.EvaluateStatus;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.utility.Logger;
import com.oblarel.view.OblaRelActivity;
import com.oblarel.view.MainActivity;
import com.oblarel.view.UserInfoActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

public class CityHunterEvaluateDetailActivity extends FragmentActivity implements IEvaluateDetailController, IEvaluateDetailModel.EvaluateDetailModelCallback<Object> {

    /**
     * Request codes passed to the model and returned to onSuccess to pick the branch that handles
     * each response.
     */
    public static final int FETCH_DETAIL = 0;
    public static final int DELETE_EVALUATE = 1;
    public static final int GET_COMMENTS = 2;

    /**
     * -1 when the key_order_id extra is missing; 0 when a link gives no numeric id.
     */
    private long orderId;
    private String type;
    private IEvaluateDetailModel model;
    private IEvaluateDetailUi detailUi;
    private NetCityHunterBase<EvaluateDetail> detailBase;
    private boolean showGlance;
    private boolean singleEvaluate;
    /**
     * Makes loadDetail open the hunter fragment screen when the user leaves.
     */
    private boolean needFinish;
    private EvaluateStatus.Status orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = new EvaluateDetailModel(this);

        readIntent();

        // Link launches leave type null, so this block is skipped and the fetchDetail response
        // picks the view instead.
        if (orderId != -1 && !TextUtils.isEmpty(type)) {
            // Hunter orders always get the full view. Client orders get the glance, the single
            // detail or the full view, in that order of precedence.
            if (type.equals("hunter")) {
                showFullDetail(orderId);
            } else {
                if (showGlance)
                    showGlance(orderId);
                else if (singleEvaluate)
                    showSingleDetail(orderId);
                else
                    showFullDetail(orderId);
            }
        }
    }

    private void readIntent() {

        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        Uri appLinkData = appLinkIntent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction)) {
            if (appLinkData != null) {
                // A missing or non-numeric order_id leaves the id at 0. An id of 0 skips the fetch.
                try {
                    orderId = Long.valueOf(appLinkData.getQueryParameter("order_id"));
                } catch (NumberFormatException e) {
                    orderId = 0;
                }
                if (orderId!=0)
                    fetchDetail(orderId);
            }
        } else if (appLinkIntent.getExtras() != null) {
            orderId = appLinkIntent.getLongExtra("key_order_id", -1);
            type = appLinkIntent.getStringExtra("key_type");
            showGlance = appLinkIntent.getBooleanExtra("key_show_glance", false);
            singleEvaluate = appLinkIntent.getBooleanExtra("key_single_evaluate",false);
            // Handed back unchanged as the result in loadDetail when singleEvaluate is set.
            orderStatus = (EvaluateStatus.Status)appLinkIntent.getSerializableExtra("key_order_status");
            needFinish = appLinkIntent.getBooleanExtra("key_need_finish",false);
        }
    }

    /**
     * Sets the layout for the current type, then requests the comments. The guard checks the
     * orderId field while the request uses the argument; every caller passes the field's value.
     */
    private void showFullDetail(long orderId) {

        if (this.orderId != -1 && !TextUtils.isEmpty(type)) {
            if (type.equals("hunter")) {
                setContentView(R.layout.cityhunter_hunter_evaluate_detail);
                detailUi = new EvaluateHunterDetailUi(this, this);
            } else {
                setContentView(R.layout.activity_cityhunter_evaluate_detail);
                detailUi = new EvaluateDetailUi(this, this);
            }

            detailUi.showLoading();
            model.getEvaluateComments(orderId, this, GET_COMMENTS);
        }
    }

    /**
     * Loads the glance layout and requests its data through the model's deleteEvaluate with
     * DELETE_EVALUATE; onSuccess passes the response to the glance UI.
     */
    private void showGlance(long orderId) {
        if (this.orderId != -1) {
            setContentView(R.layout.activity_cityhunter_evaluate_glance);
            detailUi = new EvaluateGlanceUi(this, this);
            detailUi.showLoading();
            model.deleteEvaluate(orderId, this, DELETE_EVALUATE);
        }

    }

    /**
     * Uses EvaluateDetailUi in its three-argument mode and makes the same comments request as the
     * full view.
     */
    private void showSingleDetail(long orderId) {
        if (this.orderId != -1) {
            setContentView(R.layout.activity_cityhunter_evaluate_single_detail);
            detailUi = new EvaluateDetailUi(this, this, true);
            detailUi.showLoading();
            model.getEvaluateComments(orderId, this, GET_COMMENTS);
        }
    }

    private void fetchDetail(long orderId) {
        model.getEvaluateDetail(orderId, this, FETCH_DETAIL);
    }

    /**
     * Every start method adds the new-task flag so a non-activity context can launch it; a null
     * context does nothing.
     */
    public static void startDetail(Context context, long orderId, String type, boolean showGlance) {
        if (context != null) {
            Intent intent = new Intent();
            intent.putExtra("key_order_id", orderId);
            intent.putExtra("key_type", type);
            intent.putExtra("key_show_glance",showGlance);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, CityHunterEvaluateDetailActivity.class);
            context.startActivity(intent);
        }
    }

    public static void startDetailNeedFinish(Context context, long orderId, String type, boolean showGlance, boolean needFinish) {
        if (context != null) {
            Intent intent = new Intent();
            intent.putExtra("key_order_id", orderId);
            intent.putExtra("key_type", type);
            intent.putExtra("key_show_glance",showGlance);
            intent.putExtra("key_need_finish", needFinish);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, CityHunterEvaluateDetailActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The status travels as a serializable extra and is returned as the result in loadDetail.
     */
    public static void startDetailWithStatus(Context context, long orderId, String type, boolean showGlance, boolean singleEvaluate, EvaluateStatus.Status status) {
        if (context != null) {
            Intent intent = new Intent();
            intent.putExtra("key_order_id", orderId);
            intent.putExtra("key_type", type);
            intent.putExtra("key_show_glance",showGlance);
            intent.putExtra("key_single_evaluate",singleEvaluate);
            intent.putExtra("key_order_status",status);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, CityHunterEvaluateDetailActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onSuccess(@NonNull Object obj, int requestCode) {

        // Loading is hidden on every response, even when the UI is replaced afterwards.
        if (detailUi != null)
            detailUi.hideLoading();

        switch (requestCode) {

            case FETCH_DETAIL:

                if (obj instanceof NetCityHunterBase) {
                    NetCityHunterBase<EvaluateDetail> base = (NetCityHunterBase<EvaluateDetail>) obj;
                    if (base != null) {
                        // The server's type replaces the intent's type, which a link launch never
                        // sets.
                        type = base.data.getType();

                        // Example: for a hunter order where only the client has commented, the
                        // evaluation screen opens in a new task and this screen closes; a client
                        // order with the same flags shows the single detail.
                        if (type.equals("hunter")) {
                            if (base.data.isClientCommented() && base.data.isHunterCommented())
                                showFullDetail(orderId);
                            else {
                                CityHunterEvaluateContentActivity.launchEvaluate(this, orderId, type);
                                finish();
                            }
                        } else {
                            if (base.data.isClientCommented() && base.data.isHunterCommented())
                                showFullDetail(orderId);
                            else if (base.data.isClientCommented())
                                showSingleDetail(orderId);
                            else
                                showGlance(orderId);
                        }
                    }
                }

                break;

            case DELETE_EVALUATE:

                if (obj instanceof NetCityHunterBase) {
                    NetCityHunterBase<EvaluateDetail> base = (NetCityHunterBase<EvaluateDetail>) obj;
                    if (base != null) {
                        // Kept so onRetry and the share action can read the loaded type and
                        // detail.
                        detailBase = base;
                        detailUi.setData(base);
                    }
                }
                break;

            case GET_COMMENTS:

                if (obj instanceof NetCityHunterBase) {
                    NetCityHunterBase<EvaluateDetail> base = (NetCityHunterBase<EvaluateDetail>) obj;
                    if (base != null) {
                        detailBase = base;
                        detailUi.setData(base);
                    }
                }
                break;
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        // A reused instance does not read the new intent's extras. The stored orderId is reloaded,
        // first with the client detail layout, which showFullDetail then rebuilds for the stored
        // type.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);

        setContentView(R.layout.activity_cityhunter_evaluate_detail);
        detailUi = new EvaluateDetailUi(this, this);
        showFullDetail(orderId);
        Logger.log("debug","Detail onNew");
    }

    //就是finish
    @Override
    public void loadDetail() {
        // singleEvaluate returns the stored order status to the caller, while needFinish opens the
        // hunter fragment screen; in every case this screen then closes.
        if (singleEvaluate){
            Intent intent = new Intent();
            intent.putExtra("key_order_status",orderStatus);
            setResult(RESULT_OK,intent);
        }else if (needFinish){

            Intent intent = new Intent(this,CityHunterHunterFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();

        // If neither OblaRelActivity nor the hunter fragment screen reports itself as active,
        // MainActivity is started so the user lands on the main screen.
        if (!OblaRelActivity.active && !CityHunterHunterFragmentActivity.isRunning ) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back takes the same exit path as loadDetail.
        loadDetail();
    }


    @Override
    public void onRetry() {
        CityHunterEvaluateContentActivity.startEvaluateWithView(this, orderId, detailBase.data.getType(), CityHunterEvaluateDetailActivity.class.getSimpleName(), 1001);
        if (TextUtils.isEmpty(type) && detailBase != null)
            type = detailBase.data.getType();

        if (type.equals("hunter")) {
            TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_glance), getString(R.string.tc_label_evaluate_glance_hunter));
        } else {
            TCAgent.onEvent(this, getString(R.string.tc_event_click_evaluate_glance), getString(R.string.tc_label_evaluate_glance_client));
        }

    }

    @Override
    public void onAvatarClicked(long userId) {
        UserInfoActivity.startForUser(this, userId);
    }

    @Override
    public void onEvaluateShare(NetCityHunterBase<EvaluateDetail> detailBase) {
        // Passes the full loaded detail and the current type to the share page.
        CityHunterEvaluateShareActivity.startShare(this, detailBase,type);
    }

    /**
     * Errors hide loading and show the message, if any.
     */
    @Override
    public void onError(int code, String msg, int reqId) {
        if (detailUi != null)
            detailUi.hideLoading();
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
