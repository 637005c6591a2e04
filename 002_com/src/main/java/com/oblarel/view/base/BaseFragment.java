/*
 * Base support-library fragment. After the framework's own handling, it forwards hidden,
 * visibility-hint, resume and pause changes to VdsAgent. It also gives subclasses a toast helper
 * and an empty location hook.
 */
package com.oblarel.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblarel.utility.Utility;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class BaseFragment extends Fragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showToast(int resId) {
		// only queries the activity state; no toast is shown for resource ids
		if (getActivity() != null) {
			getActivity().isFinishing();
		}
	}

	public void showToast(String str) {
		// Shows the text only while the fragment has an activity that is not finishing;
		// getActivity() returns null once the fragment is detached.
		if (getActivity() != null && !getActivity().isFinishing()) {
			Utility.showToastMessage(getActivity(), str);
		}
	}
	
	/**
	 * Empty by default; subclasses that take location updates override it.
	 */
	public void updateLocation(String name, double latitude, double longitude) {}

	@Override
	public void onHiddenChanged(boolean hidden) {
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
