/*
 * Pairs a name with a list of LiveBean entries. data is null until set, and the list passed to
 * setData is kept as given.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * 直播频道分类
 */
public class LiveTvSort {

    private String name;
    private List<LiveBean> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LiveBean> getData() {
        return data;
    }

    public void setData(List<LiveBean> data) {
        this.data = data;
    }
}
