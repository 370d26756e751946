/*
 * Holds one list entry: id, v_id, title and thumb as strings, and price as an int, each read and
 * written through its own getter and setter with no checks.
 */
package com.obbetia.skyclientcenter.base.http.bean;

/**
 * 点播列表中的一个节目
 */
public class MediaPalyBean {

    private String id;
    private String v_id;
    private String title;
    private String thumb;
    /**
     * price is an int, so it reads 0 when never set, while the string fields read null.
     */
    private int price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getV_id() {
        return v_id;
    }

    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
