/*
 * Implements the spot-list view side by toggling the visibility of a title bar, a no-data icon and
 * a loading animation, and hands back-button clicks to the ISpotListController.
 */
package com.oblarel.view;

import android.view.View;
import android.widget.LinearLayout;

import com.oblarel.R;
import com.oblarel.net.bean.SpotList;
import com.oblarel.view.customview.LoadAnimationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class SpotListUi implements View.OnClickListener, ISpotListUi {
    private ISpotListController controller;
    private LoadAnimationView loadAnimationView;
    private LinearLayout noDataIconView;
    private View titleView;

    public void hideTitle() {
        View view = this.titleView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showTitle() {
        View view = this.titleView;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ends the loading state by hiding and stopping the animation; the spotList argument is
     * not read here.
     */
    @Override
    public void setSpotData(SpotList spotList) {
        this.loadAnimationView.setVisibility(View.GONE);
        this.loadAnimationView.stopAnimation();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the GrowingIO agent first; only btnBack is dispatched, and
        // other ids are ignored.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btnBack) {
            this.controller.onBackClicked();
        }
    }

    @Override
    public void setTitleStatus(boolean hide) {
        // true hides the title with GONE and false shows it; both helpers do nothing while
        // titleView is null.
        if (hide) {
            hideTitle();
        } else {
            showTitle();
        }
    }

    @Override
    public void setNoDataIconStatus(boolean hide) {
        LinearLayout linearLayout = this.noDataIconView;
        if (linearLayout != null) {
            linearLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}
