package com.obbetia.skyclientcenter.home.fragment;

/**
 * Fragment Tab接口
 */
public interface IClickTab {

	/**
	 * 滚动到顶部
	 */
	void scrollToTop();
	/**
	 * 刷新数据
	 */
	void refreshIfAtTop();
}
