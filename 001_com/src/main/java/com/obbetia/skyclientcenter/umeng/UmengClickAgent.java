/*
 * Maps each tracked action to a Umeng event id and sends it with MobclickAgent.onEvent, either
 * with no parameters or with a small parameter map. Methods that take a Context send with it; the
 * rest use the instance from DSPAplication.getInstance(). One-value events go through the private
 * sendEvent, which files the value under "type". The appstore, poster and count methods build
 * their own maps with keys such as "appName", "pkgName", "themeName", "keyWord" and "count". The
 * class has no fields, so the single instance ClickAgent keeps can serve every caller, in any call
 * order.
 */
package com.obbetia.skyclientcenter.umeng;

import android.content.Context;

import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.umeng.ClickEnum.AboutUsEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.BrowseEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.ClickRemote;
import com.obbetia.skyclientcenter.umeng.ClickEnum.CollectEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.HistoryEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.HomeEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.PropertyEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.PushEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.RemoteEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.SearchEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.SideEnum;
import com.obbetia.skyclientcenter.umeng.ClickEnum.TVEnum;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengClickAgent {

	// =========================主界面和侧边栏=============================

	/**
	 * 点击主界面顶部搜索按钮
	 */
	public void clickHomeSearch(Context context) {
		// Enum ids are sent by name: HomeEnum.home_search.toString() is "home_search", because
		// ClickEnum's enums do not override toString.
		MobclickAgent.onEvent(context, HomeEnum.home_search.toString());
	}

	/**
	 * 点击主界面站点
	 * 
	 * @param names
	 *            站点名字
	 */
	public void clickHomeSite(Context context, String names) {
		// names is sent as the "type" value; for example, "news" gives home_site with {type=news}.
		sendEvent(context, HomeEnum.home_site.toString(), names);
	}

	/**
	 * 点击主界面上的fragment
	 * 
	 * @param typeName fragment名字
	 */
	public void clickHomeFragment(Context context, String typeName) {
		// Same pattern as clickHomeSite, using the home_fragment id.
		sendEvent(context, HomeEnum.home_fragment.toString(), typeName);
	}

	/**
	 * 点击侧边栏收藏
	 */
	public void clickSideCollect(Context context) {
		// The side-menu events carry no parameter map.
		MobclickAgent.onEvent(context, SideEnum.side_collect.toString());
	}

	/**
	 * 点击侧边栏历史
	 */
	public void clickSideHistory(Context context) {
		MobclickAgent.onEvent(context, SideEnum.side_history.toString());
	}

	/**
	 * 点击侧边栏设置
	 */
	public void clickSideSet(Context context) {
		MobclickAgent.onEvent(context, SideEnum.side_set.toString());
	}

	/**
	 * 点击侧边栏“自己”的图标
	 */
	public void clickSideIcon(Context context) {
		MobclickAgent.onEvent(context, SideEnum.side_icon.toString());
	}

	/**
	 * 点击搜索设备
	 */
	public void clickSearchDevice(Context context) {
		// The id comes from SideEnum.click_search_device, not from SearchEnum.
		MobclickAgent.onEvent(context, SideEnum.click_search_device.toString());
	}

	/**
	 * 点击设备属性
	 */
	public void clickDeviceAttribute(Context context) {
		MobclickAgent.onEvent(context, SideEnum.device_attribute.toString());
	}

	// =========================搜索界面=============================

	/**
	 * 点击搜索界面 搜索内容
	 * 
	 * @param typeName
	 *            搜索内容
	 */
	public void clickSearchContent(Context context, String typeName) {
		// The search text becomes the "type" value, so each distinct query appears as a separate
		// value of search_content.
		sendEvent(context, SearchEnum.search_content.toString(), typeName);
	}

	/**
	 * 全局搜索点击事件
	 */
	public void clickGlobalSearch() {
		// The only search-screen method without a Context; it sends with the application instance
		// instead.
		MobclickAgent.onEvent(DSPAplication.getInstance(), SearchEnum.search_global_click
				.toString());
	}

	/**
	 * 点击搜索界面 热门搜索
	 * 
	 * @param typeName
	 *            搜索内容
	 */
	public void clickHotSearch(Context context, String typeName) {
		sendEvent(context, SearchEnum.hot_search.toString(), typeName);
	}

	/**
	 * 清除搜索界面 搜索历史
	 */
	public void clearSearchHistory(Context context) {
		MobclickAgent.onEvent(context, SearchEnum.clear_search_history.toString());
	}

	// =========================浏览界面=============================

	/**
	 * 点击首页上部推送
	 */
	public void clickBrowsePush(Context context, String clickNext) {
		// clickNext is recorded as the "type" of browse_push.
		sendEvent(context, BrowseEnum.browse_push.toString(), clickNext);
	}

	/**
	 * 点击首页上部复制站点
	 */
	public void clickBrowseCopySite(Context context) {
		MobclickAgent.onEvent(context, BrowseEnum.browse_copy_site.toString());
	}

	/**
	 * 点击首页上部反馈问题
	 */
	public void clickBrowseFeedback(Context context) {
		MobclickAgent.onEvent(context, BrowseEnum.browse_feedback_problem.toString());
	}

	// =========================底部导航栏界面=========================

	/**
	 * 点击软件调起
	 */
	public void clickTvStick(Context context, String name) {
		// Filed under the tv_stick id from TVEnum, with name as "type".
		sendEvent(context, TVEnum.tv_stick.toString(), name);
	}

	/**
	 * 清空收藏列表
	 */
	public void clearCollect(Context context) {
		MobclickAgent.onEvent(context, CollectEnum.clear_collect.toString());
	}

	/**
	 * 删除指定收藏项
	 * 
	 * @param item
	 *            删除的item名字
	 */
	public void deleteCollect(Context context, String item) {
		// item, the name of the removed entry, is sent as the "type" of delete_collect.
		sendEvent(context, CollectEnum.delete_collect.toString(), item);
	}

	/**
	 * 清空历史记录列表
	 */
	public void clearHistory(Context context) {
		MobclickAgent.onEvent(context, HistoryEnum.clear_history.toString());
	}

	// =========================关于我们界面=============================

	/**
	 * 点击“关于我们”检查更新
	 */
	public void clickAboutUsUpdate(Context context) {
		MobclickAgent.onEvent(context, AboutUsEnum.about_us_update.toString());
	}

	/**
	 * 点击“关于我们”常见问题
	 */
	public void clickAboutUsQuestion(Context context) {
		MobclickAgent.onEvent(context, AboutUsEnum.about_us_question.toString());
	}

	/**
	 * 点击“关于我们”欢迎信息
	 */
	public void clickAboutUsWelcome(Context context) {
		// The id sent is the constant name about_us_welecome, exactly as spelled in AboutUsEnum.
		MobclickAgent.onEvent(context, AboutUsEnum.about_us_welecome.toString());
	}

	/**
	 * 点击“关于我们”免责声明
	 */
	public void clickAboutUsDisclaimer(Context context) {
		MobclickAgent.onEvent(context, AboutUsEnum.about_us_disclaimer.toString());
	}

	// =========================属性界面=============================

	/**
	 * 点击 修改tv的密码
	 */
	public void clickChangePassword(Context context) {
		MobclickAgent.onEvent(context, PropertyEnum.property_change_pwd.toString());
	}

	/**
	 * 点击 修改tv的屏幕大小
	 */
	public void clickScreenSize(Context context) {
		MobclickAgent.onEvent(context, PropertyEnum.property_change_screenSize
				.toString());
	}

	// =========================遥控界面=============================

	/**
	 * 点击遥控器上enter按钮
	 * 
	 * @param command
	 *            方向
	 */
	public void clickRemoteEnter(Context context, String command) {
		// command becomes the "type" of remote_enter.
		sendEvent(context, RemoteEnum.remote_enter.toString(), command);
	}

	// =========================推送界面=============================

	/**
	 * 点击推送频道
	 * 
	 * @param name
	 *            频道名字
	 */
	public void clickPushChannel(Context context, String name) {
		sendEvent(context, PushEnum.push_channel.toString(), name);
	}

	// =========================连接界面=============================

	/**
	 * 点击设备 连接成功
	 */
	public void clickConnectSuccess(Context context) {
		// Connection results reuse SideEnum ids and carry no parameters.
		MobclickAgent.onEvent(context, SideEnum.connect_success.toString());
	}

	/**
	 * 点击设备 连接失败
	 */
	public void clickConnectFailed(Context context) {
		MobclickAgent.onEvent(context, SideEnum.connect_failed.toString());
	}

	// =========================属性面板界面=============================

	/**
	 * 点击投屏设置
	 */
	public void clickMiracastSetting(Context context) {
		MobclickAgent.onEvent(context,
				PropertyEnum.property_miracast_setting.toString());
	}

	/**
	 * 点击检查Dongle版本
	 */
	public void clickCheckDongleVersion(Context context) {
		MobclickAgent.onEvent(context,
				PropertyEnum.property_check_dongle_version.toString());
	}

	/**
	 * 点击 修改电视名称
	 */
	public void clickModifyTvName(Context context) {
		MobclickAgent.onEvent(context, PropertyEnum.property_modify_tv_name
				.toString());
	}

	/**
	 * 点击修改电视音量
	 * 
	 * @param command
	 *            方向
	 */
	public void clickModifyTvVolume(Context context, String command) {
		// Every property method from here to clickBootSource follows one pattern: its PropertyEnum
		// id plus the caller's command as "type". For example, clickSharpness(ctx, "x") sends
		// property_sharpness with {type=x}.
		sendEvent(context, PropertyEnum.property_modify_tv_volume.toString(),
				command);
	}

	/**
	 * 点击修改电视背光亮度
	 * 
	 * @param command
	 *            方向
	 */
	public void clickModifyTvBrightness(Context context, String command) {
		sendEvent(context,
				PropertyEnum.property_modify_tv_brightness.toString(), command);
	}

	/**
	 * 点击对比度
	 * 
	 * @param command
	 *            方向
	 */
	public void clickContrast(Context context, String command) {
		// The id is property_contras, as spelled in PropertyEnum.
		sendEvent(context, PropertyEnum.property_contras.toString(), command);
	}

	/**
	 * 点击静音
	 *
	 * @param command
	 *            方向
	 */
	public void clickMute(Context context, String command) {
		sendEvent(context, PropertyEnum.property_mute.toString(), command);
	}

	/**
	 * 点击色彩
	 *
	 * @param command
	 *            方向
	 */
	public void clickColor(Context context, String command) {
		sendEvent(context, PropertyEnum.property_color.toString(), command);
	}

	/**
	 * 点击清晰度
	 * 
	 * @param command
	 *            方向
	 */
	public void clickSharpness(Context context, String command) {
		sendEvent(context, PropertyEnum.property_sharpness.toString(), command);
	}

	/**
	 * 点击色温
	 * 
	 * @param command
	 *            方向
	 */
	public void clickColorTemperature(Context context, String command) {
		sendEvent(context, PropertyEnum.property_color_temperature.toString(),
				command);
	}

	/**
	 * 点击噪声过滤
	 * 
	 * @param command
	 *            方向
	 */
	public void clickPictureDnr(Context context, String command) {
		sendEvent(context, PropertyEnum.property_picture_dnr.toString(),
				command);
	}

	/**
	 * 点击图像模式
	 * 
	 * @param command
	 *            方向
	 */
	public void clickPictureMode(Context context, String command) {
		sendEvent(context, PropertyEnum.property_picture_mode.toString(),
				command);
	}

	/**
	 * 点击环绕声
	 * 
	 * @param command
	 *            方向
	 */
	public void clickSurround(Context context, String command) {
		sendEvent(context, PropertyEnum.property_surround.toString(), command);
	}

	/**
	 * 点击超低音
	 * 
	 * @param command
	 *            方向
	 */
	public void clickSubwoofer(Context context, String command) {
		sendEvent(context, PropertyEnum.property_subwoofer.toString(), command);
	}

	/**
	 * 点击音效
	 * 
	 * @param command
	 *            方向
	 */
	public void clickSoundMode(Context context, String command) {
		sendEvent(context, PropertyEnum.property_sound_mode.toString(), command);
	}

	/**
	 * 点击信号源
	 * 
	 * @param command
	 *            方向
	 */
	public void clickSourceSelect(Context context, String command) {
		sendEvent(context, PropertyEnum.property_source_select.toString(),
				command);
	}

	/**
	 * 点击开机画面
	 * 
	 * @param command
	 *            方向
	 */
	public void clickBootSource(Context context, String command) {
		sendEvent(context, PropertyEnum.property_boot_source.toString(), command);
	}

	/**
	 * 清空历史记录
	 */
	public void clearPropertyHistory(Context context) {
		// The clear and restore actions send PropertyEnum ids with no parameters.
		MobclickAgent.onEvent(context, PropertyEnum.property_clear_history.toString());
	}
	
	/**
	 * 清空收藏记录
	 */
	public void clearPropertyFavorite(Context context) {
		MobclickAgent.onEvent(context, PropertyEnum.property_clear_favorite.toString());
	}
	
	/**
	 * 恢复出厂
	 */
	public void restoreFactory(Context context) {
		MobclickAgent.onEvent(context, PropertyEnum.property_restore_factory.toString());
	}

	/**
	 * 遥控
	 */
	public void clickRemote(Context context, ClickRemote clk) {
		// The ClickRemote value is the parameter, not the id: voole_movie sends remote_click_enter
		// with {type=voole_movie}. A null clk throws a NullPointerException at clk.toString()
		// before anything is sent.
		sendEvent(context, RemoteEnum.remote_click_enter.toString(),
				clk.toString());
	}

	/**
	 * Helper behind the one-value methods that take a Context. It puts typeName under "type" in a
	 * new HashMap and sends it with the caller's Context. A null typeName is stored as it is,
	 * since HashMap allows null values.
	 */
	private void sendEvent(Context context, String event, String typeName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", typeName);
		MobclickAgent.onEvent(context, event, params);
	}

	/**
	 * 点击本地资源推送按钮
	 */
	public void clickLocalResourcePush(Context context, String resourceType) {
		// resourceType goes under "type" of push_local_resource.
		sendEvent(context, PushEnum.push_local_resource.toString(), resourceType);
	}

	/**
	 * "购卡"界面中点击购卡记录
	 */
	public void clickBuyRecords() {
		// From here on, methods take no Context and send with the instance from
		// DSPAplication.getInstance().
		MobclickAgent.onEvent(DSPAplication.getInstance(), "home_page_click_buy_records");
	}

	/**
	 * 点击购卡记录”界面中“跳转至详情”, 统计按钮的点击次数。
	 */
	public void clickBuyRecordDetail() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "click_buy_record_into_detail");
	}

	/**
	 * 连接设备
	 */
	public void connectDevice(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", code);
		// Builds the same {type=code} map that sendEvent would, but inline, because sendEvent
		// needs a Context and this method uses the application instance.
		MobclickAgent.onEvent(DSPAplication.getInstance(), "connect_device",
				params);
	}

	/**
	 * appstore 点击海报
	 */
	public void clickPoster(String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("themeName", id);

		// The poster id is keyed "themeName" rather than "type".
		MobclickAgent.onEvent(DSPAplication.getInstance(), "appstore_poster_click",
				params);
	}

	/**
	 * appstore 已安装应用数量
	 */
	public void installedAppCount(int count) {
		Map<String, String> params = new HashMap<String, String>();
		// count + "" gives the decimal text, because the parameter map holds only strings; for
		// example, 12 becomes "12".
		params.put("count", count + "");

		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_installedApp_count", params);
	}

	/**
	 * appstore 点击更多应用
	 */
	public void clickMoreApp() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "appstore_moreapp_click");
	}

	/**
	 * appstore 搜索设备
	 */
	public void searchDevice() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "appstore_search_device");
	}

	/**
	 * appstore 设备不支持
	 */
	public void unsupportedApp() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "appstore_unsupport");
	}

	/**
	 * appstore 点击打开应用按钮
	 */
	public void clickOpenApp(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		// The name is keyed "appName", the same key the download and detail events use.
		params.put("appName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_openbtn_click", params);
	}

	/**
	 * appstore 安装应用开始
	 */
	public void installStart(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		// The argument is named appName but filed under "pkgName". installSuccess does the same,
		// so install start and success share that key.
		params.put("pkgName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_install_start", params);
	}

	/**
	 * appstore 下载应用开始
	 */
	public void downloadStart(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_download_start", params);
	}

	/**
	 * appstore 下载应用成功
	 */
	public void downloadSuccess(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_download_success", params);
	}

	/**
	 * appstore 下载应用失败
	 */
	public void downloadFailed(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_download_failed", params);
	}

	/**
	 * appstore 安装应用成功
	 */
	public void installSuccess(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pkgName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_install_success", params);
	}

	/**
	 * appstore 搜索关键词
	 */
	public void searchKey(String searchKey) {
		Map<String, String> params = new HashMap<String, String>();
		// The query is keyed "keyWord", with a capital W, and that exact key is what gets
		// reported.
		params.put("keyWord", searchKey);
		MobclickAgent.onEvent(DSPAplication.getInstance(), "appstore_search_key",
				params);
	}

	/**
	 * appstore 点击应用详情
	 */
	public void clickAppDetail(String appName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appName", appName);
		MobclickAgent.onEvent(DSPAplication.getInstance(),
				"appstore_detail_click", params);
	}

	/**
	 * 分享专题成功统计
	 */
	public void shareSpecialSuccess() {
		// The share events carry no parameters and use the application instance.
		MobclickAgent.onEvent(DSPAplication.getInstance(), "share_special_success");
	}

	/**
	 * 点击分享视频
	 */
	public void shareVideoClick() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "share_video_click");
	}

	/**
	 * 分享视频成功统计
	 */
	public void shareVideoSuccess() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "share_video_success");
	}

	/**
	 * 手机音量键调节tv音量
	 */
	public void volumePhone() {
		// No parameters; only the occurrence is sent, with the application instance.
		MobclickAgent.onEvent(DSPAplication.getInstance(), "volume_phone");
	}

	/**
	 * 点击遥控器上的按钮事件
	 */
	public void clickRemoteFunction(String type) {
		Map<String, String> params = new HashMap<String, String>();
		// Same {type=...} shape as sendEvent, built inline so it can use the application instance
		// instead of a caller Context.
		params.put("type", type);
		MobclickAgent.onEvent(DSPAplication.getInstance(), "remote_function", params);
	}
}
