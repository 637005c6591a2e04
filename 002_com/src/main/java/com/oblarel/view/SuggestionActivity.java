/*
 * Feedback screen where the user writes content and an optional contact and sends them to the
 * server. Text watchers keep the submit button enabled only while the content is non-empty, and
 * show the clear icon only while the contact has text. submitFeedback checks connectivity and
 * non-blank content, shows a loading dialog and sends the request through UserApi on an IO thread,
 * observing on the main thread. A successful result closes the screen, while a failure shows a
 * toast and leaves it open.
 */
package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.net.bean.FeedbackResult;
import com.oblarel.net.retrofit.ApiService;
import com.oblarel.net.retrofit.UserApi;
import com.oblarel.utility.ToastUtils;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseCompatActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestionActivity extends BaseCompatActivity implements View.OnClickListener {
    private EditText contactInput;
    private ImageView mClearInput;
    private TextView mCommitFeedBack;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void openSuggestionActivity(Context context) {
        context.startActivity(new Intent(context, SuggestionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggestion_activity);
        this.contactInput = (EditText) findViewById(R.id.suggestion_user);
        this.mClearInput = (ImageView) findViewById(R.id.iv_delete);
        this.mCommitFeedBack = (TextView) findViewById(R.id.suggestion_submit);
        // The button starts grey but is not disabled, so a tap before typing still reaches
        // submitFeedback, which rejects empty content with a toast.
        this.mCommitFeedBack.setTextColor(getResources().getColor(R.color.color_994a4a4a));
        this.mCommitFeedBack.setOnClickListener(this);
        ((EditText) findViewById(R.id.suggestion_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit; whitespace-only content still enables the button, and
                // submitFeedback rejects it after trimming.
                if (TextUtils.isEmpty(s.toString())) {
                    SuggestionActivity.this.mCommitFeedBack.setEnabled(false);
                    SuggestionActivity.this.mCommitFeedBack.setTextColor(SuggestionActivity.this.getResources().getColor(R.color.color_994a4a4a));
                    return;
                }
                SuggestionActivity.this.mCommitFeedBack.setEnabled(true);
                SuggestionActivity.this.mCommitFeedBack.setTextColor(SuggestionActivity.this.getResources().getColorStateList(R.color.selector_text_style2));
            }
        });
        this.contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout.
                    SuggestionActivity.this.mClearInput.setVisibility(View.INVISIBLE);
                } else {
                    SuggestionActivity.this.mClearInput.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(this);
        this.mClearInput.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                return;
            case R.id.iv_delete:
                // Clearing the field fires the contact watcher, which hides the icon again.
                this.contactInput.setText("");
                return;
            case R.id.suggestion_submit:
                submitFeedback();
                return;
            default:
                return;
        }
    }

    private void submitFeedback() {
        // Checked first, so a tap while offline shows a toast without validating or sending
        // anything.
        if (!Utility.isNetworkConnected(getApplication())) {
            ToastUtils.showToast(getApplication(), getString(R.string.suggestion_net_failed));
            return;
        }
        // Content is trimmed before the emptiness check; contact is sent untrimmed and may be
        // empty.
        String content = VdsAgent.trackEditTextSilent((EditText) findViewById(R.id.suggestion_content)).toString().trim();
        String contact = VdsAgent.trackEditTextSilent(this.contactInput).toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplication(), getString(R.string.feedback_content_empty));
            return;
        }
        // The dialog stays up until onCompleted or onError dismisses it.
        final LoadAnimationDialog dialog = new LoadAnimationDialog(this);
        dialog.show();
        // Work is subscribed on the IO scheduler and observed on the main thread, so dismiss, the
        // toasts and finish run on the UI thread.
        ApiService.create(UserApi.class).sendFeedback(content, contact).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<FeedbackResult>() {
            // Set by onNext on an unsuccessful result so that onCompleted only dismisses the
            // dialog. Example: isSuccess false sets failed to true, and onCompleted then skips
            // finish.
            private boolean failed;

            @Override
            public void onCompleted() {
                dialog.dismiss();
                if (!failed) {
                    SuggestionActivity.this.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The activity stays open after an error, so the user can retry.
                dialog.dismiss();
                ToastUtils.showToast(SuggestionActivity.this.getApplication(), SuggestionActivity.this.getString(R.string.suggestion_failed));
            }

            @Override
            public void onNext(FeedbackResult feedbackResult) {
                if (feedbackResult.isSuccess()) {
                    ToastUtils.showToast(SuggestionActivity.this.getApplication(), SuggestionActivity.this.getString(R.string.suggestion_success));
                    // finish is called here and again by onCompleted, since failed stays false on
                    // success.
                    SuggestionActivity.this.finish();
                    return;
                }
                failed = true;
                ToastUtils.showToast(SuggestionActivity.this.getApplication(), SuggestionActivity.this.getString(R.string.suggestion_failed));
            }
        });
    }
}
