/* Stand-in for Alipay's payment task (a billing service, not rebuilt): no payment is ever made; every order
   answers with Alipay's "cancelled by the user" status, 6001, so the app reads it as not paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Answers in Alipay's result form: resultStatus={code};memo={text};result={signed result}. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={payment cancelled: no payment service here};result={}";
    }
}
