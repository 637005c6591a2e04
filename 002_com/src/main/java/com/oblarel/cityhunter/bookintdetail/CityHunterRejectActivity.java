/*
 * Lets the user reject a booking by picking a reason from a list fetched from the server and
 * optionally typing a note, then submits the rejection and hands the server reply back to the
 * calling screen. onCreate reads the order, user and product ids from the intent, wires the views
 * and starts loading the reasons. The adapter reports each checked row to onItemClick, which
 * records the reason and enables the confirm button, either directly or after a confirmation
 * dialog. A confirm click passes through validateAndSubmit to submitReject, while a text watcher
 * keeps the note within a weighted limit of 200 and refreshes the remaining-count label after
 * every edit.
 */
package com.oblarel.cityhunter.bookintdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.cityhunter.calendarprice.HunterPriceDateApi;
import com.oblarel.im.OblaRelChatActivity;
import com.oblarel.net.bean.HunterRejectReason;
import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterOrderInfo;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CityHunterRejectActivity extends BaseCompatActivity implements View.OnClickListener, RejectReasonAdapter.OnRecyclerViewItemClickListener {
    private HunterPriceDateApi priceDateApi;
    private ImageView warningImage;
    private EditText rejectEditText;
    private TextView confirmButton;
    private RecyclerView reasonRecyclerView;
    private RejectReasonAdapter reasonAdapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<HunterRejectReason.RefuseReason.Reason> reasonList;
    private TextView wordCountView;
    private AlertDialog rejectDialog;
    private long orderId, userId, productId;
    private LoadAnimationView loadingView;
    /**
     * Stays 0 until a reason is applied in onItemClick, and is sent as the reason id in
     * submitReject.
     */
    private int selectedReasonId;
    private String selectedReasonName;
    private String userName;
    /**
     * Watcher that trims the note back to a weighted length of 200 after each change, using the
     * same rule as getTextLength.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor position is captured before trimming, so characters are removed from just
            // before it, which is where the new input landed.
            editStart = rejectEditText.getSelectionStart();
            editEnd = rejectEditText.getSelectionEnd();

            // remove listener in avoid of call back
            rejectEditText.removeTextChangedListener(textWatcher);
            // check the size of text
            while (getTextLength(s.toString()) > 200) {
                // When the cursor sits at the start, there is no character before it to remove, so
                // trimming moves to the end of the text instead.
                if (editStart <= 0) {
                    editStart = editEnd = s.length();
                }
                // Each pass removes one character before the cursor. For example, with 200
                // non-ASCII characters (weight 200), typing one more at the end puts the cursor at
                // 201, delete(200, 201) removes it, and the weight drops back to 200.
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Puts the cursor back where trimming stopped, so it follows the text that was
            // removed.
            rejectEditText.setSelection(editStart);
            rejectEditText.addTextChangedListener(textWatcher);
            // Also runs when a reason's message is placed in the field with setText, so the label
            // follows programmatic changes too.
            updateWordCount();
        }
    };
    private HunterRejectReason rejectReasonInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            // Missing extras leave the ids at 0 and userName at null; all of them are used as-is
            // for the submit and chat calls.
            orderId = getIntent().getLongExtra("order_id", 0);
            userId = getIntent().getLongExtra("user_id", 0);
            productId = getIntent().getLongExtra("product_id", 0);
            userName = getIntent().getStringExtra("user_name");
        }
        setContentView(R.layout.activity_hunter_reject);
        priceDateApi = ApiService.create(HunterPriceDateApi.class);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        loadingView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        // The loading view stays hidden until submitReject shows it.
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE);
        warningImage = (ImageView) findViewById(R.id.iv_prompt);
        rejectEditText = (EditText) findViewById(R.id.et_reject);
        rejectEditText.addTextChangedListener(textWatcher);
        updateWordCount();
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        reasonRecyclerView = (RecyclerView) findViewById(R.id.rv_reject);
        reasonRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        reasonRecyclerView.setLayoutManager(layoutManager);

        reasonAdapter = new RejectReasonAdapter();
        reasonRecyclerView.setAdapter(reasonAdapter);
        reasonAdapter.setOnItemClickListener(this);
        confirmButton.setOnClickListener(this);

        ColorStateList csl5 = getResources().getColorStateList(R.color.chh_accent_light);
        confirmButton.setTextColor(csl5);
        // setOnClickListener makes a view clickable, so this must come after it to keep confirm
        // disabled until a reason is applied.
        confirmButton.setClickable(false);

        findViewById(R.id.iv_back).setOnClickListener(this);

        loadRejectReasons();

    }

    // ASCII characters count as half a character, everything else as one
    private long getTextLength(CharSequence str) {
        // Character codes 1 to 126 count 0.5, while code 0, code 127 and every other character
        // count 1. The sum is rounded half up: "ab" plus one CJK character gives 0.5 + 0.5 + 1 =
        // 2, "abc" gives 1.5 and rounds to 2, and a single ASCII character gives 0.5 and rounds to
        // 1.
        double length = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > 0 && str.charAt(i) < 127) {
                length = length + 0.5;
            } else {
                length = length + 1;
            }
        }

        return Math.round(length);
    }

    private void updateWordCount() {
        // Shows the remaining allowance. For example, 10 non-ASCII characters give "190 / 200",
        // and 3 ASCII letters (weight 1.5, rounded to 2) give "198 / 200".
        wordCountView.setText(String.valueOf(200 - getInputLength()) + " / 200");
    }

    private long getInputLength() {
        // Measures the full field content, including surrounding whitespace, unlike submitReject,
        // which sends the trimmed text.
        return getTextLength(VdsAgent.trackEditTextSilent(rejectEditText).toString());
    }

    private void loadRejectReasons() {
        // Reasons are requested for the current orderId. Until a successful reply arrives, the
        // adapter has no list and shows no rows.
        priceDateApi.getRejectReasons(orderId).enqueue(new Callback<NetCityHunterBase<HunterRejectReason>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<HunterRejectReason>> call, Response<NetCityHunterBase<HunterRejectReason>> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    NetCityHunterBase<HunterRejectReason> hunterRejectInfo = response.body();
                    // Only status 0 fills the list and the hint; any other status, an HTTP error
                    // or a network failure leaves the screen empty.
                    if (hunterRejectInfo.status == 0) {
                        rejectReasonInfo = hunterRejectInfo.getData();
                        reasonList = rejectReasonInfo.getRefuseReason().getList();
                        // The server's default message becomes the hint of the note field.
                        rejectEditText.setHint(rejectReasonInfo.getRefuseReason().getDefaultMessage());
                        reasonAdapter.setReasonList(reasonList);
                        reasonAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<HunterRejectReason>> call, Throwable t) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                validateAndSubmit();
                break;
        }
    }

    private void validateAndSubmit() {
        // Only the one fixed reason name compared here requires a typed note. An empty or
        // whitespace-only note shows the warning image and sends nothing.
        if (!TextUtils.isEmpty(selectedReasonName) && selectedReasonName.equals("其他原因")) {
            String rejectReasonContent = VdsAgent.trackEditTextSilent(rejectEditText).toString().trim();
            if (TextUtils.isEmpty(rejectReasonContent)) {
                warningImage.setVisibility(View.VISIBLE);
            } else {
                warningImage.setVisibility(View.GONE);
                submitReject();
            }
        } else {
            // Every other reason is submitted even with an empty note, after clearing any warning
            // left from earlier.
            if (warningImage.isShown()) {
                warningImage.setVisibility(View.GONE);
            }
            submitReject();
        }
    }

    private void submitReject() {
        // The loading view is shown for the length of the request and hidden in both callbacks.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
        // Sends the order id, the applied reason id, the trimmed note and the constant 11 as the
        // new order status request.
        priceDateApi.updateOrderStatus(orderId, selectedReasonId, VdsAgent.trackEditTextSilent(rejectEditText).toString().trim(), 11).enqueue(new Callback<NetCityHunterBase<NetCityHunterOrderInfo>>() {
            @Override
            public void onResponse(Call<NetCityHunterBase<NetCityHunterOrderInfo>> call, Response<NetCityHunterBase<NetCityHunterOrderInfo>> response) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                if (response != null && response.isSuccessful() && response.body() != null) {
                    NetCityHunterBase<NetCityHunterOrderInfo> orderInfo = response.body();
                    if (orderInfo.status == 0) {
                        Intent intent = new Intent();
                        // On status 0 the whole response object goes back to the caller under
                        // "reject_content" with RESULT_OK, and the screen closes.
                        intent.putExtra("reject_content", orderInfo);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // A non-zero status keeps the screen open and shows the server's message.
                        // HTTP errors, an empty body and network failures show a fixed failure
                        // text instead.
                        ToastUtils.showToast(CityHunterRejectActivity.this, orderInfo.getMessage());
                    }
                } else {
                    ToastUtils.showToast(CityHunterRejectActivity.this, "拒绝预约失败!");
                }
            }

            @Override
            public void onFailure(Call<NetCityHunterBase<NetCityHunterOrderInfo>> call, Throwable t) {
                loadingView.stopLoading();
                loadingView.setVisibility(View.GONE);
                ToastUtils.showToast(CityHunterRejectActivity.this, "拒绝预约失败!");
            }
        });
    }

    @Override
    public void onItemClick(View v, final int position, final HunterRejectReason.RefuseReason.Reason reason) {
        // A reason that carries a message needs confirmation through a dialog whose text is the
        // hint message from rejectReasonInfo, so the reasons must already have loaded.
        if (!TextUtils.isEmpty(reason.getMessage())) {
            if (warningImage.isShown()) {
                warningImage.setVisibility(View.GONE);
            }
            rejectDialog = new AlertDialog.Builder(CityHunterRejectActivity.this, R.style.OblaRelAlerDialogStyle)
                    .setTitle(R.string.tv_prompt)
                    .setMessage(rejectReasonInfo.getRefuseReason().getHintMessage())
                    .setNegativeButton(getString(R.string.tv_cityhunter_reject_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // The negative button applies the reason: it stores its id and name,
                            // turns confirm white and clickable, and fills the note with the
                            // reason's message.
                            if (rejectDialog.isShowing()) {
                                rejectDialog.dismiss();
                                selectedReasonId = reason.getId();
                                selectedReasonName = reason.getName();
                                ColorStateList csl = getResources().getColorStateList(R.color.white);
                                confirmButton.setTextColor(csl);
                                confirmButton.setClickable(true);
                                rejectEditText.setText(reason.getMessage());
                            }
                        }
                    }).setPositiveButton(getString(R.string.tv_cityhunter_reject_change_date), new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            // The positive button does not reject at all; it opens a chat with the
                            // booking's user about the product and closes this screen without a
                            // result.
                            OblaRelChatActivity.startChatWithProduct(CityHunterRejectActivity.this, userId, userName, productId, "");
                            finish();
                        }
                    }).create();

            Utility.showDialogWithOblaRelStyle(rejectDialog);
        } else {
            // A reason with an empty or null message is applied at once, and setText then passes
            // that same message to the note field.
            selectedReasonId = reason.getId();
            selectedReasonName = reason.getName();
            ColorStateList csl = getResources().getColorStateList(R.color.white);
            confirmButton.setTextColor(csl);
            confirmButton.setClickable(true);
            rejectEditText.setText(reason.getMessage());
        }
    }
}
