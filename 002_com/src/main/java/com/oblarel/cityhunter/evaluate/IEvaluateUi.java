/*
 * What each evaluation screen must offer its controller: binding data with a role, refreshing,
 * enabling submit, showing the result, three dialogs with caller listeners, dismissing dialogs,
 * and loading state.
 */
package com.oblarel.cityhunter.evaluate;

import android.content.DialogInterface;

import com.oblarel.net.bean.NetCityHunterBase;
import com.oblarel.net.bean.NetCityHunterCommentHunter;

public interface IEvaluateUi {
    void bindData(NetCityHunterBase<NetCityHunterCommentHunter> data, String role);

    void refresh();

    void setSubmitState(boolean canSubmit);

    void showCompleteStatus(NetCityHunterBase<String> baseData);

    void showDialog(DialogInterface.OnClickListener onClickListener);

    void showExitDialog(DialogInterface.OnClickListener onClickListener);


    void showLoading();

    void hideLoading();

    void showRatingDialog(DialogInterface.OnClickListener onClickListener);

    void dismissDialogs();
}
