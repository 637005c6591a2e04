/* Stand-in for the QQ connect SDK's sign-in listener (a sign-in service, not rebuilt). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
