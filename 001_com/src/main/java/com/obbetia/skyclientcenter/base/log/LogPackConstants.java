/*
 * Lists the business categories used to tag logging events; only the constant names are defined,
 * with no values or behaviour attached.
 */
package com.obbetia.skyclientcenter.base.log;

public class LogPackConstants {
	//日志打点业务类型
	public static enum BusinessEnum{
		DPHit,
		DPOnlineSearch,
		DPIPTV,
		DPRsPush,
		DPUnConnect,
		DPSearchResult,
		DPButtonOn,
		DPDevConnect,
		DPAppStart,
		DPRecomPageHit,
		DPResPageHit,
		DPCategoryPageHit,
		DPVideoFilterHit,
		DPVideoSearchHit,
		DPAppUpdate,
		DPAppPageHit,
		DPAppSearch,
		DPAppInstall,
		DPDeviceAppStat,
		DPResPush,
		DPBrowserPageOpen,
		DPRemote,
		DPCollection,
		DPTVBind
	}
}
