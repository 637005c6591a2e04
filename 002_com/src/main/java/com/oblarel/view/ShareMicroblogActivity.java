package com.oblarel.view;

import android.os.Bundle;

import com.oblarel.R;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;

/**
 * Shares the "title" and "text" extras to Sina Weibo and finishes when the share is done or
 * cancelled. It has no layout of its own.
 */
public class ShareMicroblogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SocialShare.Builder()
                .setTitle(getIntent().getStringExtra("title"))
                .setText(getIntent().getStringExtra("text"))
                .setDefaultPlatform(SharePlatform.SINA_WEIBO)
                .setShareListener(new OnShareListener() {
                    @Override
                    public void onShareToPlatform(SharePlatform platform) {
                        Utility.showToast(getApplicationContext(), R.string.toast_share_success);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                }).build().share(this);
    }
}
