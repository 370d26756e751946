/*
 * Holds int codes for content kinds and device states. The codes are not contiguous (-1, 0 to 5,
 * 8, 99), so they do not map onto array indexes.
 */
package com.obbetia.skyclientcenter.monitor.view;

public class CommandType {

    public final static int MOVIE_TYPE = 0; // 影音
    public final static int MUSIC_TYPE = 1; // 音乐
    public final static int PICTURE_TYPE = 2; // 图片
    public final static int PPT_TYPE = 3; //PPT
    public final static int LIVE_TYPE = 4; //直播
    public final static int GAME_TYPE = 5; //游戏
    public final static int NONE_TYPE = -1; //无
    public final static int RESOLVING = 99; // 解析app
    public final static int A55_STAND_BY = 8;//待机
}
