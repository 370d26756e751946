/*
 * One page of Segment entries, with total beside it. result is null until set, and a list given to
 * the setter is kept, not copied.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * 一页剧集
 */
public class ListSegmentBean {

    private int total;
    private List<Segment> result;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Segment> getResult() {
        return result;
    }

    public void setResult(List<Segment> result) {
        this.result = result;
    }
}
