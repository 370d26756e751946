/*
 * Topic app page with a count and its operation items, reached only through the getters and
 * setters.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import java.util.List;

public class GeneralAppList {
    /**
     * Stays 0 until setCount is called.
     */
    private int count;
    private List<OperationListData> appList;
    public List<OperationListData> getAppList() {
        return appList;
    }
    public  void setAppList(List<OperationListData> appList) {
        this.appList=appList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
