package com.oblarel.net.bean;

public class NetValues {
    public String msg;
    public String code;

    public boolean isOK() {
        // The API answers error_code 0 when the request succeeded.
        return "0".equals(code);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
