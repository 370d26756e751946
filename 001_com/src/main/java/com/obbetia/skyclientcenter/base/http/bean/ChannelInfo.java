package com.obbetia.skyclientcenter.base.http.bean;

/**
 * The type Channel info.
 */
public class ChannelInfo {
    /**
     * Plain data holder. Both flags read false until set, so an unfilled object reports neither
     * free nor pay.
     */
    private String cid;
    private boolean isfree;
    private boolean ispay;

    /**
     * Gets cid.
     *
     * @return the cid
     */
    public String getCid() {
        return cid;
    }

    /**
     * Sets cid.
     *
     * @param cid the cid
     */
    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Is isfree boolean.
     *
     * @return the boolean
     */
    public boolean isIsfree() {
        // Under JavaBeans naming this getter exposes the property "isfree", not "isIsfree". The
        // setter setIsfree matches that name.
        return isfree;
    }

    /**
     * Sets isfree.
     *
     * @param isfree the isfree
     */
    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    /**
     * Is ispay boolean.
     *
     * @return the boolean
     */
    public boolean isIspay() {
        return ispay;
    }

    /**
     * Sets ispay.
     *
     * @param ispay the ispay
     */
    public void setIspay(boolean ispay) {
        this.ispay = ispay;
    }
}
