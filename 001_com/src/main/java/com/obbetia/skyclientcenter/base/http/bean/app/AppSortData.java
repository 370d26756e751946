/*
 * One store category: an id and a display name, both strings, stored and returned as given with no
 * trimming or checks.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

/**
 * 应用商店的一个分类
 */
public class AppSortData {

    private String sortId;
    private String sortName;

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
