/*
 * A reply with a success flag and a message; a bean whose success field is never set reports
 * false, and its message stays null.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 接口应答
 */
public class ResponseBean {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
