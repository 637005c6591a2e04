package com.oblarel.im.base;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the chat and city-hunter screens. Like BaseFragment, it binds the subclass's ButterKnife
 * fields and click handlers as soon as the content view is set, so they are usable right after
 * setContentView.
 */
public class BaseActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
    }

    /** Adds the fragment into the container view. */
    protected void addFragment(int containerViewId, Fragment fragment) {
        getFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }
}
