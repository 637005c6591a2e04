/*
 * Binds the risk tip holder's contentView to the tv_risk_tip view from the given source, failing
 * through the finder if that view is missing, and clears the field again on unbind.
 */
package com.oblarel.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.oblarel.R;

public class RiskTipItemHolder$$ViewBinder<T extends RiskTipItemHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.tv_risk_tip, "field 'contentView'");
        target.contentView = finder.castView(view, R.id.tv_risk_tip, "field 'contentView'");
    }

    @Override
    public void unbind(T target) {
        target.contentView = null;
    }
}
