/*
 * Holds the two top-level fields through plain getters and setters; data stays null until set, so
 * check it before reading its list or total.
 */
package com.obbetia.skyclientcenter.collect.bean;

/**
 * The reply of VIDEOLIST_GET_COLLECT: {result, data{collectYingdanList, totalCount}}.
 */
public class CollectVideoListResultBean {

    private int result;
    private CollectVideoListDataBean data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public CollectVideoListDataBean getData() {
        return data;
    }

    public void setData(CollectVideoListDataBean data) {
        this.data = data;
    }
}
