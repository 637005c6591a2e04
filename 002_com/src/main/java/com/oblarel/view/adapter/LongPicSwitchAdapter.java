/*
 * Pages two long-picture fragments built from one trip's preview data. initFragments must run
 * before the pager queries the adapter, because getCount is zero until it fills the list. On a
 * fresh start it builds both fragments from the arguments and keeps those arguments in fields.
 * After the FragmentManager restores state, it keeps the restored fragments instead, ignores the
 * data arguments, and only gives each fragment the new control activity.
 */
package com.oblarel.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oblarel.bean.ISpotPreviewItem;
import com.oblarel.life.LifeLongPictureFragment;
import com.oblarel.net.bean.NetUser;
import com.oblarel.view.PreviewLongPictureActivity;

import java.util.ArrayList;
import java.util.List;

public class LongPicSwitchAdapter extends FragmentPagerAdapter {
    /**
     * Page order is list order. Each call to initFragments appends to this list rather than
     * replacing it.
     */
    public List<LifeLongPictureFragment> fragments = new ArrayList<>();
    private ArrayList<ISpotPreviewItem> spotItems;
    private String title;
    private String subtitle;
    private NetUser user;
    private String startDate;
    private String endDate;
    private String cityName;
    private FragmentManager fragmentManager;

    public LongPicSwitchAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    public void initFragments(ArrayList<ISpotPreviewItem> spotItems,
                              String title,
                              NetUser user,
                              String subtitle,
                              String startDate,
                              String endDate,
                              String cityName,
                              PreviewLongPictureActivity control) {
        // Reuse fragments restored by the fragment manager, otherwise create new ones
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            // Only LifeLongPictureFragment instances are kept, in the manager's order, so other
            // fragments held by the same manager do not become pages.
            for (Fragment fragment : fragments) {
                if (fragment instanceof LifeLongPictureFragment) {
                    LifeLongPictureFragment lifeLongPictureFragment = (LifeLongPictureFragment) fragment;
                    lifeLongPictureFragment.setControl(control);
                    this.fragments.add(lifeLongPictureFragment);
                }
            }
        } else {
            this.spotItems = spotItems;
            this.title = title;
            this.user = user;
            this.startDate = startDate;
            this.endDate = endDate;
            this.cityName = cityName;
            this.subtitle = subtitle;

            // Both pages share the same data and differ only in the final argument: 3 for page 0
            // and 0 for page 1.
            this.fragments.add(LifeLongPictureFragment.newInstance(this.spotItems, this.title, this.user, this.subtitle, this.startDate, this.endDate, this.cityName, 3));
            this.fragments.add(LifeLongPictureFragment.newInstance(this.spotItems, this.title, this.user, this.subtitle, this.startDate, this.endDate, this.cityName, 0));
            this.fragments.get(0).setControl(control);
            this.fragments.get(1).setControl(control);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance. FragmentPagerAdapter calls this only for positions that
        // have no fragment yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
