/*
 * Keeps one lazily created shared holder for a list of resource categories, which callers read
 * through the getter and replace through the setter.
 */
package com.obbetia.skyclientcenter.base.app;

import com.obbetia.skyclientcenter.home.bean.ResourceCategoryBean;

import java.util.ArrayList;
import java.util.List;

public class DSPDataCenter {
	private static DSPDataCenter mIntance = null;

	public DSPDataCenter() {
	}

	public static DSPDataCenter sharedDataCenter() {
		if (mIntance == null) {
			mIntance = new DSPDataCenter();
		}
		return mIntance;
	}

	private List<ResourceCategoryBean> mSkyVodCategoryList = new ArrayList<ResourceCategoryBean>();

	public List<ResourceCategoryBean> getSkyVodCategoryList() {
		return mSkyVodCategoryList;
	}

	/**
	 * Replaces the contents in place, so a list obtained earlier from the getter sees the new
	 * entries; the caller's list is copied, not kept.
	 */
	public void setSkyVodCategoryList(List<ResourceCategoryBean> list) {
		mSkyVodCategoryList.clear();
		mSkyVodCategoryList.addAll(list);
	}
}
