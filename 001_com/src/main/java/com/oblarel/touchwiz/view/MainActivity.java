/*
 * Binds to the SAOblarelConsumerImpl service when created and follows a connect sequence driven by
 * its receiver callbacks. Once bound, it registers a receiver and searches for peers. A found peer
 * is connected, and a successful connection hands over an API whose status check decides the
 * screen. Status 0 fetches the current trip, and a trip opens the recorder. Failures, login or
 * trip problems and lost links show a reconnect prompt whose button either searches again or
 * rechecks status. On destroy it closes the connection and then unbinds.
 */
package com.oblarel.touchwiz.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import bean.Trip;

import com.oblarel.touchwiz.R;
import com.oblarel.touchwiz.backend.API;
import com.oblarel.touchwiz.backend.SAOblarelConsumerImpl;
import com.oblarel.touchwiz.util.Logger;
import com.oblarel.touchwiz.view.base.BaseFragmentActivity;
import com.oblarel.touchwiz.view.fragment.ConnectFragment;
import com.oblarel.touchwiz.view.fragment.ReConnectFragment;
import com.oblarel.touchwiz.view.fragment.RecordTrackFragment;
import com.samsung.android.sdk.accessory.SAPeerAgent;

/**
 * Shows one of three fragments in R.id.llContent: connecting, reconnect prompt, or the trip
 * recorder. Each is reused; a prompt that is showing is replaced by a new one.
 */
public class MainActivity extends BaseFragmentActivity {
	/**
	 * The load methods cache and reuse these fragments. The recorder is created once and kept, so
	 * later receiver updates reach the same instance.
	 */
	private ReConnectFragment reConnectFragment;
	private ConnectFragment connectFragment;
	private RecordTrackFragment recordTrackFragment;
	// 除了在RecordTrackFragment为动态设置，其他两个UI为固定的，所以在MainActivity中直接设置属性
	private TextView tvTitle;
	
	/**
	 * Set by onConnectOK. The status-check listener and the recorder call through it, so it stays
	 * null until a connection succeeds.
	 */
	private API mApi;
    private SAOblarelConsumerImpl mBackendService = null;
    private Handler handler;
    private FragmentManager fragmentManager;
    
