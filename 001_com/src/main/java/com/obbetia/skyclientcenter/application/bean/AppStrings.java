/*
 * Holds the button label constants for app actions, plus three helpers that extract package names
 * from app list, search result and update info lists.
 */
package com.obbetia.skyclientcenter.application.bean;

import com.obbetia.skyclientcenter.base.http.bean.app.AppSortListData;
import com.obbetia.skyclientcenter.base.http.bean.app.SeachResultBean;
import com.obbetia.skyclientcenter.home.bean.AppUpdateInfoBean;

import java.util.ArrayList;
import java.util.List;

public class AppStrings {

	public final static String DOWNLOAD = "下载";
	public final static String WAIT =  "等待";
	public final static String PAUSE =  "暂停";
	public final static String UPDATE =  "更新";
	public final static String INSTALL =  "安装";
	public final static String INSTALLing =  "安装中";
	public final static String OPEN =  "打开";
	
	
	/**
	 * Returns a new list of package names in input order, keeping duplicates. A null or empty
	 * input gives an empty list, never null.
	 */
	public static List<String> getList(List<AppSortListData> list){
		List<String> outlist = new ArrayList<String>();
		if(list == null || list.isEmpty())
			return outlist;
		for (AppSortListData appListData2 : list) {
			outlist.add( appListData2.getPackagename());
		}
		return outlist;
	}
	
	/**
	 * Same extraction as getList, applied to search result entries.
	 */
	public static List<String> getSeachResultList(List<SeachResultBean.SeachResultData> list){
		List<String> outlist = new ArrayList<String>();
		if(list == null || list.isEmpty())
			return outlist;
		for (SeachResultBean.SeachResultData appListData2 : list) {
			outlist.add( appListData2.getPackagename());
		}
		return outlist;
	}
	
	/**
	 * Same extraction as getList, applied to update info entries, so callers can compare these
	 * names with package names taken from the other lists.
	 */
	public static List<String> getUpdateList(List<AppUpdateInfoBean> list){
		List<String> outlist = new ArrayList<String>();
		if(list == null || list.isEmpty())
			return outlist;
		for (AppUpdateInfoBean appListData2 : list) {
			outlist.add( appListData2.getPackagename());
		}
		return outlist;
	} 
}
