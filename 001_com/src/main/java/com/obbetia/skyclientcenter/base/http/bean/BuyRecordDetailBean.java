/*
 * Holds one record's fields, all as strings stored exactly as set, with no parsing, checks or
 * defaults. totalfee, start_date and end_date are not numbers or dates here, and any field never
 * set reads null.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 购买记录
 */
public class BuyRecordDetailBean {

    private String orderid;
    private String order_name;
    /**
     * The amount is text, so callers that add or compare fees have to parse it and handle null or
     * non-numeric values.
     */
    private String totalfee;
    private String device_no;
    /**
     * Both dates stay strings, so comparing them as text orders them correctly only when their
     * format sorts that way.
     */
    private String start_date;
    private String end_date;
    /**
     * voole_uid and mac are stored independently; nothing here checks that they belong together.
     */
    private String voole_uid;
    private String mac;
    private String pay_name;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getTotalfee() {
        return totalfee;
    }

    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getVoole_uid() {
        return voole_uid;
    }

    public void setVoole_uid(String voole_uid) {
        this.voole_uid = voole_uid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }
}
