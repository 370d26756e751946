/*
 * Merges the app-store, home, video-service and share reporting contracts with the remaining
 * UI-event hooks, so one implementer records every tracked action. Methods are grouped by screen:
 * search and device connection, side bar, remote control, pushing and browsing, device property
 * settings, and about and settings pages. Most take the caller's Android Context, and some add a
 * content id, URL or name that describes the event.
 */
package com.obbetia.skyclientcenter.umeng.iface;

import android.content.Context;

import com.obbetia.skyclientcenter.umeng.ClickEnum;

/**
 * Extending four interfaces means any implementer must also provide all their methods, and it sees
 * their event-name constants.
 */
public interface IClickAgent extends IAppClickAgent, IHome,
		IVooleClickAgent, IShare {

	/**
	 * 点击动作（包括图片、文字）
	 */
	// 搜索
	public void clickSearchDevice(Context mContext);

	public void serachDeviceSuccess(Context mContext);

	public void searchDeviceFailed(Context mContext);

	/**
	 * Takes only the device name and no Context, unlike the other search and connection hooks.
	 */
	public void connectDevice(String name);

	public void connectSuccess(Context mContext);

	public void connectFailed(Context mContext);

	public void searchContent(Context mContext, String contentId);

	public void hotSearch(Context mContext, String contentId);

	public void searchHistory(Context mContext, String key);

	public void clearSearchHistory(Context mContext);

	/**
	 * No Context parameter here either.
	 */
	public void searchPageClick();

	// 侧栏
	public void sideIcon(Context mContext);

	public void sideSet(Context mContext);

	public void sideCollect(Context mContext);

	public void sideHistory(Context mContext);

	public void clearCollect(Context mContext);

	public void clearHistory(Context mContext);

	public void deleteCollect(Context mContext, String contentId);

	public void deleteHistory(Context mContext, String contentId);

	public void appMall(Context mContext);

	// 遥控
	public void remotedeFinition(Context mContext);

	public void remoteMute(Context mContext);

	public void remoteVolume(Context mContext);

	public void remoteMouse(Context mContext);

	public void remoteChooseDrama(Context mContext);

	public void remotePause(Context mContext);

	public void remoteSeek(Context mContext);

	public void remoteGravity(Context mContext);

	/**
	 * Two entry points for remote-control events: this one names the event with a free string, the
	 * next with a ClickEnum.ClickRemote value, which limits callers to the enum's constants.
	 */
	public void remoteEnter (Context mContext , String ename);
	
	public void remoteClickEnter(Context mContext, ClickEnum.ClickRemote clickRemote);
	public void remoteStopPush(Context mContext);

	// 播放
	public void pushLocalResource(Context mContext, String url);

	public void pushNetVideo(Context mContext, String url);

	public void pushChannel(Context mContext, String url);

	public void tvStick(Context mContext, String url);

	/**
	 * Browser-page actions; only browsePush carries a name.
	 */
	public void browseCollect(Context mContext);

	public void browseCopySite(Context mContext);

	public void browseNextpager(Context mContext);

	public void browsePrepager(Context mContext);

	public void browseFresh(Context mContext);

	public void browseFeedbackProblem(Context mContext);

	public void browseRemote(Context mContext);

	public void browsePush(Context mContext, String name);

	// 配置
	public void deviceAttribute(Context mContext);

	public void propertyClearHistory(Context mContext);

	public void propertyChangePwd(Context mContext);

	public void propertyClearFavorite(Context mContext);

	public void propertyModifyTvName(Context mContext);

	public void propertyChangeWifi(Context mContext);

	public void propertyRestoreFactory(Context mContext);

	public void propertyCheckDongleVersion(Context mContext);

	public void propertyModifyTvBrightness(Context mContext, String name);

	public void propertyModifyTvVolume(Context mContext, String name);

	public void propertyColor(Context mContext, String name);

	public void propertyMute(Context mContext, String name);

	public void propertyBootSource(Context mContext, String name);

	public void propertyPictureDnr(Context mContext, String name);

	public void propertySurround(Context mContext, String name);

	public void propertyMiracastSetting(Context mContext);

	public void propertySharpness(Context mContext, String name);

	public void propertySubwoofer(Context mContext, String name);

	public void propertyPictureMode(Context mContext, String name);

	public void propertyColorTemperature(Context mContext, String name);

	public void propertyContras(Context mContext, String name);

	public void propertySourceSelect(Context mContext, String name);

	public void propertyChangeScreenSize(Context mContext);

	public void propertySoundMode(Context mContext, String name);

	// 设置
	public void aboutusHelp(Context mCotext);

	public void aboutUsDisclaimer(Context mCotext);

	public void aboutUsRate(Context mCotext);

	public void aboutusUpdate(Context mCotext);

	public void aboutUsWelecome(Context mCotext);

	public void aboutUsQuestion(Context mCotext);

	public void settingVoice(Context mCotext, String deviceName);

	public void settintShake(Context mCotext, String deviceName);


}
