/*
 * A general single-line text entry screen. The caller may supply "title", "initialValue" and
 * "wayPoint" extras. OK returns the typed text under "message" with RESULT_OK, and back returns
 * RESULT_CANCELED. readIntent runs before initViews because the views are filled from title and
 * initialValue.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TextEnterActivity extends BaseActivity {
    /**
     * When wayPoint equals this value, an empty message may be returned; any other value,
     * including the -1 used when the extra is missing, requires text.
     */
    public final int defaultMode = 1;
    private TextView titleView;
    private EditText messageInput;
    private ImageButton backButton;
    private ImageButton okButton;
    private String title;
    private String initialValue;
    private int wayPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_enter_activity);
        readIntent();
        initViews();
        bindListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        initialValue = intent.getStringExtra("initialValue");
        wayPoint = intent.getIntExtra("wayPoint", -1);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageInput = (EditText) findViewById(R.id.etMessage);
        backButton = (ImageButton) findViewById(R.id.btnBack);
        okButton = (ImageButton) findViewById(R.id.btnOK);
        okButton.setVisibility(View.VISIBLE);
        if (title != null) {
            titleView.setText(title);
        }
        if (initialValue != null) {
            messageInput.setText(initialValue);
            // Moves the cursor after the prefilled text 200 ms later on a new Handler; for
            // initialValue "abc" the selection ends at index 3.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.setSelection(VdsAgent.trackEditTextSilent(messageInput).length());
                }
            }, 200);
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String message = VdsAgent.trackEditTextSilent(messageInput).toString();
                // The text is not trimmed, so input of only spaces counts as content and is
                // returned as is.
                if (message.isEmpty() && wayPoint != defaultMode) {
                    Utility.showToast(TextEnterActivity.this, R.string.toast_no_content);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("message", message);
                TextEnterActivity.this.setResult(RESULT_OK, intent);
                Logger.e("set Resulted");
                TextEnterActivity.this.finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                TextEnterActivity.this.setResult(RESULT_CANCELED);
                TextEnterActivity.this.finish();
            }
        });
    }

}
