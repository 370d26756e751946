/*
 * Declares the video-service event contract: constants naming each counted event and one reporting
 * method per event, grouped by home page, movies, purchase records, detail page, renewal and
 * source picking. Most methods take no arguments; those tied to content take a film, channel, live
 * or content name, or a type string. IClickAgent inherits this interface, so these constants are
 * also reachable through it.
 */
package com.obbetia.skyclientcenter.umeng.iface;

public interface IVooleClickAgent {
	/**
	 * 统计次数
	 */
	// 首页
	final String HOME_PAGE_CLICK_BUY_RECORDS = "home_page_click_buy_records";
	final String USER_LOCAL = "user_local";
	final String HOME_PAGE_CLICK_MOVIES = "home_page_click_movies";
	final String HOME_PAGE_CLICK_CHANNEL = "home_page_click_channel";
	final String SIDESLIP_EXIT = "sideslip_exit";
	final String SHAKE_OPEN_REMOTE = "shake_open_remote";
	final String CLOSED_SHAKE_SWITCH = "closed_shake_switch";
	// 电影
	final String CLICK_MOVIE_INTO_DETAIL = "click_movie_into_detail";
	final String CLICK_CHANNEL_INTO_DETAIL = "click_channel_into_detail";
	final String MOVIE_DETAIL_PULL_DOWN_REFRESH = "movie_detail_pull_down_refresh";
	// 购买记录
	final String CLICK_BUY_RECORD_INTO_DETAIL = "click_buy_record_into_detail";
	// 详情
	final String CLICK_VOOLE_DETAIL_UPGRADE = "click_voole_detail_upgrade";
	final String CLICK_VOOLE_PREVIEW_PUSH = "click_voole_preview_push";
	final String CONNECT_DEVICE = "connect_device";
	final String CLICK_VOOLE_VIDEO_PUSH = "click_voole_video_push";
	final String CLICK_VOOLE_LIVE_PUSH = "click_voole_live_push";
	final String CLICK_VOOLE_ADV = "click_voole_adv";
	final String CLICK_BRUSH_FINISH = "click_brush_finish";
	// 续费
	final String CLICK_OPEN_SEVICE = "click_open_sevice";
	final String CLICK_RENEW = "click_renew";
	final String CLICK_FREE_SERVICE = "click_free_service";

	/**
	 * Two separate submit-order keys tell apart a submit from the open-service page and a submit
	 * from the order confirmation page.
	 */
	final String OPEN_SEVICE_CLICK_SUBMIT_ORDERS = "open_sevice_click_submit_orders";
	final String CONFIRM_ORDERS_CLICK_SUBMIT_ORDERS = "confirm_orders_click_submit_orders";

	// 图选源
	final String SELECT_SOURCE_INTO_SEACH_DETAIL = "select_source_into_seach_detail";
	
	/**
	 * Methods follow the order of the constants above, one per event key, apart from
	 * CONNECT_DEVICE.
	 */
	public void homePageClickBuyRecords();

	public void userLocal();

	public void homePageClickMovies();

	public void homPageClickChannel();

	public void sideslipExit();

	public void shakeOpenRemote();

	public void closedShakeSwitch();

	public void clickMovieIntoDetail(String filmName);

	public void clickChannelIntoDetail(String cannelName);

	public void movieDetailPullDownRefresh();

	public void clickBuyRecordIntoDetail();

	public void clickVooleDetailUpgrade();

	public void clickVoolePreviewPush(String content);

	public void clickVooleVideoPush(String content);

	public void clickVooleLivePush(String livename);

	public void clickVooleAdv();

	/**
	 * The type string is the only detail this event carries, so one key covers several variants.
	 */
	public void clickBrushFinish(String type);

	public void clickOpenSevice();

	public void clickRenew();

	public void clickFreeService();

	public void openSeviceClickSubmitOrders();

	public void confirmOrdersClickSubmitOrders();

	public void selectSourceIntoSeachDetail();
}
