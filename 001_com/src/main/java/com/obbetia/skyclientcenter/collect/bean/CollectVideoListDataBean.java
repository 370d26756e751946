package com.obbetia.skyclientcenter.collect.bean;

import java.util.List;

/**
 * The data part of the collected film lists reply: one page of lists and the total count.
 */
public class CollectVideoListDataBean {

    private List<VideoListBean> collectYingdanList;
    private int totalCount;

    public List<VideoListBean> getCollectYingdanList() {
        return collectYingdanList;
    }

    public void setCollectYingdanList(List<VideoListBean> collectYingdanList) {
        this.collectYingdanList = collectYingdanList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
