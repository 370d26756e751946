package com.obbetia.skyclientcenter.base.http.bean;

import java.io.Serializable;

/**
 * The type Insert order bean.
 */
public class InsertOrderBean implements Serializable {

    /**
     * Serializable with no declared serialVersionUID, so the runtime derives one from the class
     * shape. Adding, removing or renaming any field here makes earlier serialized instances
     * unreadable. Every field is a String and starts as null.
     */
    private String result;
    /**
     * Accessors keep the underscores (getPay_name, setOrder_status), so the bean property names
     * match these snake_case field names. Renaming a field without its accessors splits the two.
     */
    private String pay_type;
    private String order_status;
    private String device_type;
    private String order_name;
    private String orderid;
    private String order_body;
    /**
     * status and order_status are separate fields, as are result and resultdesc. The shown code
     * never sets one from another.
     */
    private String status;
    /**
     * totalfee is text, not a number, and nothing here checks its format. Code that sums or
     * compares fees has to parse it and handle a null or malformed value.
     */
    private String totalfee;
    private String buytype;
    /**
     * start_date and end_date are stored as raw text in whatever form they arrive. Ordering or
     * comparing them needs parsing first.
     */
    private String end_date;
    private String start_date;
    private String device_no;
    private String pay_name;
    private String resultdesc;
    private String mac;
    private String ip;

    /**
     * Gets resultdesc.
     *
     * @return the resultdesc
     */
    public String getResultdesc() {
        return resultdesc;
    }

    /**
     * Sets resultdesc.
     *
     * @param resultdesc the resultdesc
     */
    public void setResultdesc(String resultdesc) {
        this.resultdesc = resultdesc;
    }

    /**
     * Gets status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Gets pay name.
     *
     * @return the pay name
     */
    public String getPay_name() {
        return pay_name;
    }

    /**
     * Sets pay name.
     *
     * @param pay_name the pay name
     */
    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    /**
     * Gets result.
     *
     * @return the result
     */
    public String getResult() {
        return result;
    }

    /**
     * Sets result.
     *
     * @param result the result
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Gets mac.
     *
     * @return the mac
     */
    public String getMac() {
        return mac;
    }

    /**
     * Sets mac.
     *
     * @param mac the mac
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Gets ip.
     *
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * Sets ip.
     *
     * @param ip the ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Gets totalfee.
     *
     * @return the totalfee
     */
    public String getTotalfee() {
        return totalfee;
    }

    /**
     * Sets totalfee.
     *
     * @param totalfee the totalfee
     */
    public void setTotalfee(String totalfee) {
        this.totalfee = totalfee;
    }

    /**
     * Gets order status.
     *
     * @return the order status
     */
    public String getOrder_status() {
        return order_status;
    }

    /**
     * Sets order status.
     *
     * @param order_status the order status
     */
    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    /**
     * Gets start date.
     *
     * @return the start date
     */
    public String getStart_date() {
        return start_date;
    }

    /**
     * Sets start date.
     *
     * @param start_date the start date
     */
    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    /**
     * Gets end date.
     *
     * @return the end date
     */
    public String getEnd_date() {
        return end_date;
    }

    /**
     * Sets end date.
     *
     * @param end_date the end date
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    /**
     * Gets device no.
     *
     * @return the device no
     */
    public String getDevice_no() {
        return device_no;
    }

    /**
     * Sets device no.
     *
     * @param device_no the device no
     */
    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    /**
     * Gets order name.
     *
     * @return the order name
     */
    public String getOrder_name() {
        return order_name;
    }

    /**
     * Gets orderid.
     *
     * @return the orderid
     */
    public String getOrderid() {
        return orderid;
    }

    /**
     * Sets orderid.
     *
     * @param orderid the orderid
     */
    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    /**
     * Sets order name.
     *
     * @param order_name the order name
     */
    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    /**
     * Gets order body.
     *
     * @return the order body
     */
    public String getOrder_body() {
        return order_body;
    }

    /**
     * Sets order body.
     *
     * @param order_body the order body
     */
    public void setOrder_body(String order_body) {
        this.order_body = order_body;
    }

    /**
     * Gets device type.
     *
     * @return the device type
     */
    public String getDevice_type() {
        return device_type;
    }

    /**
     * Sets device type.
     *
     * @param device_type the device type
     */
    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    /**
     * Gets pay type.
     *
     * @return the pay type
     */
    public String getPay_type() {
        return pay_type;
    }

    /**
     * Sets pay type.
     *
     * @param pay_type the pay type
     */
    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    /**
     * Gets buytype.
     *
     * @return the buytype
     */
    public String getBuytype() {
        return buytype;
    }

    /**
     * Sets buytype.
     *
     * @param buytype the buytype
     */
    public void setBuytype(String buytype) {
        this.buytype = buytype;
    }

}
