/*
 * Holds the header row of a trip list in a RecyclerView. It binds the title, trip count and menu
 * button views from the row layout. Taps on the menu button go to the IUserInfoUiController given
 * at construction.
 */
package com.oblarel.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oblarel.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ViewHolderListHeader extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView tripCountText;
    public ImageButton menuButton;

    private MyClickListener clickListener;
    IUserInfoUiController controller;

    public ViewHolderListHeader(IUserInfoUiController controller, View parent) {
        super(parent);
        titleText = (TextView) parent.findViewById(R.id.trip_title);
        tripCountText = (TextView) parent.findViewById(R.id.tv_trip_count);
        menuButton = (ImageButton) parent.findViewById(R.id.show_menu);
        clickListener = new MyClickListener();
        menuButton.setOnClickListener(clickListener);
        this.controller = controller;
    }

    /**
     * Reports each click to the GrowingIO agent, then dispatches by view id; only show_menu is
     * handled. The controller field is read at click time, so it is set by then even though it is
     * assigned after the listener.
     */
    class MyClickListener implements View.OnClickListener {

        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.show_menu:
                    controller.onTripMenuClicked(menuButton);
                    break;
            }
        }
    }
}
