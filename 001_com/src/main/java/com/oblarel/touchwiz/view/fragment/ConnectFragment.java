/*
 * Shows the connecting screen with a prompt that must be set through setPrompt before the view is
 * built. onCreateView copies it into the layout's text view, and a null prompt leaves the layout's
 * own text.
 */
package com.oblarel.touchwiz.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.touchwiz.R;

public class ConnectFragment extends Fragment {
	private String prompt;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.connecting_fragment, null);
		TextView tvPrompt = (TextView)view.findViewById(R.id.tvPrompt);
		if(prompt != null) {
			tvPrompt.setText(prompt);
		}
		return view;
	}
	
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}	
}
