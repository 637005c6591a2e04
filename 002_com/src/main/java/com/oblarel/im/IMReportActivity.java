/*
 * Lets the user report another chat user by picking one of five reasons, typing a free-text
 * reason, or both, and sends the report to the server. onCreate sets the layout and calls
 * initViews, which reads the target from the intent, fills the radio labels from a string array
 * and applies hunter-mode styling. reportOnclick turns the checked button's position into a report
 * type and posts it through Retrofit, closing the screen only on success. finish also hides the
 * soft keyboard opened for the reason field.
 */
package com.oblarel.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.oblarel.R;
import com.oblarel.im.base.BaseActivity;
import com.oblarel.im.http.ImApi;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.utility.PrefUtils;

import java.lang.reflect.Field;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IMReportActivity extends BaseActivity {
    @Bind(R.id.iv_back)
    protected ImageView iv_back;
    @Bind(R.id.tv_name)
    protected TextView tv_name;
    @Bind(R.id.tv_report)
    protected TextView tv_report;
    @Bind(R.id.rb_report1)
    protected RadioButton rb_report1;
    @Bind(R.id.rb_report2)
    protected RadioButton rb_report2;
    @Bind(R.id.rb_report3)
    protected RadioButton rb_report3;
    @Bind(R.id.rb_report4)
    protected RadioButton rb_report4;
    @Bind(R.id.rb_report5)
    protected RadioButton rb_report5;
    @Bind(R.id.toolbar)
    protected View toolbar;
    @Bind(R.id.et_otherreason)
    protected EditText et_otherreason;
    /**
     * Holds the five radio buttons in display order. A button's index plus one is the report type
     * sent to the server.
     */
    protected RadioButton[] radioButtons;

    private String fromUserName;
    private long userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_report);
        initViews();
    }

    private void initViews() {
        fromUserName = getIntent().getStringExtra("from_user_name");
        // A missing user id reads as 0.
        userId = getIntent().getLongExtra("INTENT_PARAM_USER_ID",0);
        tv_name.setText(getResources().getString(R.string.im_report)+" "+fromUserName);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String[] reports = getResources().getStringArray(R.array.im_report_reasons);
        // This must run after the views are bound, because the array takes the field values as
        // they are at this moment.
        radioButtons = new RadioButton[]{rb_report1,rb_report2,rb_report3, rb_report4, rb_report5};
        // mode 2 is the hunter mode
        if (PrefUtils.getUserMode(this) == 2) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.im_location_select_hunter_bg));
            iv_back.setBackgroundResource(R.drawable.cityhunter_hunter_orange_btn_bg_selector);
            tv_report.setBackgroundResource(R.drawable.cityhunter_hunter_orange_btn_bg_selector);
            // Sets TextView's private cursor drawable field by reflection so the text cursor
            // matches the mode's colour. Any failure is swallowed and the default cursor stays.
            try {
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(et_otherreason, R.drawable.im_message_cursor_hunter);
            } catch (Exception ignored) {}
        }else {
            try {
                Field cursor = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursor.setAccessible(true);
                cursor.set(et_otherreason, R.drawable.im_message_cursor_client);
            } catch (Exception ignored) {}
        }
        // Labels are matched to buttons by position. In hunter mode each button also gets the
        // hunter radio drawable on its right side.
        for (int i = 0; i < reports.length; i++) {
            radioButtons[i].setText(reports[i]);
            if (PrefUtils.getUserMode(this) == 2){
                Drawable drawable = getResources().getDrawable(R.drawable.im_report_radio_hunter);
                // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds
                // are set to its minimum size.
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                radioButtons[i].setCompoundDrawables(null,null,drawable,null);
            }
        }
    }

    @OnClick(R.id.tv_report)
    public void reportOnclick(View view){
        // stays at radioButtons.length when no reason is checked
        int reportType = radioButtons.length;
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isChecked()) {
                reportType = i;
                break;
            }
        }
        // Example: with the third button checked, reportType is 2 and the server receives 3. With
        // nothing checked but text typed, reportType is 5 and 6 is sent.
        String reason = et_otherreason.getText().toString();
        // Sending is blocked only when no button is checked and the text is also empty. A checked
        // reason with empty text is still sent.
        if (reportType == radioButtons.length && TextUtils.isEmpty(reason)) {
            Toast.makeText(this, getString(R.string.im_report_action_tip), Toast.LENGTH_SHORT).show();
        } else {
            // The request runs asynchronously. Retrofit on Android delivers the callbacks on the
            // main thread, so showing toasts and calling finish there is allowed.
            ApiService.create(ImApi.class).reportTarget("user", userId, reportType + 1, reason).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // A non-successful response leaves the screen open so the user can try again.
                    // Only success closes it.
                    if (response.isSuccessful()) {
                        Toast.makeText(IMReportActivity.this,
                                getString(R.string.im_report_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(IMReportActivity.this,
                                getString(R.string.im_report_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Toast.makeText(IMReportActivity.this,
                            getString(R.string.im_report_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Uses the reason field's window token to close the keyboard that was opened for it.
        InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_otherreason.getWindowToken(),0);
    }
}
