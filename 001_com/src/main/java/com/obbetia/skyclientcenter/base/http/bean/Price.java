/*
 * Holds one price option as a Serializable bean with plain accessors: a title, the list price as
 * text, the discounted price as a float, a buy type and a selected flag.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 价格：price 为原价，zkprice 为折扣价
 */
public class Price implements java.io.Serializable {

    private String title;
    private String price;
    /**
     * This is a float while price is a String, so comparing the two needs a parse first; it reads
     * 0 until set.
     */
    private float zkprice;
    private String buytype;
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public float getZkprice() {
        return zkprice;
    }

    public void setZkprice(float zkprice) {
        this.zkprice = zkprice;
    }

    public String getBuytype() {
        return buytype;
    }

    public void setBuytype(String buytype) {
        this.buytype = buytype;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
