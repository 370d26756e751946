/*
 * Maps each kind of request to its endpoint address and resolves that address when a request is
 * sent. getUrl picks the production address, or in debug mode an override found by constant name
 * in the nested DEV enum, and passes it through HostConfig.url. Several constants share one
 * address: VIDEOLIST_GET_HOT, VIDEOLIST_GET_NEW, VIDEOLIST_GET_SELF, TOTAL_FILM_LIST and
 * FIRST_FILM_LIST all point at getYingdanList. Handlers are given the constant rather than the
 * address, so the constant is what tells such requests apart when their responses come back.
 */
package com.obbetia.torberel.tools.http;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

/**
 * 所有请求接口地址
 *
 */


public enum TVPUrls {

    /**
     * Its value is the constant's own name rather than an address, yet getUrl still passes it
     * through HostConfig.url like any other entry.
     */
    NO_THIS_KEY("NO_THIS_KEY"),

    // 第四版本接口
    // 获取用户Id
    V4_GET_USERID("http://api.app.service.example/tvpi/v2/user/getUserId"),

    // 上传图片
    VIDEOLIST_UPLOAD_PIC("http://api.app.service.example/tvpi/v2/upload/pic"),
    // 创建影单
    VIDEOLIST_CREATE("http://api.app.service.example/tvpi/v2/yingdan/add"),
    // 更新影单
    VIDEOLIST_UPDATE("http://api.app.service.example/tvpi/v2/yingdan/update"),
    // 删除影单
    VIDEOLIST_DELETE("http://api.app.service.example/tvpi/v2/yingdan/del"),
    // 获取影单详情
    VIDEOLIST_DETAIL("http://api.app.service.example/tvpi/v2/yingdan/detail"),
    // 获取热门影单（大家的影单--->热门影单）
    VIDEOLIST_GET_HOT("http://api.app.service.example/tvpi/v2/yingdan/getYingdanList"),
    // 获取最新影单集合（大家的影单--->最新影单）
    VIDEOLIST_GET_NEW("http://api.app.service.example/tvpi/v2/yingdan/getYingdanList"),
    // 获取用户所有影单
    VIDEOLIST_GET_SELF("http://api.app.service.example/tvpi/v2/yingdan/getYingdanList"),
    // 增加推送历史影单接口
    ADD_PUSH_YINGDAN_HISTORY("http://api.app.service.example/tvpi/v2/yingdan/addYingdanHistory"),
    // 获取推送历史影单
    GET_PUSH_YINGDAN_HISTORY("http://api.app.service.example/tvpi/v2/yingdan/getHistoryYingdanList"),

    // 删除推送的历史影单
    DELETE_PUSH_YINGDAN_HISTORY("http://api.app.service.example/tvpi/v2/yingdan/deleteYingdanHistory"),
    // 获取推送历史网页
    GET_HISTORY_WEB("http://tc.service.example/history/get"),

    // 删除推送的历史网页
    DELETE_HISTORY_WEB("http://tc.service.example/history/delete"),
    // 我的主页
    MY_MAIN_PAGE("http://api.app.service.example/tvpi/v2/user/getUserHomePage"),

    // 举报视频
    REPORT_MOVIES("http://api.app.service.example/tvpi/v2/yingdan/attach/inform"),

