package com.obbetia.skyclientcenter.umeng;

/**
 * Ids passed to ClickAgent.onEvent and onEventWithType. Each constant's name is the id sent,
 * because toString is not overridden. Renaming a constant changes the reported id, while moving it
 * within the enum does not.
 */
public enum UMEventId {
	event_history_click,	//历史列表
	event_website_click,	//浏览首页列表
	/**
	 * "精品"推荐视频单击事件
	 */
	click_good_videolist,
	/**
	 * 消息列表新消息单击事件
	 */
	click_new_message,
	/**
	 * 进入消息列表单击事件
	 */
	event_new_message_shown,
	event_user_center_click,	//用户中心
	/**
	 * 邮箱注册事件
	 */
	event_user_register_click,
	/** 
	 * 注册：邮箱注册页面中，获取验证码单击事件
	 */
	event_user_register_getcode,
	/** 
	 * 注册：邮箱注册页面中，邮箱确认单击事件
	 */
	event_user_register_confirm,
	/**
	 * 注册：邮箱注册成功事件
	 */
	event_user_register_finish,
	/**
	 * 签到：登录成功事件
	 */
	event_login_success,

	event_home_website_click,	//首页入口
	event_website_item_click,
	event_web_push_click,  //推送
	event_last_browse_click,  //最近浏览

	event_click_ad,		//广告点击

	admobBrowserBannerAd,	//浏览首页下方广告
	getSplashScreenAd,		// 启动广告
	getDiscoveryBannerAd,	// 发现页广告

	zjyk_download,
	/**
	 * 我的视频单击事件
	 */
	page_itemclick_myvideolist,
	/**
	 * 创建视频单击事件
	 */
	click_create_videolist,
	/**
	 * 我的消息单击事件
	 */
	click_my_message,
	/**
	 * 编辑视频单击事件
	 */
	click_edit_videolist,
	/**
	 * 视频发布选择单击事件
	 */
	click_submit_videolist,
	/**
	 * 视频发布成功单击事件
	 */
	event_submit_videolist_success,
	/**
	 * 选择频道，添加视频
	 */
	page_choise_add_video_chanle,
	/**
	 * 视频详情页面单击事件
	 */
	page_itemclick_videolist_detail,
	/**
	 * 视频详情页点赞
	 */
	click_like,
	/**
	 * 视频详情页点赞成功
	 */
	event_like_success,
	/**
	 * 视频详情页收藏
	 */
	click_collect,
	/**
	 * 视频详情页收藏成功
	 */
	event_collect_success,
	/**
	 * 视频详情页评论按钮
	 */
	click_videolist_comment,
	/**
	 * 视频详情页评论成功
	 */
	event_comment_success,
	/**
	 * 聚焦视频
	 */
	event_videolist_hot,
	/**
	 * 达人排行页面
	 */
	event_hot_person,
	/**
	 * 达人动态页面
	 */
	ranking_person_dynamic;
}
