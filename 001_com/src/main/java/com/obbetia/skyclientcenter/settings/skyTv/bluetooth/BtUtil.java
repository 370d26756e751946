/*
 * Finds BTBean entries by device name alone, the identity BTSettingAdapter uses for duplicates.
 * The first match wins, and the searched bean's name must not be null.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import java.util.List;

public class BtUtil {
	public static boolean isContains(List<BTBean> paramList,BTBean paramBean){
		boolean rst = false;
		for (BTBean btBean : paramList) {
			if(paramBean.getDevName().equals(btBean.getDevName())){
				rst =  true;
				break;
			}
		}
		return rst;
	}

	/**
	 * Returns -1 when no entry has the name.
	 */
	public static int isContainsOfIndext(List<BTBean> paramList,BTBean paramBean){
		int rst = -1;
		for(int i=0;i<paramList.size();i++){
			if(paramBean.getDevName().equals(paramList.get(i).getDevName())){
				rst =  i;
				break;
			}
		}
		return rst;
	}
}
