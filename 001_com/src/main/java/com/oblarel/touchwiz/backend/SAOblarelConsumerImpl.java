/*
 * Android service acting as the accessory consumer. It finds peer agents, requests a service
 * connection, and relays every decoded incoming message to one registered OblarelReceiver.
 * findPeers leads to onFindPeerAgentResponse, which hands the peer to the receiver so it can call
 * establishConnection. onServiceConnectionResponse then passes along the connection's API object
 * for sending requests. Replies arrive in SAOblarelConsumerConnection.onReceive and are dispatched
 * by apiId to the matching callback. Register the receiver before findPeers, since every result
 * goes through the mOblarelReceiver field.
 */
package com.oblarel.touchwiz.backend;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import bean.APIRequest;
import bean.BeanFactory;
import bean.Constant;
import bean.Trip;

import com.oblarel.touchwiz.util.Logger;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

public class SAOblarelConsumerImpl extends SAAgent {
	public static final String TAG = "OblarelConsumerService";

	public static final int RESULT_SUCCESS = 1;
	public static final int SERVICE_CONNECTION_RESULT_OK = 0;
	public static final int RESULT_FAILURE = 0;

	private OblarelReceiver mOblarelReceiver;
	
	/**
	 * Returned from onBind so in-process clients can reach this service through
	 * LocalBinder.getService.
	 */
	private final IBinder mBinder = new LocalBinder();

	/**
	 * The live connection: set on a successful connection response and cleared by closeConnection.
	 */
	private SAOblarelConsumerConnection mConnectionHandler = null;

	/**
	 * Passing the socket class lets the framework create SAOblarelConsumerConnection instances
	 * for new connections.
	 */
	public SAOblarelConsumerImpl() {
		super(TAG, SAOblarelConsumerConnection.class);
	}

	@Override
	protected void onFindPeerAgentResponse(SAPeerAgent uRemoteAgent, int result) {
		Logger.e("uRemoteAgent = " + uRemoteAgent + "; result = " + result);
		// Peer results are dropped when no receiver is registered yet.
		if (mOblarelReceiver == null) return;
		mOblarelReceiver.onPeerFound(uRemoteAgent);
	}

