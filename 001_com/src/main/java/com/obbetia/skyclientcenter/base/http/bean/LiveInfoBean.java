/*
 * Pairs a week string with a list of Program entries. data stays null until set, so callers need a
 * null check before iterating.
 */
package com.obbetia.skyclientcenter.base.http.bean;

import java.util.List;

/**
 * 一天的直播节目单
 */
public class LiveInfoBean {

    private String week;
    private List<Program> data;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public List<Program> getData() {
        return data;
    }

    public void setData(List<Program> data) {
        this.data = data;
    }
}