    // 连接服务相关
    boolean mIsBound = false;
    /**
     * Runs on the main thread. Once bound, it registers mOblarelReceiver and starts the peer
     * search, which is the first step of the connect sequence.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
    	// Clearing the reference and the flag stops closeConnection and onPeerFound from using the
    	// service.
    	public void onServiceDisconnected(ComponentName name) {
    		mBackendService = null;
    		mIsBound = false;
    		Logger.e("serviceDisconnected");
    	}
    	
    	public void onServiceConnected(ComponentName name, IBinder service) {
        	SAOblarelConsumerImpl.LocalBinder mLocalBinder = (SAOblarelConsumerImpl.LocalBinder)service;
	        mBackendService = mLocalBinder.getService();
	        mIsBound = true;
	        mBackendService.registerOblarelReceiver(mOblarelReceiver);
	        mBackendService.findPeers();
	        Logger.e("serviceConnected");
    	}
    };
    
    /**
     * 接收器(处理后台服务返回的数据)
     */
    private SAOblarelConsumerImpl.OblarelReceiver mOblarelReceiver = new SAOblarelConsumerImpl.OblarelReceiver() {
    	
    	// 收到当前行程信息
		@Override
		public void onTripReceived(final Trip trip) {
			// Screen changes are posted to handler, which belongs to the thread that ran onCreate,
			// so fragment transactions run there whatever thread delivers the callback.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 有当前行程
					if (trip.hasTrip) {
						loadRecordTrackFragment(trip);
					// 没有当前行程
					} else {
						loadReconnectFragment(getString(R.string.tvNotHasTrip));
					}
				}
			});
		}
		
		// 发现peer
		@Override
		public void onPeerFound(SAPeerAgent uRemoteAgent) {
			// A null agent means no peer was found. A found peer is connected only while the
			// service is still bound, and the outcome comes back through onConnectOK or
			// onConnectFailed.
			if(uRemoteAgent == null)	{
				handler.post(new Runnable() {
					@Override
					public void run() {
						loadReconnectFragment(getString(R.string.tvNotFoundPeer));
					}
				});
	        } else {
	        	if(mIsBound) {
	        		mBackendService.establishConnection(uRemoteAgent);
	        	}
	        }
		}
		
		// 连接失败
		@Override
		public void onConnectFailed() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadReconnectFragment(getString(R.string.tvNotFoundPeer));
				}
			});
		}
		
		// 连接成功
		@Override
		public void onConnectOK(API api) {
			// The stored API is needed by later steps. The status result comes back through
			// onCheckStatus.
			mApi = api;
			mApi.checkStatus();
		}
		
		// 检查手机端当前状态
		@Override
		public void onCheckStatus(final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Example: status 0 shows the retrieving screen and requests the trip, whose
					// reply arrives in onTripReceived. Statuses 1 and 2 show a prompt whose button
					// rechecks status. Any other value changes nothing, so the connecting screen
					// stays.
					switch(status) {
						// 正常
						case 0:
							loadConnectFragment(getString(R.string.dataIsBeingRetrieved));
							mApi.getCurrentTrip();
							break;
							
						// 未登录
						case 1:
							loadReconnectFragment(getString(R.string.tvNotHasLogin), new CheckStatusOnClickListener());
							break;
							
						// 没有可以记录的行程
						case 2:
							loadReconnectFragment(getString(R.string.tvNotHasTrip), new CheckStatusOnClickListener());
							break;
					}
				}
			});
		}
		
		// 实时更新KM数
		@Override
		public void onUpdataMileage(final double mileage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					addMileageToRecordTrackFragment(mileage);
				}
			});
		}
		
		// 断开连接
		@Override
		public void onLostConnect() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadReconnectFragment(getString(R.string.tvLostConnect));
				}
			});
		}
		
		// 实时更新记录模式
		@Override
		public void onUpdataTrackMode(final int mode) {
			handler.post(new Runnable() {
				@Override	
				public void run() {
					updataRecordTrackFragmentTrackMode(mode);
				}
			});
		}
		
		// 实时更新行程KM数
		@Override
		public void onUpdateTrackMileage(final double totalMileage) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateMileageToRecordTrackFragment(totalMileage);
				}
			});
		}
		
		// 更新当前行程名称
		@Override
		public void onUpdateTripName(final String tripName) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateTripNameRecordTrackFragmentTrackMode(tripName);
				}
			});
		}

		@Override
		public void onDeleteTrip() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadReconnectFragment(getString(R.string.tvNotHasTrip), new CheckStatusOnClickListener());
				}
			});
		}
		
		@Override
		public void onGpsStatusChange(boolean gpsIsEnable) {
			// This only sets a field on the recorder's stored trip and touches no view, so it is
			// called directly without the handler.
			updataGpsStatusRecordTrackFragment(gpsIsEnable);
		}
		
		@Override
		public void onLogoutUser() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadReconnectFragment(getString(R.string.tvLogoutUser), new CheckStatusOnClickListener());
				}
			});
			
		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		// Binding before handler exists works because connection callbacks are delivered on the
		// main thread after onCreate returns.
		doBindServiceToConsumerService();
		
		// 初始化handler
		handler = new Handler();
		// 初始化fragment并显示连接中的页面
		fragmentManager = this.getSupportFragmentManager();
		// The connecting screen stays until a receiver callback replaces it.
		loadConnectFragment(getString(R.string.tvConnectingPeer));
	}
	
	@Override
    protected void onDestroy() {
        // The connection is closed while the service reference is still held, and only then is the
        // service unbound.
        closeConnection();
	    doUnbindService();
		super.onDestroy();
	}
	
	/**
	 * 绑定{@link SAOblarelConsumerImpl}服务
	 */
	private void doBindServiceToConsumerService() {
        // mIsBound first records whether the bind request was accepted. onServiceConnected sets it
        // again later.
        mIsBound = bindService(new Intent(this, SAOblarelConsumerImpl.class), serviceConnection, Context.BIND_AUTO_CREATE);
        Logger.e("mIsBound = " + mIsBound);
	}
	
	/**
	 * 解绑{@link SAOblarelConsumerImpl}服务
	 */
	private void doUnbindService() {
		if(mIsBound) {
			unbindService(serviceConnection);
			mIsBound = false;
		}
	}
	
	/**
	 * 关闭连接
	 */
	private void closeConnection() {
		if(mIsBound && mBackendService != null) {
			mBackendService.closeConnection();
		}
	}
	
	/**
	 * 重新连接Fragment. 
	 * @param prompt 提示信息
	 */
	private void loadReconnectFragment(String prompt) {
		Logger.e("reconnectFragment");
		// The prompt and listener are read only in onCreateView, so an instance already on screen
		// would not show new values, and a fresh one is made.
		if(reConnectFragment == null || reConnectFragment.isAdded()) {
			reConnectFragment = new ReConnectFragment();
		}
		// 设置重新连接Fragment提示信息
		reConnectFragment.setText(prompt);
		// 重新连接按钮点击事件监听器
		reConnectFragment.setReconnectClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadConnectFragment(getString(R.string.tvConnectingPeer));
				mBackendService.findPeers();
			}
		});
		
		tvTitle.setText(R.string.app_name);
		
		// commitAllowingStateLoss lets callbacks that arrive after state is saved still switch
		// screens. The isDestroyed check skips commits on a torn-down activity.
		if(!this.isDestroyed()) {
			fragmentManager.beginTransaction().replace(R.id.llContent, reConnectFragment).commitAllowingStateLoss();
		}
	}
	
	/**
	 * 重新连接Fragment. 
	 * @param prompt 提示信息
	 */
	private void loadReconnectFragment(String prompt, OnClickListener onClickListener) {
		// Same as the one-argument form, except the caller picks the button's action, which here
		// is always the status recheck.
		Logger.e("reconnectFragment");
		if(reConnectFragment == null || reConnectFragment.isAdded()) {
			reConnectFragment = new ReConnectFragment();
		}
		tvTitle.setText(R.string.app_name);
		// 设置重新连接Fragment提示信息
		reConnectFragment.setText(prompt);
		// 重新连接按钮点击事件监听器
		reConnectFragment.setReconnectClickListener(onClickListener);
		if(!this.isDestroyed()) {
			fragmentManager.beginTransaction().replace(R.id.llContent, reConnectFragment).commitAllowingStateLoss();
		}
	}
	
	/**
	 * 正在连接Fragment.
	 */
	private void loadConnectFragment(String prompt) {
		// Same reuse rule as the reconnect prompt, because the prompt text is applied only when
		// the view is created.
		if(connectFragment == null || connectFragment.isAdded()) {
			connectFragment = new ConnectFragment();
		}
		connectFragment.setPrompt(prompt);
		tvTitle.setText(R.string.app_name);
		if(!this.isDestroyed()) {
			fragmentManager.beginTransaction().replace(R.id.llContent, connectFragment).commitAllowingStateLoss();
		}
		
	}
	
	
	private void loadRecordTrackFragment(Trip trip) {
		if(trip == null) {
			loadReconnectFragment(getString(R.string.tvNotHasTrip));
		}
		// setAPI is called before setTrip. If the view is not built yet, setTrip only stores the
		// trip and loadData applies it later.
		if(recordTrackFragment == null) {
			recordTrackFragment = new RecordTrackFragment();
		}
		recordTrackFragment.setAPI(mApi);
		// 设置行程相关信息
		recordTrackFragment.setTrip(trip);
		if(!this.isDestroyed()) {
			fragmentManager.beginTransaction().replace(R.id.llContent, recordTrackFragment).commitAllowingStateLoss();
		}
	}
	
	private void addMileageToRecordTrackFragment(double mileage) {
		Logger.e("updataRecordTrack");
		// Updates that arrive before any trip was shown are dropped.
		if(recordTrackFragment != null) {
			recordTrackFragment.addMileage(mileage);
		}
	}
	
	/**
	 * 更新总KM数.
	 * @param totalMileage
	 */
	private void updateMileageToRecordTrackFragment(double totalMileage) {
		if(recordTrackFragment != null) {
			recordTrackFragment.updateMileage(totalMileage);
		}
	}
	
	private void updataRecordTrackFragmentTrackMode(int mode) {
		Logger.e("updataRecordTrack");
		if(recordTrackFragment != null) {
			recordTrackFragment.updataMode(mode);
		}
	}
	
	private void updateTripNameRecordTrackFragmentTrackMode(String tripName) {
		if(recordTrackFragment != null) {
			recordTrackFragment.updateTripName(tripName);
		}
	}
	
	private void updataGpsStatusRecordTrackFragment(boolean gpsIsEnable) {
		if(recordTrackFragment != null) {
			recordTrackFragment.setGpsStatus(gpsIsEnable);
		}
	}
	
	/**
	 * 重新连接按钮的点击事件监听器
	 *
	 */
	private class CheckStatusOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Logger.e("checkStatus");
			// Login and trip problems keep the existing connection, so this rechecks status
			// through mApi instead of searching for peers again.
			loadConnectFragment(getString(R.string.tvCheckingStatus));
			mApi.checkStatus();
		}
	}
}
