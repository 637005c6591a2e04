package com.oblarel.view;

import android.view.View;
import android.widget.TextView;

import com.oblarel.net.bean.NetCityHunterInfo;
import com.oblarel.utility.Logger;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class PopupPage$8 implements View.OnClickListener {

   PopupPage popupPage;
   TextView allView;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The view's tag holds an Integer index into popupPage.tags. A missing tag fails on
        // unboxing.
        int tagIndex = (Integer) v.getTag();
        if (!v.isSelected())
        {
            v.setSelected(true);
            boolean success = popupPage.addPendingTag((NetCityHunterInfo) popupPage.tags.get(tagIndex));
            Logger.a("pop", "add " + popupPage.tags.get(tagIndex).name + " , " + success);
        }
        else
        {
            // Unlike addPendingTag, this does not check for a null pendingTags.
            boolean removed =  popupPage.pendingTags.remove(popupPage.tags.get(tagIndex));
            Logger.a("pop", "remove " + popupPage.tags.get(tagIndex).name + " , " + removed);
            v.setSelected(false);
        }

        // Any subject tap turns "all" off. If "all" was already off and nothing is pending after
        // the tap, "all" comes back on.
        if (allView.isSelected())
        {
            allView.setSelected(false);
        }
        else if (popupPage.pendingTags.isEmpty())
        {
            allView.setSelected(true);
        }
    }
}
