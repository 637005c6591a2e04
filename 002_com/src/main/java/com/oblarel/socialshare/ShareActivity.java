/*
 * Hosts one helper, chosen by the helper_name extra (1 for the chooser, 2 for Weibo), and forwards
 * its lifecycle calls, results, new intents and Weibo SDK responses to that helper. Extras too
 * large for the intent can be handed over through BigDataHolderStrongReference and are merged in
 * before the helper is chosen. With no helper, the activity finishes, and every finish plays
 * share_activity_exit.
 */
package com.oblarel.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class ShareActivity extends Activity implements IWeiboHandler.Response {

    /**
     * Any other index leaves helper unset, so onCreate finishes the activity.
     */
    public void setShareAcitivtyHelper(int index) {
        if (index == 1) {
            helper = new PlatformsActivityHelper();
        }else if (index == 2) {
            helper = new WeiboActivityHelper();
        }
    }

    public ShareAcitivtyHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean hasLargeData = intent.getBooleanExtra("id_has_big_bundle", false);
        // The real extras wait in the holder under id_bundle. They are merged into this intent and
        // then removed, so the holder does not keep them after this launch.
        if (hasLargeData) {
            Bundle bundle = (Bundle) BigDataHolderStrongReference.getInstance().get("id_bundle");
            if (bundle != null) {
                intent.putExtras(bundle);
                BigDataHolderStrongReference.getInstance().clear("id_bundle");
            }
        }
        // 0 means no helper was requested, and a missing extra also reads as 0.
        int index = intent.getIntExtra("helper_name", 0x0);

        if (index != 0x0) {
            setShareAcitivtyHelper(index);
        }

        if (helper != null) {
            // setActivity must come before onCreate, because helpers use the activity inside
            // onCreate.
            helper.setActivity(this);
            helper.onCreate(savedInstanceState);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (helper != null) {
            helper.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (helper != null) {
            helper.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.destroy();
        }
        // Nulling helper makes any later result or response call finish the activity instead of
        // reaching a destroyed helper.
        helper = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (helper != null) {
            helper.onActivityResult(requestCode, resultCode, data);
        } else {
            finish();
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        if (helper != null) {
            helper.onNewIntent(intent);
        } 
    }

    @Override
    public void onResponse(BaseResponse resp) {
        if (helper != null) {
            helper.onResponse(resp);
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 gives the screen underneath no enter animation, and share_activity_exit
        // animates this one out. The call has to follow super.finish to take effect.
        overridePendingTransition(0, R.anim.share_activity_exit);
    }

}
