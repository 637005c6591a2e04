/*
 * Holds three OblaRelRateView widgets, for good comment, receive order and reply, each found by id
 * in the constructor so binding code only sets their values.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.oblarel.R;
import com.oblarel.view.customview.OblaRelRateView;

public class ViewHolderHunterRate extends RecyclerView.ViewHolder {
    public OblaRelRateView goodCommentRateView;
    public OblaRelRateView receiveOrderRateView;
    public OblaRelRateView replyRateView;

    public ViewHolderHunterRate(View viewItem) {
        super(viewItem);
        goodCommentRateView = (OblaRelRateView) viewItem.findViewById(R.id.goodComment_rate);
        receiveOrderRateView = (OblaRelRateView) viewItem.findViewById(R.id.receiveOrder_rate);
        replyRateView = (OblaRelRateView) viewItem.findViewById(R.id.reply_rate);
    }
}
