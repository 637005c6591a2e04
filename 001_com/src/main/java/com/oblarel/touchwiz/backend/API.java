/*
 * Builds request envelopes for the check-status, get-trip and control-track calls and sends them
 * over the wrapped accessory socket on one fixed channel. Each request method returns silently
 * once releaseRes has cleared the socket, so calls made after a lost connection send nothing.
 */
package com.oblarel.touchwiz.backend;

import bean.APIRequest;
import bean.BeanFactory;
import bean.Constant;

import com.oblarel.touchwiz.util.Logger;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;

public class API {
    public SASocket mConnectionHandler;
    private int channelId = 0xC7; 
    
    public API(SASocket sasocket) {
	super();
	this.mConnectionHandler = sasocket;
    }
    
    public void releaseRes() {
	mConnectionHandler = null;
    }
    
    public void checkStatus() {
	if (mConnectionHandler == null) return;
	Logger.e("sendGetTrip");
	APIRequest request = new APIRequest();
	// The envelope has no json body, so only api_id goes out.
	request.apiId = Constant.API_CHECK_STATUS;
	sendData(request.toByte());
    }
    
    public void getCurrentTrip() {
	if (mConnectionHandler == null) return;
	APIRequest request = new APIRequest();
	request.apiId = Constant.API_GET_TRIP;
	sendData(request.toByte());
    }
    
    public void controlTrack(int mode) {
	if (mConnectionHandler == null) return;
	APIRequest request = new APIRequest();
	request.apiId = Constant.API_CONTROL_TRACK;
	// The mode is wrapped as a trackMode entry inside the envelope's json field.
	request.json = BeanFactory.getControlTrackData(mode);
	sendData(request.toByte());
    }

    public void sendData(byte[] b) {
	try {
	    // An IOException is only printed, so callers get no signal that the send did not go
	    // through.
	    mConnectionHandler.send(channelId, b);
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
}
