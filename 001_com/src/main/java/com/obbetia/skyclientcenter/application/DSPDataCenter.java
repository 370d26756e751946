/*
 * Keeps one shared, lazily created, in-memory list of ResourceCategoryBean categories.
 * setSkyVodCategoryList copies the given items into the existing list instead of replacing it. A
 * list returned earlier by the getter therefore stays the same object and sees each update.
 */
package com.obbetia.skyclientcenter.application;

import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class DSPDataCenter {

    private static DSPDataCenter mIntance = null;

    private List<ResourceCategoryBean> mSkyVodCategoryList = new ArrayList<ResourceCategoryBean>();

    public static DSPDataCenter sharedDataCenter() {
        if (mIntance == null) {
            mIntance = new DSPDataCenter();
        }
        return mIntance;
    }

    public List<ResourceCategoryBean> getSkyVodCategoryList() {
        return mSkyVodCategoryList;
    }

    public void setSkyVodCategoryList(List<ResourceCategoryBean> mSkyVodCategoryList) {
        this.mSkyVodCategoryList.clear();
        this.mSkyVodCategoryList.addAll(mSkyVodCategoryList);
    }


}
