/*
 * Shows a message and a retry button. The activity sets the text and the button listener before
 * adding the fragment, and onCreateView applies both to the inflated layout.
 */
package com.oblarel.touchwiz.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.touchwiz.R;
import com.oblarel.touchwiz.util.Logger;

public class ReConnectFragment extends Fragment {
	private OnClickListener btnReconnectListener;
	private String prompt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reconcent_fragment, null);
		TextView tvPrompt = (TextView)view.findViewById(R.id.tvPrompt);
		TextView btnReConnect = (TextView)view.findViewById(R.id.btnReconnect);
		// Without a listener the button does nothing. A null or empty prompt leaves the layout's
		// default text.
		if(btnReconnectListener != null) {
			btnReConnect.setOnClickListener(btnReconnectListener);
		}
		Logger.e("onCreate prompt = " + prompt);
		if(prompt != null && !prompt.isEmpty()) {
			tvPrompt.setText(prompt);
		}
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}

	/**
	 * The text is only stored, so calling this after the view exists does not change what is
	 * shown.
	 */
	public void setText(String text) {
		prompt = text; 
	}
	
	public void setReconnectClickListener(OnClickListener onClickListener) {
		btnReconnectListener = onClickListener;
	}
	
}