	@Override
	protected void onServiceConnectionResponse(SASocket uThisConnection,
			int iConnResult) {
		Logger.e("iConnResult = " + iConnResult);
		switch (iConnResult) {
		case SAOblarelConsumerImpl.SERVICE_CONNECTION_RESULT_OK:
		// Result code 1029 is handled the same as SERVICE_CONNECTION_RESULT_OK.
		case 1029:
			mConnectionHandler = (SAOblarelConsumerConnection) uThisConnection;
			mOblarelReceiver.onConnectOK(mConnectionHandler.api);
			break;
		default:
			if (mOblarelReceiver == null) return;
			mOblarelReceiver.onConnectFailed();
			break;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class LocalBinder extends Binder {
		public SAOblarelConsumerImpl getService() {
			return SAOblarelConsumerImpl.this;
		}
	}

	@Override
	protected void onError(String errorMessage, int errorCode) {
		super.onError(errorMessage, errorCode);
		Logger.e("SA error");
	}

	public void findPeers() {
		findPeerAgents();		
	}
	
	public boolean establishConnection(SAPeerAgent uuidPeerDevice) {
		// This only starts the request. True means a request was issued, and the outcome arrives
		// later in onServiceConnectionResponse.
		boolean bResult = false;
		if (uuidPeerDevice != null) {
			Logger.e("Making peer connection");
			requestServiceConnection(uuidPeerDevice);

			bResult = true;
		}
		return bResult;
	}

	public boolean closeConnection() {
		if (mConnectionHandler != null) {
			mConnectionHandler.close();
			mConnectionHandler = null;
		}
		// Returns true whether or not a connection was open.
		return true;
	}

	public class SAOblarelConsumerConnection extends SASocket {
		public API api;

		public SAOblarelConsumerConnection() {
			super(SAOblarelConsumerConnection.class.getName());
			// Each connection owns one API bound to itself, so requests made through it go out on
			// this socket.
			api = new API(this);
		}

		@Override
		public void onError(int channelId, String errorString, int error) {
			Logger.e("onError");
		}

		@Override
		public void onReceive(int channelId, byte[] data) {
			Logger.e("onReceive channelId = " + channelId);
			// Empty or unparsable data leaves apiId at 0 and json null. That routes to the
			// check-status case, where the null body makes it a no-op.
			APIRequest request = new APIRequest(data);
			Logger.e("Receive apiId = " + request.apiId + "; json = " + request.json);
			switch (request.apiId) {
			case Constant.API_CHECK_STATUS:	{
				// A status reply without a body is skipped rather than reported as API_ERROR.
				if (request.json == null) break;
				int status = BeanFactory.getStatus(request.json);
				mOblarelReceiver.onCheckStatus(status);
				break;
			}
			
			case Constant.API_GET_TRIP:	{
				Trip trip = BeanFactory.getTrip(request.json);
				mOblarelReceiver.onTripReceived(trip);
				break;
			}
			case Constant.API_UPDATE_MILEAGE: {
				double mileage = BeanFactory.getMileage(request.json);
				mOblarelReceiver.onUpdataMileage(mileage);
				break;
			}
			case Constant.API_CONTROL_TRACK: {
				int mode = BeanFactory.getMode(request.json);
				// A switch to mode off also carries the final track mileage, which is delivered
				// before the mode change.
				if (mode == Constant.TRACK_MODE_OFF) {
					double mileage = BeanFactory.getMileage(request.json);
					mOblarelReceiver.onUpdateTrackMileage(mileage);
				}
				mOblarelReceiver.onUpdataTrackMode(mode);
				break;
			}
			case Constant.API_UPDATE_TRACK_MILEAGE: {
				double trackMileage = BeanFactory.getMileage(request.json);
				mOblarelReceiver.onUpdateTrackMileage(trackMileage);
				break;
			}
			case Constant.API_UPDATE_TRIPNAME: {
				String name = BeanFactory.getTripName(request.json);
				mOblarelReceiver.onUpdateTripName(name);
				break;
			}
			case Constant.API_DELETE_CURRENT_TRIP: {
				mOblarelReceiver.onDeleteTrip();
				break;
			}
			case Constant.API_GPS_CHANGE: {
				boolean isEnable = BeanFactory.getGpsStatus(request.json);
				mOblarelReceiver.onGpsStatusChange(isEnable);
				break;
			}
			case Constant.API_LOGIN_USER: {
				// Messages with the API_LOGIN_USER id are reported through onLogoutUser.
				mOblarelReceiver.onLogoutUser();
				break;
				}
			default:
				break;
			}
		}

		@Override
		protected void onServiceConnectionLost(int errorCode) {
			Logger.e("onServiceConnectionLost");
			// Clears the API's socket first, so request methods on any kept reference return early
			// instead of sending.
			api.releaseRes();
			mOblarelReceiver.onLostConnect();
			api = null;
		}

	}

	public boolean registerOblarelReceiver(OblarelReceiver uImageReceiver) {
		// Replaces any earlier receiver, since only one is kept.
		mOblarelReceiver = uImageReceiver;
		return true;
	}

	/**
	 * One callback per connection event and per message type handled in onReceive.
	 */
	public interface OblarelReceiver {
		void onCheckStatus(int status);
		void onConnectOK(API api);
		void onConnectFailed();
		void onLostConnect();
		void onPeerFound(SAPeerAgent puid);
		void onTripReceived(Trip trip);
		void onUpdataMileage(double mileage);
		void onUpdataTrackMode(int mode);
		void onUpdateTripName(String name);
		void onUpdateTrackMileage(double mileage);
		void onDeleteTrip();
		void onGpsStatusChange(boolean isEnable);
		void onLogoutUser();
	}
}
