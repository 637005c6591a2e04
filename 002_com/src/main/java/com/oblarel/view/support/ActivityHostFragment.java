/*
 * Fragment that runs an activity inside itself through the inherited LocalActivityManager and
 * returns that activity's window decor view as its own view. Subclasses name two activity classes.
 * The second is used when anything in the first attempt throws NoClassDefFoundError. The fragment
 * arguments travel to the hosted activity as the place_arg extra.
 */
package com.oblarel.view.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

abstract public class ActivityHostFragment extends LocalActivityManagerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window w = null;

        try {
            Intent i = new Intent(getActivity(), getMapActivityClass());

            i.putExtra("place_arg", getArguments());
            w = getLocalActivityManager().startActivity("hosted", i);
        }
        catch (NoClassDefFoundError e) {
            Intent i = new Intent(getActivity(), getAMapActivityClass());
            i.putExtra("place_arg", getArguments());
            w = getLocalActivityManager().startActivity("hosted", i);
        }

        // If no window comes back, the view is null and the fragment returns null as its view.
        View result = w != null ? w.getDecorView() : null;

        if (result != null) {
            ViewParent parent = result.getParent();

            // The decor view may still be attached to a parent from an earlier call; adding a view
            // that already has a parent to the new container would throw, so it is detached first.
            if (parent != null) {
                ((ViewGroup) parent).removeView(result);
            }

            result.setVisibility(View.VISIBLE);
            result.setFocusableInTouchMode(true);

            if (result instanceof ViewGroup) {
                ((ViewGroup) result).
                        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return (result);
    }
    protected abstract Class<? extends Activity> getMapActivityClass();
    protected abstract Class<? extends Activity> getAMapActivityClass();
}
