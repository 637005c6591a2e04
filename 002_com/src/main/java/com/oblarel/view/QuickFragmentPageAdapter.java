/*
 * Pager adapter that serves a fixed list of fragments in order, with optional page titles taken
 * from a parallel array.
 */
package com.oblarel.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

import java.util.List;

public class QuickFragmentPageAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> fragments;

    private String[] titles;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A non-null titles array needs an entry for every position; a null array falls back to
        // the superclass title.
        return titles == null ? super.getPageTitle(position) : titles[position];
    }

    protected QuickFragmentPageAdapter(FragmentManager fm){
        super(fm);
    }

    public QuickFragmentPageAdapter(FragmentManager fm, List<T> fragments, String[] titles){
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

}
