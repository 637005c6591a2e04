/*
 * Part of the API server stand-in: an HTTP reply. The app reads three shapes:
 * plain JSON objects (BeanFactory's org.json parsers, most fastjson beans), the envelope
 * {"status":0,"message":"","data":...} (NetCityHunterBase; status 0 is OK) and, for errors of the
 * old API, {"error_code":n,"prompt":"..."} (Utility.parseErrorCode/parsePrompt) with HTTP 400.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

public final class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Any value as JSON with HTTP 200; nulls are written, so "new_version":null stays. */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int status, Object value) {
        String text = JSON.toJSONString(value, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope with status 0. */
    public static Reply ok(Object data) {
        return json(envelope(0, "", data));
    }

    /** The envelope with a failure status and message, HTTP 200 (the app reads the status). */
    public static Reply fail(int status, String message) {
        return json(envelope(status, message, null));
    }

    public static JSONObject envelope(int status, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("message", message);
        o.put("data", data);
        return o;
    }

    /** {"error_code":errorCode,"prompt":prompt} with the given HTTP status. */
    public static Reply error(int httpStatus, int errorCode, String prompt) {
        JSONObject o = new JSONObject(true);
        o.put("error_code", errorCode);
        o.put("prompt", prompt);
        return json(httpStatus, o);
    }

    /** An empty JSON object, for calls whose answer the app ignores. */
    public static Reply done() {
        return json(new JSONObject());
    }

    public static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }
}
