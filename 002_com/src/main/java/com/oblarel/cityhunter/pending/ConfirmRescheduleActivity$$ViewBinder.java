/*
 * Connects the back button in ConfirmRescheduleActivity's layout to its onBtnBack method.
 */
package com.oblarel.cityhunter.pending;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.oblarel.R;

public class ConfirmRescheduleActivity$$ViewBinder<T extends ConfirmRescheduleActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the layout has no btnBack.
        view = (View) finder.findRequiredView(source, R.id.btnBack,
                "method 'onBtnBack'");
        // The debouncing listener ignores a second click that arrives before the first is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onBtnBack();
            }
        });
    }

    @Override
    public void unbind(T target) {
    }
}
