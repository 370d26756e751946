/*
 * Wraps the general index's operation entries, and the setter keeps the caller's list itself
 * rather than a copy.
 */
package com.obbetia.webSDK.webservice.tcappstore;

import java.util.List;

public class OperationMainData {
    private List<OperationData> list;
    public List<OperationData> getList() {
        return list;
    }
    public void setList(List<OperationData> list) {
        this.list = list;
    }
}
