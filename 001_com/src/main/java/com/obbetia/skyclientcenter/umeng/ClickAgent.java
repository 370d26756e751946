/*
 * Turns UI actions into Umeng analytics events sent through MobclickAgent.onEvent. Most methods
 * forward to one shared UmengClickAgent held in a static field, and that agent chooses the event
 * id and any parameters. The remaining methods build the event here, either with no parameters or
 * with one "type" parameter through the private sendEvent. Event ids are either enum constant
 * names obtained through toString or string literals. The Context is either the caller's or the
 * instance returned by DSPAplication.getInstance(). The only state is the shared agent, created
 * when the class loads, so the static methods can be called in any order.
 */
package com.obbetia.skyclientcenter.umeng;

import android.content.Context;

import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.umeng.ClickEnum.ClickRemote;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ClickAgent {

	/**
	 * Created once at class load and used by every delegating method below and by callers of
	 * getAgent. It is not final, so code in this package that reassigns it redirects all of those
	 * calls at once.
	 */
	static UmengClickAgent agent = new UmengClickAgent();

	public static void onEvent(UMEventId id) {
		// UMEventId does not override toString, so the constant name is the event id. For example,
		// UMEventId.click_like is sent as "click_like" with no parameter map.
		MobclickAgent.onEvent(DSPAplication.getInstance(), id.toString());
	}

	public static void onEventWithType(UMEventId id, String type) {
		// Same shape as sendEvent but keyed by a UMEventId: onEventWithType(click_collect,
		// "movie") reports "click_collect" with {type=movie}. A new map is built on every call.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		MobclickAgent.onEvent(DSPAplication.getInstance(), id.toString(), params);
	}

	public static UmengClickAgent getAgent() {
		// Returns the same instance the static methods use, so events sent through it match the
		// ones sent through this class.
		return agent;
	}

	/**
	 * 点击主界面顶部搜索按钮
	 */
	public static void clickHomeSearch(Context context) {
		// The caller's Context is the one the event is sent with. The no-context methods further
		// down use DSPAplication.getInstance() instead.
		agent.clickHomeSearch(context);
	}

	/**
	 * 点击主界面站点
	 *
	 * @param names 站点名字
	 */
	public static void clickHomeSite(Context context, String names) {
		// Example: clickHomeSite(ctx, "news") ends up as the event home_site with {type=news},
		// built by UmengClickAgent's own sendEvent.
		agent.clickHomeSite(context, names);
	}

	/**
	 * 点击主界面上的fragment
	 *
	 * @param typeName fragment名字
	 */
	public static void clickHomeFragment(Context context, String typeName) {
		// The fragment name becomes the "type" value of the home_fragment event.
		agent.clickHomeFragment(context, typeName);
	}

	/**
	 * 点击主界面tabHome下的各个item项
	 */
	public static void clickPageItemHome(String typeName) {
		// Sent with the application instance rather than a caller Context. For example,
		// clickPageItemHome("banner") reports page_itemclick_home with {type=banner}.
		sendEvent(ClickEnum.PageItemClick.page_itemclick_home.toString(), typeName);
	}

	/**
	 * 点击主界面tabFound下的各个item项
	 */
	public static void clickPageItemFound(String typeName) {
		// Same pattern as clickPageItemHome with the page_itemclick_found id. The other tab
		// methods differ only in the PageItemClick constant they use.
		sendEvent(ClickEnum.PageItemClick.page_itemclick_found.toString(), typeName);
	}

	/**
	 * 点击主界面tabMyinfo下的各个item项
	 */
	public static void clickPageItemMyinfo(String typeName) {
		sendEvent(ClickEnum.PageItemClick.page_itemclick_myinfo.toString(), typeName);
	}

	/**
	 * 点击主界面tabRank下的各个item项
	 */
	public static void clickPageItemRank(String typeName) {
		sendEvent(ClickEnum.PageItemClick.page_itemclick_rank.toString(), typeName);
	}

	/**
	 * 点击主界面tabSearch下的各个item项
	 */
	public static void clickPageItemSearch(String typeName) {
		sendEvent(ClickEnum.PageItemClick.page_itemclick_search.toString(), typeName);
	}

	/**
	 * 点击主界面底部导航tab页面
	 */
	public static void clickFunctionBottombar(String typeName) {
		// The three FunctionClick methods follow the page-item pattern: the enum name is the id,
		// and typeName becomes the "type" value.
		sendEvent(ClickEnum.FunctionClick.function_click_bottombar.toString(), typeName);
	}

	/**
	 * 点击主界面弹出广告
	 */
	public static void clickFunctionPopupad(String typeName) {
		sendEvent(ClickEnum.FunctionClick.function_click_popupad.toString(), typeName);
	}

	/**
	 * 使用parseurl的点击
	 */
	public static void clickFunctionParseurl(String typeName) {
		sendEvent(ClickEnum.FunctionClick.function_click_parseurl.toString(), typeName);
	}

	/**
	 * 点击侧边栏收藏
	 */
	public static void clickSideCollect(Context context) {
		// The side-menu methods from here to clickDeviceAttribute send events with no parameter
		// map. Only the Context varies between calls.
		agent.clickSideCollect(context);
	}

	/**
	 * 点击侧边栏历史
	 */
	public static void clickSideHistory(Context context) {
		agent.clickSideHistory(context);
	}

	/**
	 * 点击侧边栏设置
	 */
	public static void clickSideSet(Context context) {
		agent.clickSideSet(context);
	}

	/**
	 * 点击侧边栏“自己”的图标
	 */
	public static void clickSideIcon(Context context) {
		agent.clickSideIcon(context);
	}

	/**
	 * 点击侧边栏搜索设备
	 */
	public static void clickSearchDevice(Context context) {
		// The id sent is SideEnum.click_search_device, not an id from SearchEnum.
		agent.clickSearchDevice(context);
	}

	/**
	 * 点击侧边栏设备属性
	 */
	public static void clickDeviceAttribute(Context context) {
		agent.clickDeviceAttribute(context);
	}

	/**
	 * 点击搜索界面 搜索内容
	 *
	 * @param typeName 搜索内容
	 */
	public static void clickSearchContent(Context context, String typeName) {
		// The search text is stored as "type", so each distinct query appears as a separate value
		// of search_content.
		agent.clickSearchContent(context, typeName);
	}

	/**
	 * 点击搜索界面 热门搜索
	 *
	 * @param typeName 搜索内容
	 */
	public static void clickHotSearch(Context context, String typeName) {
		agent.clickHotSearch(context, typeName);
	}

	/**
	 * 清除搜索界面 搜索历史
	 */
	public static void clearSearchHistory(Context context) {
		// No parameters: only the fact that history was cleared is reported, not what it
		// contained.
		agent.clearSearchHistory(context);
	}

	/**
	 * 点击首页上部推送
	 */
	public static void clickBrowsePush(Context context, String clickNext) {
		// clickNext is recorded as the "type" value of the browse_push event.
		agent.clickBrowsePush(context, clickNext);
	}

	/**
	 * 点击首页上部复制站点
	 */
	public static void clickBrowseCopySite(Context context) {
		agent.clickBrowseCopySite(context);
	}

	/**
	 * 点击首页上部反馈问题
	 */
	public static void clickBrowseFeedback(Context context) {
		agent.clickBrowseFeedback(context);
	}

	/**
	 * 点击软件调起
	 */
	public static void clickTvStick(Context context, String typeName) {
		// The name is sent under "type" with the tv_stick id from TVEnum.
		agent.clickTvStick(context, typeName);
	}

	/**
	 * 清空收藏列表
	 */
	public static void clearCollect(Context context) {
		agent.clearCollect(context);
	}

	/**
	 * 删除指定收藏项
	 *
	 * @param item 删除的item名字
	 */
	public static void deleteCollect(Context context, String item) {
		// item, the name of the removed entry, becomes the "type" of delete_collect.
		agent.deleteCollect(context, item);
	}

	/**
	 * 清空历史记录列表
	 */
	public static void clearHistory(Context context) {
		agent.clearHistory(context);
	}

	/**
	 * 点击“关于我们”检查更新
	 */
	public static void clickAboutUsUpdate(Context context) {
		agent.clickAboutUsUpdate(context);
	}

	/**
	 * 点击“关于我们”常见问题
	 */
	public static void clickAboutUsQuestion(Context context) {
		agent.clickAboutUsQuestion(context);
	}

	/**
	 * 点击“关于我们”欢迎信息
	 */
	public static void clickAboutUsWelcome(Context context) {
		agent.clickAboutUsWelcome(context);
	}

	/**
	 * 点击“关于我们”免责声明
	 */
	public static void clickAboutUsDisclaimer(Context context) {
		agent.clickAboutUsDisclaimer(context);
	}

	/**
	 * 点击 修改tv的密码
	 */
	public static void clickChangePassword(Context context) {
		agent.clickChangePassword(context);
	}

	/**
	 * 点击 修改tv的屏幕大小
	 */
	public static void clickScreenSize(Context context) {
		agent.clickScreenSize(context);
	}

	/**
	 * 点击遥控器上enter按钮
	 *
	 * @param command 方向
	 */
	public static void clickRemoteEnter(Context context, String command) {
		// command is stored under "type". The per-setting property methods below use the same key,
		// so each event's values split by whatever string the caller passes.
		agent.clickRemoteEnter(context, command);
	}

	/**
	 * 点击推送频道
	 *
	 * @param name 频道名字
	 */
	public static void clickPushChannel(Context context, String name) {
		agent.clickPushChannel(context, name);
	}

	/**
	 * 点击设备 连接成功
	 */
	public static void clickConnectSuccess(Context context) {
		// Connection results reuse SideEnum ids (connect_success, connect_failed) and carry no
		// parameters.
		agent.clickConnectSuccess(context);
	}

	/**
	 * 点击设备 连接失败
	 */
	public static void clickConnectFailed(Context context) {
		agent.clickConnectFailed(context);
	}

	/**
	 * 点击投屏设置
	 */
	public static void clickMiracastSetting(Context context) {
		agent.clickMiracastSetting(context);
	}

	/**
	 * 点击检查Dongle版本
	 */
	public static void clickCheckDongleVersion(Context context) {
		agent.clickCheckDongleVersion(context);
	}

	/**
	 * 点击 修改电视名称
	 */
	public static void clickModifyTvName(Context context) {
		agent.clickModifyTvName(context);
	}

	/**
	 * 点击修改电视音量
	 *
	 * @param command 方向
	 */
	public static void clickModifyTvVolume(Context context, String command) {
		agent.clickModifyTvVolume(context, command);
	}

	/**
	 * 点击修改电视背光亮度
	 *
	 * @param command 方向
	 */
	public static void clickModifyTvBrightness(Context context, String command) {
		agent.clickModifyTvBrightness(context, command);
	}

	/**
	 * 点击对比度
	 *
	 * @param command 方向
	 */
	public static void clickContrast(Context context, String command) {
		// Each property method maps to its own PropertyEnum id. For example, clickContrast sends
		// property_contras with the caller's command as "type".
		agent.clickContrast(context, command);
	}

	/**
	 * 点击静音
	 *
	 * @param command 方向
	 */
	public static void clickMute(Context context, String command) {
		agent.clickMute(context, command);
	}

	/**
	 * 点击色彩
	 *
	 * @param command 方向
	 */
	public static void clickColor(Context context, String command) {
		agent.clickColor(context, command);
	}

	/**
	 * 点击清晰度
	 *
	 * @param command 方向
	 */
	public static void clickSharpness(Context context, String command) {
		agent.clickSharpness(context, command);
	}

	/**
	 * 点击色温
	 *
	 * @param command 方向
	 */
	public static void clickColorTemperature(Context context, String command) {
		agent.clickColorTemperature(context, command);
	}

	/**
	 * 点击噪声过滤
	 *
	 * @param command 方向
	 */
	public static void clickPictureDnr(Context context, String command) {
		agent.clickPictureDnr(context, command);
	}

	/**
	 * 点击图像模式
	 *
	 * @param command 方向
	 */
	public static void clickPictureMode(Context context, String command) {
		agent.clickPictureMode(context, command);
	}

	/**
	 * 点击环绕声
	 *
	 * @param command 方向
	 */
	public static void clickSurround(Context context, String command) {
		agent.clickSurround(context, command);
	}

	/**
	 * 点击超低音
	 *
	 * @param command 方向
	 */
	public static void clickSubwoofer(Context context, String command) {
		agent.clickSubwoofer(context, command);
	}

	/**
	 * 点击音效
	 *
	 * @param command 方向
	 */
	public static void clickSoundMode(Context context, String command) {
		agent.clickSoundMode(context, command);
	}

	/**
	 * 点击信号源
	 *
	 * @param command 方向
	 */
	public static void clickSourceSelect(Context context, String command) {
		agent.clickSourceSelect(context, command);
	}

	/**
	 * 点击开机画面
	 *
	 * @param command 方向
	 */
	public static void clickBootSource(Context context, String command) {
		agent.clickBootSource(context, command);
	}

	/**
	 * 清空历史记录
	 */
	public static void clearPropertyHistory(Context context) {
		// The clear and restore actions from here to restoreFactory send PropertyEnum ids with no
		// parameters.
		agent.clearPropertyHistory(context);
	}

	/**
	 * 点击本地资源推送按钮
	 */
	public static void clickLocalResourcePush(Context context, String resourceType) {
		// resourceType becomes the "type" of push_local_resource.
		agent.clickLocalResourcePush(context, resourceType);
	}
	
	/**
	 *清空收藏列表
	 */
	public static void clearPropertyFavorite(Context context) {
		agent.clearPropertyFavorite(context);
	}

	/**
	 *恢复出厂
	 */
	public static void restoreFactory(Context context) {
		agent.restoreFactory(context);
	}
	
	

	/**
	 * 点击远程控制
	 */
	public static void clickRemote(Context context, ClickRemote clk) {
		// The ClickRemote constant's name becomes the "type" value of remote_click_enter. Passing
		// null throws a NullPointerException inside UmengClickAgent.clickRemote when it calls
		// toString.
		agent.clickRemote(context, clk);
	}

	/**
	 * 点击购卡记录
	 */
	public static void clickBuyRecords() {
		// From here down to volumePhone, the agent methods take no Context and send with the
		// instance returned by DSPAplication.getInstance().
		agent.clickBuyRecords();
	}

	/**
	 * 点击购卡记录跳转详情
	 */
	public static void clickBuyRecordDetail() {
		agent.clickBuyRecordDetail();
	}

	/**
	 * 点击全局搜索
	 */
	public static void clickGlobalSearch() {
		agent.clickGlobalSearch();
	}

	/**
	 * 连接设备
	 */
	public static void connectDevice(String code) {
		// code is reported as the "type" value of connect_device.
		agent.connectDevice(code);
	}

	/**
	 * appstore 点击海报
	 */
	public static void clickPoster(String id) {
		// The poster id is stored under the key "themeName", not "type".
		agent.clickPoster(id);
	}

	/**
	 * appstore 已安装应用数量
	 */
	public static void installedAppCount(int count) {
		// The int is turned into decimal text before sending; for example, 7 becomes {count=7}.
		agent.installedAppCount(count);
	}

	/**
	 * appstore 点击更多应用
	 */
	public static void clickMoreApp() {
		agent.clickMoreApp();
	}

	/**
	 * appstore 搜索设备
	 */
	public static void searchDevice() {
		agent.searchDevice();
	}

	/**
	 * appstore 设备不支持
	 */
	public static void unsupportedApp() {
		agent.unsupportedApp();
	}

	/**
	 * appstore 点击打开应用按钮
	 */
	public static void clickOpenApp(String appName) {
		// The name goes under the key "appName" in appstore_openbtn_click.
		agent.clickOpenApp(appName);
	}

	/**
	 * appstore 安装应用开始
	 */
	public static void installStart(String appName) {
		// The name is sent under the key "pkgName", while the download events use "appName".
		agent.installStart(appName);
	}

	/**
	 * appstore 下载应用开始
	 */
	public static void downloadStart(String appName) {
		agent.downloadStart(appName);
	}

	/**
	 * appstore 下载应用成功
	 */
	public static void downloadSuccess(String appName) {
		agent.downloadSuccess(appName);
	}

	/**
	 * appstore 下载应用失败
	 */
	public static void downloadFailed(String appName) {
		agent.downloadFailed(appName);
	}

	/**
	 * appstore 安装应用成功
	 */
	public static void installSuccess(String appName) {
		agent.installSuccess(appName);
	}

	/**
	 * appstore 安装应用成功
	 */
	public static void installSuccessAgain(String appName) {
		// Calls the same agent method as installSuccess, so both produce appstore_install_success
		// with the name under "pkgName".
		agent.installSuccess(appName);
	}

	/**
	 * appstore 搜索关键词
	 */
	public static void searchKey(String searchKey) {
		// The query is recorded under "keyWord" in appstore_search_key.
		agent.searchKey(searchKey);
	}

	/**
	 * appstore 点击应用详情
	 */
	public static void clickAppDetail(String appName) {
		agent.clickAppDetail(appName);
	}

	/**
	 * 点击远程控制的功能按钮
	 */
	public static void clickRemoteFunction(String type) {
		// type is sent under the key "type" of the remote_function event.
		agent.clickRemoteFunction(type);
	}

	/**
	 * 手机音量键调整tv音量
	 */
	public static void volumePhone() {
		agent.volumePhone();
	}

	/**
	 * Shared helper for every one-value event built in this class. It wraps typeName as
	 * {type=typeName} in a new map and sends it with the application instance. For example,
	 * sendEvent("voole_filter", "drama") reports voole_filter with {type=drama}. HashMap accepts a
	 * null typeName, so null is passed on unchecked.
	 */
	private static void sendEvent(String event, String typeName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", typeName);
		MobclickAgent.onEvent(DSPAplication.getInstance(), event, params);
	}

	/**
	 * 点击应用商城
	 */
	public static void appMall(Context context) {
		// This method and the next two send string literals with the caller's Context. HomeEnum
		// holds home_adv and home_last_browse under the same names, so both routes report the same
		// ids.
		MobclickAgent.onEvent(context, "app_mall");
	}

	/**
	 * 点击首页广告
	 */
	public static void homeAdv(Context context) {
		MobclickAgent.onEvent(context, "home_adv");
	}

	/**
	 * 点击首页最近浏览
	 */
	public static void homeLastBrowse(Context context) {
		MobclickAgent.onEvent(context, "home_last_browse");
	}

	/**
	 * 点击首页频道
	 */
	public static void homPageClickChannel() {
		// Sent with the application instance and no parameters. The id is a literal, so changing
		// the string changes what is reported.
		MobclickAgent.onEvent(DSPAplication.getInstance(), "home_page_click_channel");
	}

	/**
	 * 点击首页影视
	 */
	public static void homePageClickMovies() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "home_page_click_movies");
	}

	/**
	 * 点击首页资源类型
	 */
	public static void homeRecourseType(String typeName) {
		// The literal matches HomeEnum.home_resource_type. The value is carried as "type" through
		// sendEvent.
		sendEvent("home_resource_type", typeName);
	}

	/**
	 * 点击我的页面头像
	 */
	public static void clickUserIcon(Context context) {
		MobclickAgent.onEvent(context, "click_user_icon");
	}

	/**
	 * 点播筛选
	 */
	public static void clickVooleFilter(String typeName) {
		sendEvent("voole_filter", typeName);
	}

	/**
	 * 点播详情页打开
	 */
	public static void logVooleDetailOpen(String name) {
		// The detail page name becomes the "type" of voole_detail_open.
		sendEvent("voole_detail_open", name);
	}

	/**
	 * 点播详情页刷新
	 */
	public static void logDetailRefresh() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "detail_refresh");
	}

	/**
	 * 下拉刷新
	 */
	public static void onPullRefresh() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "pull_refresh");
	}

	/**
	 * 锁屏界面点击
	 */
	public static void onClickEvent(String typeName) {
		// The id sent is lock_screen_click, with typeName as "type".
		sendEvent("lock_screen_click", typeName);
	}

	/**
	 * 首页弹出广告
	 */
	public static void onHomeAdEvent(String typeName) {
		sendEvent("home_ad", typeName);
	}

	/**
	 * 点击首页模块
	 */
	public static void onHomeModuleClick(String typeName) {
		sendEvent("home_module_click", typeName);
	}

	/**
	 * 点播推送直播
	 */
	public static void onLivePush(String name) {
		// The three push methods share one shape: a fixed voole_*_push id with the pushed item's
		// name as "type".
		sendEvent("voole_live_push", name);
	}

	/**
	 * 点播推送影片
	 */
	public static void onMediaPush(String name) {
		sendEvent("voole_media_push", name);
	}

	/**
	 * 点播推送预览
	 */
	public static void onPreviewPush(String name) {
		sendEvent("voole_preview_push", name);
	}

	/**
	 * 点击开通服务
	 */
	public static void onOpenServiceClick() {
		// Sends the event with no parameters, using the application instance.
		MobclickAgent.onEvent(DSPAplication.getInstance(), "voole_open_service");
	}

	/**
	 * 点击升级服务
	 */
	public static void onUpgradeClick() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "voole_upgrade");
	}

	/**
	 * 收藏直播频道
	 */
	public static void onSaveChannel(Context context, String name) {
		// Event.singleParam gives the same {type=name} map as sendEvent. Here it is sent with the
		// caller's Context, which sendEvent cannot take.
		MobclickAgent.onEvent(context, "save_channel", Event.singleParam("type", name));
	}

	/**
	 * 打开搜索页
	 */
	public static void onSearchPageOpen() {
		MobclickAgent.onEvent(DSPAplication.getInstance(), "search_page_open");
	}

	/**
	 * 应用安装失败
	 */
	public static void onInstallFail(String appName) {
		// appName is recorded as "type" here, unlike the appstore methods, which use the "appName"
		// or "pkgName" keys.
		sendEvent("install_fail", appName);
	}
}
