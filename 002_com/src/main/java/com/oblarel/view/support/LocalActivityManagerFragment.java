/*
 * Fragment that owns a LocalActivityManager and forwards its create, resume, pause, stop and
 * destroy calls to it, so hosted activities follow the fragment's lifecycle. The manager's state
 * is saved into the fragment's bundle and restored from it. Resume, pause, hidden and visibility
 * changes are also reported to VdsAgent.
 */
package com.oblarel.view.support;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class LocalActivityManagerFragment extends Fragment {
    /**
     * Null until onCreate runs, so subclasses can only use it from onCreate onward.
     */
    private LocalActivityManager localActivityManager;

    protected LocalActivityManager getLocalActivityManager() {
        return(localActivityManager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the state is null; after recreation it is the bundle that
        // onSaveInstanceState stored under the same key.
        Bundle state=savedInstanceState!=null ? savedInstanceState.getBundle("localActivityManagerState"):null;
        // Passing true selects single mode, in which only one hosted activity is resumed at a
        // time.
        localActivityManager=new LocalActivityManager(getActivity(), true);
        localActivityManager.dispatchCreate(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("localActivityManagerState",
                localActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {VdsAgent.onFragmentResume(this);
        super.onResume();
        localActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {VdsAgent.onFragmentPause(this);
        super.onPause();
        // Passes along whether the host activity is finishing, so hosted activities can tell a
        // final teardown from a temporary pause.
        localActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        localActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localActivityManager.dispatchDestroy(getActivity().isFinishing());
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        VdsAgent.setFragmentUserVisibleHint(this,visible);
    }
}