    // 我的影单--->收藏影单
    VIDEOLIST_GET_COLLECT("http://api.app.service.example/tvpi/v2/yingdan/getCollectYingdanList"),
    // 所有喜欢列表页
    VIDEOLIST_GET_LIKE_LIST("http://api.app.service.example/tvpi/v2/user/getUserList"),
    // 影单推荐
    VIDEOLIST_RECOMMEND("http://api.app.service.example/tvpi/v2/yingdan/attach/recommend"),
    // 影单点赞（视频相关操作）
    VIDEOLIST_LIKE("http://api.app.service.example/tvpi/v2/yingdan/attach/like"),
    // 影单取消点赞
    VIDEOLIST_UNLIKE("http://api.app.service.example/tvpi/v2/yingdan/like"),
    // 影单关注
    VIDEOLIST_FOLLOW("http://api.app.service.example/tvpi/v2/user/attention"),
    // 影单取消关注
    VIDEOLIST_UNFOLLOW("http://api.app.service.example/tvpi/v2/user/unAttention"),
    // 个人主页
    PERSONAL_MAIN_PAGE("http://api.app.service.example/tvpi/v2/user/getUserHomePage"),
    // 我关注的人
    PERSONAL_ATTTION_GET("http://api.app.service.example/tvpi/v2/user/getUserList"),
    // 关注我的人
    PERSONAL_FANS_GET("http://api.app.service.example/tvpi/v2/user/getUserList"),
    // 影单收藏
    VIDEOLIST_COLLECT("http://api.app.service.example/tvpi/v2/yingdan/attach/favorite"),
    // 影单取消收藏
    VIDEOLIST_UNCOLLECT("http://api.app.service.example/tvpi/v2/yingdan/favorite"),
    // 添加评论
    VIDEOLIST_COMMENT_ADD("http://api.app.service.example/tvpi/v2/comment/add"),
    // 删除评论
    VIDEOLIST_COMMENT_DELETE("http://api.app.service.example/tvpi/v2/comment"),
    // 获取评论
    VIDEOLIST_COMMENT_GET("http://api.app.service.example/tvpi/v2/comment/getComments"),


    // 速视点播
    SKYVOD_CATEGORY("http://video.tc.service.example/c/getFilterConditionsList"),
    /**
     * Shares the video.tc host with SKYVOD_CATEGORY; filter identifiers go in the request
     * parameters, which enqueue appends as a query string.
     */
    SKYVOD_DATA("http://video.tc.service.example/c/getVideoListByFilterId"),
    SKYVOD_DETAIL("http://video.tc.service.example/v/getVideoDetail"),

    // 广告
    WELCOME_TVP_AD("http://tvos.service.example/Framework/tvos/index.php?_r=advertise/Advertise/getFixAd&flag=mobile_boot_screen"),

    // 广场数据
    HOME_MODULE_DATA("http://video.tc.service.example/tvpi/getModuleList"),
    // 影单集合全部数据
    HOME_FILMLISTALL_CATEGORY("http://video.tc.service.example/tvpi/getCategorysOfYingdan"),
    // 推荐页数据
    HOME_RECOMMEND_DATA("http://video.tc.service.example/v/homePageVideoList"),
    // 资源点播数据
    HOME_RESOURCE_DATA("http://video.tc.service.example/c/getVideoCategory"),
    // 推荐页后台对接广告
    HOME_RECOMMEND_AD("http://video.tc.service.example/ad/getHomeAdvert"),
    // 首页弹窗广告
    HOME_DIALOG_AD("http://video.tc.service.example/tvpi/getAdervt"),

    // 搜索
    SEARCH_SEARCH("http://video.tc.service.example/s/getVideoListByKeyWord"),
    /**
     * Hot-search and hot-recommend lists are separate endpoints beside the keyword search above,
     * all on the same host.
     */
    SEARCH_HOT("http://video.tc.service.example/s/getHotSearchList"),
    SEARCH_RECOMMEND("http://video.tc.service.example/s/getHotRecommendList"),

    // 应用软件图标地址
    APP_ICONURL("http://tc.service.example/appstore/index.html"),

    // 应用软件升级
    APP_UPDATE("http://tc.service.example/appstore/index.html"),

    // 意见反馈
    FEED_BACK_LABEL("http://tvos.service.example/webservices/api.php?classpath=survey/survey&method=listSuggestionTags"),
    /**
     * Unlike FEED_BACK_LABEL, whose classpath and method sit in the address itself, this holds
     * only the script path, so any classpath and method for sending must come from the request
     * parameters appended after a "?".
     */
    FEED_BACK_SEND("http://tvos.service.example/webservices/api.php"),

    // 广场--聚合
    VIDEO_AGGREGATION("http://dg.tvos.service.example/Framework/tvos/index.php"),

    // 影单详情页
    FILM_LIST_DETAIL("http://video.tc.service.example/tvpi/getModuleOfYingdanDetail"),

    // 影单集合排行接口,影单集合、猜你喜欢
    TOP_LIST("http://video.tc.service.example/tvpi/getRankingList"),

