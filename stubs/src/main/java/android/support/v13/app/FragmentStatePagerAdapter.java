/* Stand-in for support-v13's FragmentStatePagerAdapter (support-v13 isn't served): a pager adapter whose pages are
   android.app.Fragments that only live while shown or near. A page scrolled away is removed after its state is
   saved; coming back makes a new fragment from getItem with that state. The adapter's state keeps the saved states
   and the live fragments across a recreation. */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class FragmentStatePagerAdapter extends FragmentPages {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<Fragment.SavedState> states = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        if (position < states.size() && states.get(position) != null) {
            fragment.setInitialSavedState(states.get(position));
        }
        grow(fragments, position);
        fragments.set(position, fragment);
        hide(fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        grow(states, position);
        states.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        grow(fragments, position);
        fragments.set(position, null);
        transaction().remove(fragment);
    }

    @Override
    public Parcelable saveState() {
        // This stub always returns a Bundle. The support library's FragmentStatePagerAdapter
        // returns null when there are no saved states and no added fragments.
        Bundle state = new Bundle();
        state.putParcelableArray("states", states.toArray(new Fragment.SavedState[states.size()]));
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                fragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        states.clear();
        fragments.clear();
        Parcelable[] saved = bundle.getParcelableArray("states");
        if (saved != null) {
            for (Parcelable one : saved) {
                states.add((Fragment.SavedState) one);
            }
        }
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                Fragment fragment = fragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    int position = Integer.parseInt(key.substring(1));
                    grow(fragments, position);
                    fragment.setMenuVisibility(false);
                    fragments.set(position, fragment);
                }
            }
        }
    }

    private static <T> void grow(List<T> list, int position) {
        while (list.size() <= position) {
            list.add(null);
        }
    }
}
