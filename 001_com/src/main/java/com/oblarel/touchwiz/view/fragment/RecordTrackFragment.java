/*
 * Shows the current trip's title, distance and recording mode, and lets the user start recording
 * in walk mode (1) or drive mode (2) or stop it (0), sending each choice through api.controlTrack.
 * The activity pushes data in through setTrip, addMileage, updateMileage, updataMode,
 * updateTripName and setGpsStatus. Those that change views do so only after onCreateView has found
 * them, and loadData applies a stored trip at that point. Distance is kept in meters in
 * mileageCount and shown in kilometres with one decimal. The title view lives in the activity
 * layout, not in this fragment's view.
 */
package com.oblarel.touchwiz.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Trip;

import com.oblarel.touchwiz.R;
import com.oblarel.touchwiz.backend.API;
import com.oblarel.touchwiz.util.Logger;

import java.text.DecimalFormat;

public class RecordTrackFragment extends Fragment {
	/**
	 * Distances below this many meters show as "0".
	 */
	private final static double MIN_MILEAGE = 100;
	private TextView tvTitle;
	private TextView tvMileageCount;
	private TextView tvMileage;
	private TextView btnRecord;
	private TextView tvWalk;
	private TextView tvRiding;
	private LinearLayout llRecordTrackMode;
	
	private Trip trip;
	// 当前显示的里程(米)
	private double mileageCount;
	// 当前的记录模式 0未记录 1步行模式 2驾驶模式
	private int currentMode;
	private API api;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title view belongs to the activity, so it is looked up there rather than in the
		// inflated layout.
		tvTitle = (TextView)getActivity().findViewById(R.id.tvTitle);
		View view = inflater.inflate(R.layout.record_track_fragment, null);
		btnRecord = (TextView)view.findViewById(R.id.tvRecordTrack);
		llRecordTrackMode = (LinearLayout)view.findViewById(R.id.llRecordTrackMode);
		tvMileageCount = (TextView)view.findViewById(R.id.tvMileageCount);
		tvWalk = (TextView)view.findViewById(R.id.btnWalkMode);
		tvRiding = (TextView)view.findViewById(R.id.btnDriveMode);
		tvMileage = (TextView)view.findViewById(R.id.tvMileage);
		bindEvent();
		// This applies a trip that setTrip stored before the view existed.
		loadData();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.e("debug", "recordOnResume!!!");
		// Each resume asks for the trip again. The reply reaches the activity's receiver, which
		// passes the new trip back through setTrip and shows this fragment again.
		if(api != null) {
			api.getCurrentTrip();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing tvTitle makes setTrip only store the trip and makes updateTripName skip the
		// activity title while this view is gone.
		tvTitle = null;
	}

	private void bindEvent() {
		// 按钮的点击事件
		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录行程
				if(currentMode == 0) {
					// GPS 正常
					if(trip != null && trip.gpsEnable) {
						// 显示模式选择
						llRecordTrackMode.setVisibility(View.VISIBLE);
					// GPS关闭或者故障
					} else {
						// Reached when there is no trip or its gpsEnable flag is false.
						// setGpsStatus keeps that flag current.
						Toast toast = Toast.makeText(getActivity(), R.string.toast_gps_is_trun_off, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					// Any nonzero mode means recording is on, so a press stops it and sends mode
					// 0.
					btnRecord.setText(R.string.btnRecordTrack);
					currentMode = 0;
					api.controlTrack(currentMode);
					tvMileage.setText(R.string.tvMileage);
				}
			}
		});
		
