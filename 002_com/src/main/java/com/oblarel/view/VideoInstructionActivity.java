package com.oblarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.base.BaseActivity;

/**
 * What the activity videos are (the "explanation" link of HotActivityLiveActivity): a title, the
 * explanation text and a back button.
 */
public class VideoInstructionActivity extends BaseActivity {

    public static void startVideoInstructionActivity(Context context) {
        context.startActivity(new Intent(context, VideoInstructionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_instruction);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
