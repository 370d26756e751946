/*
 * Holds iszk and stoptime as strings and service_stop as a boolean, each behind its own getter and
 * setter with no checks.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 是否享受折扣
 */
public class IsZKBean {

    private String iszk;
    private String stoptime;
    /**
     * A primitive, so a value never set reads false and can't be told apart from an explicit
     * false.
     */
    private boolean service_stop;

    public String getIszk() {
        return iszk;
    }

    public void setIszk(String iszk) {
        this.iszk = iszk;
    }

    public String getStoptime() {
        return stoptime;
    }

    public void setStoptime(String stoptime) {
        this.stoptime = stoptime;
    }

    public boolean isService_stop() {
        return service_stop;
    }

    public void setService_stop(boolean service_stop) {
        this.service_stop = service_stop;
    }
}
