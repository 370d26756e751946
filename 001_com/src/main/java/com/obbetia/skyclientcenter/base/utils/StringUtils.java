/*
 * Shared string constants: broadcast action names for collect, web-collect, history and app-status
 * events, plus the fully qualified names of two connect activities. Senders and receivers must use
 * the same value. The fields are public static but not final, so any code can reassign them at run
 * time.
 */
package com.obbetia.skyclientcenter.base.utils;

public class StringUtils {
	public static String collectRemoveAction = "com.obbetia.collect.remove";
	public static String webCollectRemoveAction = "com.obbetia.collect.web.remove";
	public static String collectAddAction = "com.obbetia.collect.add";
	public static String webLastRecordAction = "com.obbetia.web.last_record";
	public static String historyRemoveAction = "com.obbetia.history.remove";

	public static String connectActivityClass = "com.obbetia.skyclientcenter.connect.ConnectActivity";
	public static String connectTipsActivityClass = "com.obbetia.skyclientcenter.connect.ConnectTipsActivity";

	public static String disConnectAction = "ACTION_DIS_CONNNECT";
	public static String updateAppFragmentAction = "ACTION_UPDATE_APPFRAGMENT";

	public static String updateUpdateActivityAction = "ACTION_UPDATE_UPDATEACTIVITY";
	public static String ACTION_APP_STATUS_CHANGED = "ACTION_APP_STATUS_CHANGED";
	public static String ACTION_CANCEL = "ACTION_CANCEL";
}
