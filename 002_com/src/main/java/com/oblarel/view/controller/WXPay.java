/*
 * Wraps the WeChat Open SDK for payment: the constructor creates and registers the API object and
 * prepares one alert dialog. sendReq copies server-issued order fields into a PayReq and hands it
 * to WeChat. showError and setConfirmClickListener reuse the same dialog for failures.
 */
package com.oblarel.view.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.oblarel.R;
import com.oblarel.net.bean.NetWxPayInfo;
import com.oblarel.utility.Logger;
import com.oblarel.utility.Utility;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPay {

    private IWXAPI wxApi;

    private AlertDialog alertDialog;
    private Context context;

    public WXPay(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context, "");
        wxApi.registerApp("");
        this.context = context;
        alertDialog = new AlertDialog.Builder(this.context, R.style.OblaRelAlerDialogStyle)
                .setTitle(R.string.tv_prompt)
                .create();
    }

    public void sendReq(NetWxPayInfo netWxPayInfo) {

        PayReq payReq = new PayReq();
        payReq.appId = "";
        // The signature is issued with the other order fields, so all of them are passed through
        // unchanged.
        payReq.sign = netWxPayInfo.sign;
        payReq.nonceStr = netWxPayInfo.nonceStr;
        payReq.packageValue = netWxPayInfo.packageValue;
        payReq.partnerId = netWxPayInfo.partnerId;
        payReq.prepayId = netWxPayInfo.prepayId;
        payReq.timeStamp = netWxPayInfo.timeStamp;
        wxApi.sendReq(payReq);
    }

    public void showError(String errorString) {
        Logger.debug("debug", "errorString = " + errorString);
        // The message is replaced even while the dialog is showing, so the latest error is
        // visible; showing only when hidden avoids a second show.
        alertDialog.setMessage(errorString);
        if(!alertDialog.isShowing()) {
            Utility.showDialogWithOblaRelStyle(alertDialog);
        }
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener onClickListener) {
        // Sets the positive button on the one shared dialog; a later call replaces the previous
        // listener.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.btn_confirm), onClickListener);
    }
}
