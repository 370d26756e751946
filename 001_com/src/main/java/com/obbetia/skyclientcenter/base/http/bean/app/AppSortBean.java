/*
 * Wraps the store's category list; getData returns the list as set, or null before setData is
 * called.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

import java.util.List;

/**
 * 应用商店分类列表（ctype=class）
 */
public class AppSortBean {

    private List<AppSortData> data;

    public List<AppSortData> getData() {
        return data;
    }

    public void setData(List<AppSortData> data) {
        this.data = data;
    }
}