    // 影单集合集锦
    FILM_LIST_COMPILATION("http://video.tc.service.example/tvpi/getModulesOfYingdan"),

    // 去广告接口
    WEB_REMOVE_AD("http://video.tc.service.example/tvpi/getDelAdvJS"),

    // 获取网站
    WEB_WEBSITE("http://tvos.service.example/Framework/tvos/index.php"),

    // 获取网页收藏
    GET_WEB_COLLECT("http://tc.service.example/collection/getUserCollectionList"),

    // 删除网页收藏
    DELETE_WEB_COLLECT("http://tc.service.example/collection/delUserCollection"),

   // 获取消息条数(新消息)
    NEW_MESS_NUM("http://api.app.service.example/tvpi/v2/msg/getNewMsgCount"),

    //获取新消息列表
    NEW_MESS_LIST("http://api.app.service.example/tvpi/v2/msg/getNewMsgList"),

    // 未读消息条数(全部消息)
    MESS_NUMBER("http://api.app.service.example/tvpi/v2/msg/getUnreadMsgCount"),

    // 全部消息分类列表
    MESS_CATEGORY_LIST("http://api.app.service.example/tvpi/v2/msg/getMsgList"),

   // 全部消息是否已读
    MESS_ISREAD("http://api.app.service.example/tvpi/v2/msg/readMsg"),

// 影单集合精简
    TOTAL_FILM_LIST("http://api.app.service.example/tvpi/v2/yingdan/getYingdanList"),

// 影单集合精简（广场添加影单）
    FIRST_FILM_LIST("http://api.app.service.example/tvpi/v2/yingdan/getYingdanList"),

// 关注
    USER_ATTENTION("http://api.app.service.example/tvpi/v2/user/attention"),

// 取消关注
    USER_UNATTENTION("http://api.app.service.example/tvpi/v2/user/unAttention"),

    // 删除指定消息
    DELETE_MESSAGE("http://api.app.service.example/tvpi/v2/msg/del"),

// 通告：点赞通告反馈和铃声状态
    FOUND_NOTICED("http://api.app.service.example/tvpi/v2/notice"),

    // 搜索用户影单
    SEARCH_USER_FILMLIST("http://api.app.service.example/tvpi/v2/search"),

    // 查询推送开关状态
    PUSH_SWITCH("http://api.app.service.example/tvpi/v2/user/getUserPushMsgType"),

    // 设置推送开关API
    PUSH_SET("http://api.app.service.example/tvpi/v2/user/setUserPushMsgType"),

    // 推送注册标签接口
    PUSH_TAG("http://api.app.service.example/tvpi/v2/user/registerUserToTag"),

    // 频道页数据
    HOME_CHANNEL_DATA("http://api.app.service.example/tvpi/v2/getVideoCategory");



    /**
     * Production address, fixed per constant when the enum loads; getDevUrl falls back to it
     * whenever no DEV override matches.
     */
    private String url;
    TVPUrls(String url) {
        this.url = url;
    }

    /**
     * debugMode is read on every call, so changing it affects later requests, not ones already
     * queued. Each TVPHttpBase sender calls this once per request and uses the result both to
     * check validity and as the request address.
     */
    public String getUrl() {
        return HostConfig.url(LogUtil.debugMode ? getDevUrl() : url);
    }

    /**
     * Searches DEV linearly for a constant with exactly the same name and returns its devUrl on
     * the first match; with no match the production url is returned unchanged.
     */
    private String getDevUrl() {
        String devUrl = url;

        for (DEV dev : DEV.values()) {
            // Matching is by name string, so a DEV entry overrides a TVPUrls entry only when it is
            // spelled identically, including case.
            if(this.name().equals(dev.name())){
                devUrl = dev.devUrl;
                break;
            }
        }

        return devUrl;
    }

    /**
     * Debug-only address overrides keyed by constant name. The lone ";" below means no constants
     * are declared, so the loop in getDevUrl finds no match and every entry resolves to its
     * production url even in debug mode.
     */
    enum DEV {
        ;

        /**
         * Read by getDevUrl when a name matches.
         */
        private String devUrl;

    }

}
