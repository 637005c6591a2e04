/*
 * Holds an API error's message, code and request fields; toString joins them into one line such as
 * "error: x, error_code: y, request: z".
 */
package com.oblarel.sina;

public class ErrorInfo {
    public String error;
    public String errorCode;
    public String request;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("error: ").append(error);
        sb.append(", error_code: ").append(errorCode);
        sb.append(", request: ").append(request);
        return sb.toString();   
    }
}
