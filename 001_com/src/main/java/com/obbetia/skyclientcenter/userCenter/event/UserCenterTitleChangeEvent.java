/*
 * Immutable: the title text is fixed at construction and read back with getTitle.
 */
package com.obbetia.skyclientcenter.userCenter.event;

/**
 * EventBus 事件：修改用户中心的标题
 */
public class UserCenterTitleChangeEvent {

	private final String title;

	public UserCenterTitleChangeEvent(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
