/*
 * Pairs a remote-control event-name constant with a hook that receives the clicked button's name.
 */
package com.obbetia.skyclientcenter.umeng.iface;

public interface IRemoteControl {
	/**
	 * 遥控界面统计按钮名称
	 */
	final String UMENG_COUNT_NAME_REMOTE = "remote_function";
	
	/**
	 * 统计遥控按钮点击
	 */
	public void clickRemoteBtn(String name);
	
	

}
