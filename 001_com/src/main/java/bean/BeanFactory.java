/*
 * Converts between the JSON wire format and the bean types. The wire format is an APIRequest
 * envelope with api_id and a nested json object. Other methods read or write the status, trip,
 * mileage, track mode, trip name and GPS fields inside that nested object. Readers use opt
 * lookups, so a missing key gives a default instead of an exception. Writers catch JSONException
 * and can then return null.
 */
package bean;

import com.oblarel.touchwiz.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanFactory {
    
    public static final void getApiRequest(String request, APIRequest outApiRequest) {
	Logger.e("request json = " + request);
	// Null or empty input returns before any field is touched, so outApiRequest keeps whatever
	// values it already had.
	if (request == null || request.isEmpty()) return;
	JSONObject requestJson = null;
	try {
	    requestJson = new JSONObject(request);
	    // A missing api_id reads as 0, and a json value that is absent or not an object gives
	    // null.
	    outApiRequest.apiId = requestJson.optInt(Constant.KEY_API_ID);
	    JSONObject obj = requestJson.optJSONObject(Constant.KEY_JSON);
	    Logger.e("obj = " + obj);
	    outApiRequest.json = obj;
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }
    
    public static final byte[] apiRequestToBytes(APIRequest request) {
	byte[] b = null;
	JSONObject json = new JSONObject();
	try {
	    json.put(Constant.KEY_API_ID, request.apiId);
	    // With org.json, putting a null value removes the key, so a request without a body is sent
	    // with only api_id.
	    json.put(Constant.KEY_JSON, request.json);
	    // Uses the platform default charset, the same one the APIRequest byte constructor uses to
	    // decode.
	    b = json.toString().getBytes();
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return b;
    }

    public static final int getStatus(JSONObject json) {
	// Gives API_ERROR (-1) when status is absent or not numeric.
	return json.optInt(Constant.KEY_STATUS, Constant.API_ERROR);
    }

    public static final String getStatus(int status) {
	JSONObject json = new JSONObject();
	String obj = null;
	try {
	    json.put(Constant.KEY_STATUS, status);
	    obj = json.toString();
	} catch (JSONException e) {
	    e.printStackTrace();
	}

	return obj;
    }
    
    public static final Trip getTrip(JSONObject json) {
	Trip trip = new Trip();
	trip.hasTrip = json.optBoolean(Constant.KEY_HAS_TRIP, false);
	// The other fields are read only when hasTrip is true. Otherwise they keep Java defaults: null
	// name, 0 mileage, mode 0 (equal to TRACK_MODE_OFF) and gps false.
	if (trip.hasTrip) {
	    trip.tripName = json.optString(Constant.KEY_TRIPNAME);
	    trip.mileageCount = json.optDouble(Constant.KEY_MILEAGE);
	    trip.mode = json.optInt(Constant.KEY_TRACK_MODE, Constant.TRACK_MODE_OFF);
	    trip.gpsEnable = json.optBoolean(Constant.KEY_GPS_STATUS, false);
	}
	return trip;
    }
    
    public static final double getMileage(JSONObject json) {
	// Without a default, optDouble yields NaN when mileage is missing or not numeric.
	return json.optDouble(Constant.KEY_MILEAGE);
    }
    
    public static final JSONObject getControlTrackData(int mode) {
	JSONObject json = new JSONObject();
	try {
	    json.put(Constant.KEY_TRACK_MODE, mode);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return json;
    }
    
    public static final int getMode(JSONObject json) {
	return json.optInt(Constant.KEY_TRACK_MODE, Constant.TRACK_MODE_OFF);
    }
    
    public static final String getTripName(JSONObject json) {
	return json.optString(Constant.KEY_TRIPNAME);
    }
    
    public static final boolean getGpsStatus(JSONObject json) {
	return json.optBoolean(Constant.KEY_GPS_STATUS, false);
    }
}