		// 步行模式
		tvWalk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode chooser is hidden once a mode is picked. The drive handler below does
				// the same with mode 2.
				llRecordTrackMode.setVisibility(View.GONE);
				currentMode = 1;
				btnRecord.setText(R.string.btnPauseRecord);
				tvMileage.setText(R.string.tvNewMileage);
				api.controlTrack(currentMode);
			}
		});
		
		// 驾车模式
		tvRiding.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				llRecordTrackMode.setVisibility(View.GONE);
				currentMode = 2;
				btnRecord.setText(R.string.btnPauseRecord);
				tvMileage.setText(R.string.tvNewMileage);
				api.controlTrack(currentMode);
			}
		});
	}
	
	private void loadData() {
		if(trip != null) {
			// 加载当前行程名
			if(tvTitle != null) {
				tvTitle.setText(trip.tripName);
			}
			// 设置里程
			if(tvMileageCount != null) {
				setMileageCount();
			}
			// 设置记录模式
			updataMode(trip.mode);
		}
	}
	
	private void setMileageCount() {
		// Example: 99 m shows "0", 100 m shows "0.1" and 1234 m shows "1.2". The raw meters are
		// kept in mileageCount so addMileage can add to them.
		mileageCount = trip.mileageCount;
		// 小于100M则为0KM
		if(trip.mileageCount < MIN_MILEAGE) {
			tvMileageCount.setText("0");
		} else {
			DecimalFormat df = new DecimalFormat("0.0");
			tvMileageCount.setText(df.format(trip.mileageCount / 1000));
		}
	}
	
	/**
	 * Same as the no-argument form, but it takes the meters directly, so live updates leave the
	 * stored trip unchanged.
	 */
	private void setMileageCount(double mileage) {
		mileageCount = mileage;
		// 小于100M则为0KM
		if(mileage < MIN_MILEAGE) {
			tvMileageCount.setText("0");
		} else {
			DecimalFormat df = new DecimalFormat("0.0");
			tvMileageCount.setText(df.format(mileage / 1000));
		}
	}
	
	public void setTrip(Trip trip) {
		this.trip = trip;
		// Before the view exists the trip is only stored and loadData applies it later. Afterwards
		// the screen is refreshed at once.
		if(trip != null && tvTitle != null && tvMileageCount != null) {
			tvTitle.setText(trip.tripName);
			setMileageCount();
			
			currentMode = trip.mode;
			updataMode(currentMode);
		}
	}
	
	public void setAPI(API api) {
		this.api = api;
	}
	
	public void addMileage(double mileage) {
		Logger.e("updataMileage tvMileage = " + tvMileageCount);
		if(tvMileageCount != null) {
			// The increment is added to the shown total in meters, not to the rounded label. For
			// example, 1200 m plus 300 m gives 1500 m, which shows "1.5".
			double currentMileage = mileageCount;
			double newMileage = currentMileage + mileage;
			setMileageCount(newMileage);
			Logger.e("currentMileage = " + currentMileage + "; newMileage = " + newMileage);
		}
	}
	
	/**
	 * Replaces the shown total, unlike addMileage, which adds to it.
	 */
	public void updateMileage(double totalMileage) {
		if(tvMileageCount != null) {
			Logger.e("updateMileage = " + totalMileage);
			setMileageCount(totalMileage);
		}
	}
	
	public void updataMode(int mode) {
		if(btnRecord != null) {
			// Example: mode 2 shows the drive label with the new-mileage caption and mode 1 shows
			// the walk label with the same caption. Any other value shows the record label with
			// the plain mileage caption.
			int stringId = R.string.btnRecordTrack;
			int textViewId = R.string.tvNewMileage;
			if(mode == 2) {
				stringId = R.string.btnDriveMode;
				
			} else if(mode == 1) {
				stringId = R.string.btnWalkMode;
			} else {
				textViewId = R.string.tvMileage;
			}
			btnRecord.setText(stringId);
			tvMileage.setText(textViewId);
			// currentMode changes here only when the view exists. The record button reads it to
			// decide between starting and stopping.
			currentMode = mode;
		}
	}
	
	public void updateTripName(String tripName) {
		if(tvTitle != null) {
			tvTitle.setText(tripName);
		}
	}
	
	public void setGpsStatus(boolean gpsIsEnable) {
		// Without a stored trip the GPS change is dropped, and the record button then treats GPS
		// as off.
		if(trip != null) {
			trip.gpsEnable = gpsIsEnable;
		}
	}
}
