/*
 * Immutable: the flag is fixed at construction, true to show the indicator and false to hide it.
 */
package com.obbetia.skyclientcenter.userCenter.event;

/**
 * EventBus 事件：显示或隐藏用户中心的加载提示
 */
public class UserCenterLoadingChangeEvent {

	private final boolean show;

	public UserCenterLoadingChangeEvent(boolean show) {
		this.show = show;
	}

	public boolean isShow() {
		return show;
	}
}
