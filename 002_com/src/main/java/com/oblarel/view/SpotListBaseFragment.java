/*
 * A support-library fragment base that forwards hidden changes, user-visible hints, resume and
 * pause to VdsAgent, each after the framework handler has run. It also keeps a refresh flag and a
 * ListView that callers set through the two setters.
 */
package com.oblarel.view;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class SpotListBaseFragment extends Fragment {

    private boolean refresh;
    private ListView listView;

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The super call runs first so the agent sees the fragment in its updated state.
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

}
