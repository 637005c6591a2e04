/*
 * WebChromeClient that replaces JavaScript alert and confirm dialogs with app-styled AlertDialogs
 * shown through Utility.showDialogWithOblaRelStyle. Both handlers return true, which tells the
 * WebView the dialog is handled here. The confirm dialog answers its JsResult from its buttons or
 * when it is cancelled.
 */
package com.oblarel.view.customview;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.oblarel.R;
import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class OblarelWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The OK button has no listener; it only dismisses the dialog.
        Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(view.getContext(),R.style.OblaRelAlerDialogStyle).setTitle(view.getContext().getString(R.string.tv_prompt)).setMessage(message).setPositiveButton(view.getContext().getString(R.string.btn_confirm), (DialogInterface.OnClickListener) null).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
                // Returning true consumes every key, including Back, so the non-cancelable alert
                // closes only through its button.
                return true;
            }
        }).setCancelable(false).create());
        // The result is confirmed right away, so the page's script resumes without waiting for the
        // user to close the dialog.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        Utility.showDialogWithOblaRelStyle(new AlertDialog.Builder(view.getContext(), R.style.OblaRelAlerDialogStyle).setTitle(view.getContext().getString(R.string.tv_prompt)).setMessage(message).setPositiveButton(view.getContext().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Confirm makes the page's confirm() call return true, and cancel makes it return
                // false.
                result.confirm();
            }
        }).setNegativeButton(view.getContext().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                result.cancel();

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Any cancel of the dialog also answers false, so the page is not left waiting.
                result.cancel();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.v("onJsConfirm", "keyCode==" + keyCode + "event=" + event);
                // All keys, Back included, are consumed, so a key press never cancels the dialog.
                return true;
            }
        }).create());
        return true;
    }
}
