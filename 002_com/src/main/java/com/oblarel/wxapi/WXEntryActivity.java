package com.oblarel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oblarel.socialshare.ShareConfig;
import com.oblarel.socialshare.WeixinPlatform;
import com.oblarel.socialshare.WxTimelinePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this activity with the answer to a share request. The answer goes to both WeChat
 * platforms; only the one whose pending transaction matches reports it. The activity shows nothing
 * and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, ShareConfig.wechatAppId);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;
        WeixinPlatform.onShareResult(resp.transaction, success);
        WxTimelinePlatform.onShareResult(resp.transaction, success);
        finish();
    }
}
