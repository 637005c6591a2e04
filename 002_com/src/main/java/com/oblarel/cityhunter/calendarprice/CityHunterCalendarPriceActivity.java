/*
 * Lets the user enter one price for the calendar dates passed in through the launching Intent,
 * then hands that price to CityHunterCalendarPricePresenter to save. onCreate reads the extras
 * first, then binds the views, pre-fills the field and wires the listeners. The text watcher
 * enables the confirm button only for non-empty input that, in the front-activity case, differs
 * from the first existing label's price. The presenter reports back through the
 * CityHunterCalendarPriceView methods, and dismissing the audit dialog finishes the screen with
 * RESULT_OK. The type-selection branch opens CityHunterCalendarTypeActivity and closes this screen
 * when that returns OK.
 */
package com.oblarel.cityhunter.calendarprice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblarel.R;
import com.oblarel.net.bean.NetCityHunterCalendarDates;
import com.oblarel.net.bean.NetCityHunterCalendarPriceLable;
import com.oblarel.utility.DisplayUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

/**
 * 日历管理费用设置界面
 */
public class CityHunterCalendarPriceActivity extends BaseCompatActivity implements View.OnClickListener,
        CityHunterCalendarPriceView {

    // 标题栏
    private ImageView backButton, confirmButton;
    // 类型选择布局
    private RelativeLayout editTypeLayout;
    // 金额输入框
    private EditText priceEditText;
    // 金额输入框下方横线
    private View editBgView;
    // 加载进度
    private LoadAnimationView loadAnimationView;
    // 弹出框
    private AlertDialog applyDialog;

    /**
     * Stays 0 when the extra is absent or there is no Intent.
     */
    private long productId;
    private ArrayList<NetCityHunterCalendarDates> dateList;
    private ArrayList<NetCityHunterCalendarPriceLable> priceLabelList;
    /**
     * Decides whether the type-selection row is shown and whether an unchanged price keeps confirm
     * disabled.
     */
    private boolean isFrontActivity;

    private CityHunterCalendarPricePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cityhunter_calendar_price_activity);

        // Must run before the pre-fill and visibility checks below, which read the fields it sets.
        readIntentExtras();

        loadAnimationView = (LoadAnimationView) findViewById(R.id.loadAnimationView);
        priceEditText = (EditText) findViewById(R.id.etTypePrice);
        editBgView = findViewById(R.id.viewEtBg);
        backButton = (ImageView) findViewById(R.id.ivBack);
        confirmButton = (ImageView) findViewById(R.id.ivConfirm);
        editTypeLayout = (RelativeLayout) findViewById(R.id.rlEditType);

        // Pre-fills only when exactly one label exists and its id is not positive; for example, a
        // price of 120.0 shows "120".
        if (priceLabelList != null && priceLabelList.size() == 1 && priceLabelList.get(0).id <= 0) {
            priceEditText.setText(formatPrice(priceLabelList.get(0).price));
        }

        if (isFrontActivity) {
            editTypeLayout.setVisibility(View.VISIBLE);
        } else {
            editTypeLayout.setVisibility(View.GONE);
        }

        // Confirm starts disabled, and only the text watcher can enable it.
        confirmButton.setEnabled(false);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        editTypeLayout.setOnClickListener(this);

        priceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // A focused field gets the accent colour and a 1dp underline, and an unfocused one
                // a 0.5dp split-line underline.
                editBgView.setBackgroundResource(isFocus ? R.color.chh_accent : R.color.chh_split_line_middle);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editBgView.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(CityHunterCalendarPriceActivity.this, isFocus ? 1 : 0.5f);
                editBgView.setLayoutParams(layoutParams);
            }
        });
        // Attached after the pre-fill setText, so the pre-filled value does not enable confirm.
        priceEditText.addTextChangedListener(priceTextWatcher);

        // The presenter keeps this activity as its view for the callbacks.
        presenter = new CityHunterCalendarPricePresenter(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            productId = intent.getLongExtra("product_id", 0);
            // getParcelableArrayListExtra gives null when the key is missing.
            dateList = intent.getParcelableArrayListExtra("date_list");
            priceLabelList = intent.getParcelableArrayListExtra("price_lable_list");
            isFrontActivity = intent.getBooleanExtra("is_front_activity", false);
        }
    }

    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Enabled first, then disabled again below for empty or unchanged input.
            confirmButton.setEnabled(true);

            // 前线活动绑定区间设置的活动费用
            if (charSequence.toString().length() > 0) {
                // 如果是编辑绑定区间的费用，并且费用未修改，不做保存操作
                if (isFrontActivity && priceLabelList != null && priceLabelList.size() > 0
                        && priceLabelList.get(0).price == parsePriceOrNaN(charSequence.toString())) {
                    // Exact double comparison: with a label price of 50.0, both "50" and "50.0"
                    // parse to 50.0 and disable confirm. Unparseable text such as "." gives NaN,
                    // which never compares equal, so the button stays enabled and the click
                    // handler shows the toast.
                    confirmButton.setEnabled(false);
                }

            } else {
                // Empty input always disables confirm.
                confirmButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * 整数显示为整数，其他显示为浮点数，不大于0时显示为0
     *
     * @param price 价格
     * @return 格式化后的数字
     */
    public String formatPrice(double price) {
        // The "0" default covers zero, negative values and NaN, because NaN > 0 is false.
        String strResult = "0";
        if (price > 0) {
            // 12.0 gives "12" and 12.5 gives "12.5". Values beyond the int range saturate the cast
            // and fail the check, so 3e9 prints as "3.0E9".
            if ((int) price == price) {
                strResult = "" + (int) price;

            } else {
                strResult = "" + price;
            }
        }
        return strResult;
    }

    /**
     * NaN makes the unchanged-price check in the watcher fail instead of throwing.
     */
    private static double parsePriceOrNaN(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Hands the click to the GrowingIO agent before the switch runs.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            // 取消编辑
            case R.id.ivBack:
                // Leaves without setting a result.
                onBackPressed();
                break;
            // OK
            case R.id.ivConfirm:
                // Blank or unparseable input only shows a toast. Otherwise the result is set to OK
                // before the save request is sent.
                if (VdsAgent.trackEditTextSilent(priceEditText).toString().length() > 0) {
                    double price;
                    try {
                        // Input such as "." or "1e" throws here and gets the same toast as blank
                        // input.
                        price = Double.parseDouble(VdsAgent.trackEditTextSilent(priceEditText).toString());
                    } catch (NumberFormatException e) {
                        toastMsg(getString(R.string.tv_cityhunter_toast_price_cant_blank));
                        break;
                    }
                    // RESULT_OK is set before the request is sent, so the caller sees OK even if
                    // the save later fails and the user backs out.
                    setResult(Activity.RESULT_OK, new Intent());
                    presenter.savePrice(productId, dateList, price);

                } else {
                    toastMsg(getString(R.string.tv_cityhunter_toast_price_cant_blank));
                }
                break;
            // 选择价格类型
            case R.id.rlEditType:
                // Request code 0 is the one onActivityResult checks.
                Intent intent = new Intent(this, CityHunterCalendarTypeActivity.class);
                intent.putExtra("product_id", productId);
                // The same dates are forwarded, so the type screen works on the same selection.
                intent.putExtra("date_list", dateList);
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful type choice ends this screen too and passes OK up to the caller.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void showLoading(boolean flags) {
        loadAnimationView.setVisibility(flags ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showApplyDialog() {
        // Built once and reused on later saves.
        if (applyDialog == null) {
            applyDialog = new AlertDialog.Builder(this, R.style.OblaRelHunterAlerDialogStyle)
                    .setTitle(R.string.tv_cityhunter_price_submit_apply)
                    .setMessage(getString(R.string.tv_cityhunter_price_need_to_auditing))
                    .setPositiveButton(R.string.btn_me_got_it, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VdsAgent.onClick(this, dialog, whichButton);
                            // dismiss() fires the dismiss listener below, so the button finishes
                            // the screen just like any other dismissal.
                            applyDialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    })
                    .create();
        }

        // Prevents a second show and showing on a finishing activity.
        if (!applyDialog.isShowing() && !isFinishing()) {
            Utility.showDialogWithOblaRelHunterStyle(applyDialog);
        }
    }

    @Override
    public void showNetworkError() {
        // Presenter callbacks can arrive after finish() has begun, so nothing is shown then.
        if (!isFinishing()) {
            Utility.showToast(this, R.string.toast_error_network);
        }
    }

    @Override
    public void toastMsg(String msg) {
        // Same finishing guard as showNetworkError.
        if (!isFinishing()) {
            Utility.showToastMessage(this, msg);
        }
    }
}
