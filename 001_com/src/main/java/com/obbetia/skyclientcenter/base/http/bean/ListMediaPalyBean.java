/*
 * One page of MediaPalyBean entries, with total beside it. result stays null until set, not an
 * empty list, so check it before iterating.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * 一页点播节目
 */
public class ListMediaPalyBean {

    private int total;
    private List<MediaPalyBean> result;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<MediaPalyBean> getResult() {
        return result;
    }

    public void setResult(List<MediaPalyBean> result) {
        this.result = result;
    }
}
