/*
 * Shows an app-invite share sheet over an empty full-screen frame that closes the activity when
 * tapped. Intent extras are read first, and only type 5 opens the sheet, built with
 * SocialShare.Builder. Before each share, its content callback adjusts the title, link or text for
 * the chosen platform. A completed share, a cancel, or a tap on the frame finishes the activity.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.oblarel.CrashApplication;
import com.oblarel.R;
import com.oblarel.socialshare.OnShareListener;
import com.oblarel.socialshare.ShareData;
import com.oblarel.socialshare.SharePlatform;
import com.oblarel.socialshare.SocialShare;
import com.oblarel.utility.Utility;
import com.oblarel.view.base.BaseActivity;
import com.oblarel.view.customview.NewPlatformsView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

public class ChooseSnsTypeDialogActivity extends BaseActivity {
    private Activity activity;
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is called in setupView, so
        // this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        readIntentExtras();
        setupView();
    }

    private int shareType;
    private long shareId;
    private String shareName;
    private String shareCitys;
    private String shareDate;
    private String shareCover;

    private void readIntentExtras() {
        final Intent intent = getIntent();
        shareText = intent.getStringExtra("text");
        // Missing numeric extras default to -1 and missing strings to null; a missing type opens
        // no sheet.
        shareType = intent.getIntExtra("type", -1);
        shareId = intent.getLongExtra("id", -1);
        shareName = intent.getStringExtra("name");
        shareCitys = intent.getStringExtra("citys");
        shareDate = intent.getStringExtra("date");
        shareCover = intent.getStringExtra("cover");
    }

    private void setupView() {
        activity = ChooseSnsTypeDialogActivity.this;
        FrameLayout mainView = new FrameLayout(ChooseSnsTypeDialogActivity.this);
        // Tapping outside the sheet hits this frame and closes the activity.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        setContentView(mainView);
        // Only type 5 is handled; any other type leaves just the empty frame until it is tapped.
        switch (shareType) {
            case 5:
                showShareDialog();
                break;
        }
    }

    private void showShareDialog() {
        new SocialShare.Builder()
            .setPlatformsView(new NewPlatformsView())
            .setTitle(getString(R.string.app_name))
            .setText(getString(R.string.share_invites_content_to_weixin))
            .setLinkUrl(getString(R.string.app_download_url))
            .setContentCallback(new SocialShare.CustomContentCallback() {
                @Override
                public boolean allowShare(ShareData shareData, SharePlatform platform) {
                    // These changes apply to this share only. WeChat timeline gets its own title
                    // and link, WeChat friend only its link, and Sina Weibo takes the text extra;
                    // other platforms keep the defaults set above. Returning true lets every
                    // platform go ahead.
                    switch (platform) {
                        case WEIXIN_TIMELINE:
                            shareData.title = getString(R.string.share_invites_content_to_weixin);
                            shareData.webUrl = getString(R.string.app_download_url_to_weixin);
                            break;
                        case WEIXIN_FRIEND:
                            shareData.webUrl = getString(R.string.app_download_url_to_weixin);
                            break;
                        case SINA_WEIBO:
                            shareData.text = shareText;
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            })
            .setShareListener(new OnShareListener() {
                @Override
                public void onShareToPlatform(SharePlatform platform) {
                    // A finished share shows a toast through the application context, records a
                    // TalkingData event and closes this activity.
                    Utility.showToast(CrashApplication.getInstance(), R.string.toast_share_success);
                    TCAgent.onEvent(activity, getString(R.string.talking_data_share),
                        getString(R.string.talking_data_share_app));
                    finish();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            })
            .build().share(this);
    }
}
