/*
 * Declares home-page reporting hooks; most take the caller's Context, plus a category or name as
 * detail where the event has one.
 */
package com.obbetia.skyclientcenter.umeng.iface;

import android.content.Context;

public interface IHome {

	/**
	 * 主页相关
	 */
	public void homePage(Context mContext, String catogory);

	public void homeSearch(Context mContext);

	public void homeAdv(Context mContext);

	public void homeLastBrowse(Context mContext);
	
	public void homeLocal(Context mContext, String name);
	
	public void homeSite(Context mContext, String name);
	
	public void homeRecourseType(String name);
	
}
