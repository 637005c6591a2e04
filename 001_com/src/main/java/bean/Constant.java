/*
 * Shared protocol constants. They cover the JSON key names used by BeanFactory, the api_id values
 * that pick a message type, the status codes carried under status, and the track mode values. API
 * ids and status codes overlap numerically, for example API_CHECK_STATUS and STATUS_OK are both 0,
 * so each value only has meaning in its own field.
 */
package bean;

public class Constant {
    public static final int API_ERROR = -1;
    public static final String KEY_API_ID = "api_id";
    public static final String KEY_JSON = "json";
    public static final String KEY_STATUS = "status";
    public static final String KEY_HAS_TRIP = "hasTrip";
    public static final String KEY_MILEAGE = "mileage";
    public static final String KEY_TRIPNAME = "tripName";
    public static final String KEY_TRACK_MODE = "trackMode";
    public static final String KEY_GPS_STATUS = "gpsStatus";
    
    public static final int API_CHECK_STATUS = 0;
    public static final int STATUS_OK = 0;
    public static final int STATUS_NOT_LOGIN = 1;
    public static final int STATUS_NOT_HAS_CURRENT_TRIP = 2;
    
    public static final int API_GET_TRIP = 1;
    public static final int API_UPDATE_MILEAGE = 2;
    public static final int API_CONTROL_TRACK = 3;
    public static final int API_UPDATE_TRACK_MILEAGE = 4;
    public static final int API_UPDATE_TRIPNAME = 5;
    public static final int API_DELETE_CURRENT_TRIP = 6;
    public static final int API_GPS_CHANGE = 7;
    public static final int API_LOGIN_USER = 8;
    
    public static final int TRACK_MODE_OFF = 0;
    public static final int TRACK_MODE_WALK = 1;
    public static final int TRACK_MODE_RIDING = 2;

}
