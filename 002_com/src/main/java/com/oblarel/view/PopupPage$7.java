package com.oblarel.view;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PopupPage$7 implements View.OnClickListener {
   PopupPage popupPage;
   TextView allView;

    /**
     * The "all" option clears every subject highlight and the pending tags. pendingTags must be
     * non-null.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        for (int i = 0; i < popupPage.subjectViews.length; i++)
        {
            popupPage.subjectViews[i].setSelected(false);
        }
        popupPage.pendingTags.clear();
        allView.setSelected(true);
    }
}
