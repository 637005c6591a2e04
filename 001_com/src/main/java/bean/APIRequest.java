/*
 * Holds one message, an API id plus an optional JSON body, and converts it to and from bytes
 * through BeanFactory.
 */
package bean;

import org.json.JSONObject;

public class APIRequest {
    public int apiId;
    public JSONObject json;
    
    public APIRequest() {
     
    }
    
    public APIRequest(byte[] bs) {
	String request = new String(bs);
	BeanFactory.getApiRequest(request, this);	
    }
    
    public byte[] toByte() {
	return BeanFactory.apiRequestToBytes(this);
    }
}
