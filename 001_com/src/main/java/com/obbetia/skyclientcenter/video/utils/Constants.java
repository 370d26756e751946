/*
 * Shared string keys and integer codes for the video screens, grouped into value-passing keys, one
 * request code, broadcast action strings, screen-mode codes, player-state codes, progress-change
 * codes and page sizes. Sender and receiver must use the same constant, because a key only matches
 * when the strings are identical.
 */
package com.obbetia.skyclientcenter.video.utils;

public class Constants {
	public static final String EXTRA_MEDIA = "media";
	public static final String EXTRA_CATETORY_ID = "catetory_id";
	/**
	 * Not the same string as EXTRA_CATETORY_ID's value, so a value stored under one key cannot be
	 * read back with the other.
	 */
	public static final String EXTRA_CATETORY = "category";
	public static final String EXTRA_MEDIA_ID = "mediaid";
	public static final String EXTRA_FILTER = "filter";
	public static final String EXTRA_CURRENT_PAGE = "cur_page";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TITLES = "titles";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_SIZE = "size";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_NEW_SEARCH = "newsearch";
	public static final String EXTRA_QUERY = "query";
	public static final String EXTRA_COUNT = "count";
	public static final String EXTRA_MEDIA_LIST = "media_list";
	public static final String EXTRA_CATETORYS = "categorys";
	public static final String EXTRA_RELATION_MEDIAS = "relationmedias";

	public static final String EXTRA_CONDITION = "condition";
	
	/**
	 * Request code 48; any result check must compare against this same value.
	 */
	public static final int REQUEST_MEDIA_DETAIL = 48;

	public static final String CODY_TAG = "cody";
	
	/**
	 * Mode codes 0x09 to 0x0B sit directly above the state codes 0x03 to 0x08 and the change codes
	 * 0x00 to 0x02, so these three groups together cover 0x00 to 0x0B without reusing a value.
	 */
	public static final int VIDEO_SRCEEN_MODE_FULLSRCEEN = 0x09;
	public static final int VIDE0_SRCEEN_MODE_SIXTEEN = 0x0A;
	public static final int VIDEO_SRCEEN_MODE_ORIGINAL = 0x0B;
	
	public static final String ACTION_TITLE = "com.obbetia.constants.action.title";
	//影视凡常量
	//开始视频
	public static final String  ACTION_PLAY_STATE = "com.obbetia.action.videoplayer";
	public static final String ACTION_POP_INFO = "com.obbetia.action.pop.info";
	
	/**
	 * State codes run upward from 0x03 through 0x08, in the same order as the steps noted beside
	 * them, ending with stop.
	 */
	public static final int  VIDEO_FOR_PREPARE = 0x03;
	//正在准备
	public static final int  VIDEO_PREPARING = 0x04;
	//准备完成
	public static final int  VIDEO_PREPARED = 0x05;
	//播放状态
	public static final int  VIDEO_PLAYING = 0x06;
	//暂停
	
	public static final int  VIDEO_PAUSE = 0x07;
	
	public static final int VIDEO_STOP = 0x08;
		
	public static final int PROGRESS_CHANGE = 0x00;
	
	public static final int CHANGE = 0x01;
	
	public static final int PAUSE = 0x02;
	
	/**
	 * Default page holds 10 items; search pages hold twice as many (20).
	 */
	public static final int PAGE_SIZE = 10;
	
	public static final int SEARCH_PAGE_SIZE = 20;
	
}
