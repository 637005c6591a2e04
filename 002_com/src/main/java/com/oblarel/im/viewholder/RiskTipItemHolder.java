/*
 * Shows a risk tip row in the chat list, inflating its own layout and filling the tip text from
 * the bound message. Only BTIMRiskTipMessage messages change the text.
 */
package com.oblarel.im.viewholder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.oblarel.R;
import com.oblarel.im.message.BTIMRiskTipMessage;

public class RiskTipItemHolder extends CommonViewHolder {
    private AVIMTypedMessage message;
    @Bind(R.id.tv_risk_tip)
    protected TextView contentView;

    public RiskTipItemHolder(Context context, ViewGroup root) {
        super(context, root, R.layout.im_chat_risk_tip_layout);
    }

    @Override
    public void bindData(Object o) {
        // The cast needs an AVIMTypedMessage. Any other object throws here before the type check
        // runs.
        message = (AVIMTypedMessage) o;
        // A typed message of another kind leaves contentView as it was, so a reused holder keeps
        // its earlier text.
        if (message instanceof BTIMRiskTipMessage) {
            BTIMRiskTipMessage tip = (BTIMRiskTipMessage) message;
            contentView.setText(tip.getText());
        }
    }
}
