/*
 * One page of apps in a category: data holds only that page, while count is the total over all
 * pages, so count can exceed data's size.
 */
package com.obbetia.skyclientcenter.base.http.bean.app;

import java.util.List;

/**
 * 一个分类下的一页应用（ctype=classlist），count 为应用总数
 */
public class AppSortListBean {

    private List<AppSortListData> data;
    private int count;

    public List<AppSortListData> getData() {
        return data;
    }

    public void setData(List<AppSortListData> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
