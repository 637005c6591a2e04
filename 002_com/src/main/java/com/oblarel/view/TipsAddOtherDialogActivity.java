/*
 * A dialog-style screen with no title bar for editing a custom tag. It is prefilled from the
 * "add_tag" extra, and the soft keyboard is forced open. Confirm returns the raw text under the
 * same "add_tag" key with RESULT_OK, while cancel and back just finish.
 */
package com.oblarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblarel.R;
import com.oblarel.view.base.BaseActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class TipsAddOtherDialogActivity extends BaseActivity {

    private ImageView confirmButton;
    private ImageView cancelButton;
    private EditText tagInput;
    private String addTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tip_other_popup);
        readIntent();
        initViews();
        bindListeners();
        // Shows the keyboard when the window opens and pans the window instead of resizing it, so
        // the dialog stays as laid out.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            addTag = intent.getStringExtra("add_tag");
        }
    }

    private void initViews() {
        confirmButton = (ImageView) findViewById(R.id.btn_trip_setting_confirm);
        tagInput = (EditText) findViewById(R.id.etTipName);
        cancelButton = (ImageView) findViewById(R.id.btn_trip_setting_cancel);
        tagInput.setText(addTag);
        // addTag must be non-null here, since its length is read to put the cursor at the end of
        // the prefilled tag.
        tagInput.setSelection(addTag.length());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Sent untrimmed, with no emptiness check, so the caller must handle blank tags.
                String tag = VdsAgent.trackEditTextSilent(tagInput).toString();
                Intent intent = new Intent();
                intent.putExtra("add_tag", tag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED and
                // no data.
                finish();
            }
        });

    }
}
