/*
 * A full-width popup window that shows a draft count and reports taps through a callback. The
 * constructor inflates the content once and wires the click handler. Callers then update the
 * number with setDraftNum and register the tap handler with setLaunch.
 */
package com.oblarel.view.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DraftBoxPop extends PopupWindow {
    private View draftBoxView;
    private TextView draftNumText;
    private LaunchDraftView launchDraftView;
    public DraftBoxPop(Context context) {
        super(context);
        draftBoxView = View.inflate(context,R.layout.pop_draft_box,null);
        draftNumText = (TextView) draftBoxView.findViewById(R.id.tv_draft_num);
        // The listener is on the whole inflated content view, so a tap anywhere in the popup
        // counts; the click is passed to VdsAgent before the callback runs.
        draftBoxView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Taps made before setLaunch is called, or after it is given null, do nothing.
                if (launchDraftView != null){
                    launchDraftView.onLaunch();
                }
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(draftBoxView);
        // Gives the window a non-null, transparent background; the popup needs this to handle
        // outside touches and the back key on older platform versions.
        setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * The count is shown as plain decimal text, so 0 and negative values appear as they are.
     */
    public void setDraftNum(int num) {
        draftNumText.setText(String.valueOf(num));
    }
    public void setLaunch(LaunchDraftView launchDraftView){
        this.launchDraftView = launchDraftView;
    }
    public interface LaunchDraftView{
        void onLaunch();
    }
}
