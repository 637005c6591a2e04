/*
 * Looks up the fragment's swipe layout and order list by id and stores them in its @Bind fields.
 * unbind sets both back to null.
 */
package com.oblarel.cityhunter.pending;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.oblarel.R;

public class ConfirmRescheduleFragment$$ViewBinder<T extends ConfirmRescheduleFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Both views are required; a missing id fails with the field name in the message.
        view = (View) finder.findRequiredView(source, R.id.srlRescheduleOrder,
                "field 'srlRescheduleOrder'");
        // castView checks that the found view has the field's type before the assignment.
        target.srlRescheduleOrder = (SwipeRefreshLayout) finder.castView(view,
                R.id.srlRescheduleOrder, "field 'srlRescheduleOrder'");
        view = (View) finder.findRequiredView(source, R.id.rvRescheduleOrder,
                "field 'rvRescheduleOrder'");
        target.rvRescheduleOrder = (RecyclerView) finder.castView(view,
                R.id.rvRescheduleOrder, "field 'rvRescheduleOrder'");
    }

    @Override
    public void unbind(T target) {
        target.srlRescheduleOrder = null;
        target.rvRescheduleOrder = null;
    }
}
