package com.oblarel.net.bean;

public class NetValues {
    public String msg;
    public String code;
    public boolean ok;

    public boolean isOK() {
        return ok;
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
