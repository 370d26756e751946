/*
 * Groups event ids as enum constants by screen or feature. UmengClickAgent and ClickAgent send a
 * constant's toString(), which is the constant name because none of these enums override it. Each
 * name is therefore the exact event id reported, and renaming or re-spelling a constant reports
 * under a new id.
 */
package com.obbetia.skyclientcenter.umeng;

public class ClickEnum {

	public enum HomeEnum {
		home_search,
		home_adv,
		home_site,
		home_last_browse,
		home_local,
		home_resource_type,
		home_fragment;
	}

	/** 主界面各个tab的Item项 */
	public enum PageItemClick {
		page_itemclick_home,
		page_itemclick_found,
		page_itemclick_myinfo,
		page_itemclick_search,
		page_itemclick_rank;
	}

	public enum FunctionClick {
		function_click_bottombar,
		function_click_popupad,
		function_click_parseurl;
	}

	/**
	 * Besides the side-menu ids, this enum also supplies connect_success and connect_failed, which
	 * UmengClickAgent sends for connection results.
	 */
	public enum SideEnum {
		side_collect,
		side_history,
		side_set,
		side_icon,
		click_search_device,
		serach_device_success,
		search_device_failed,
		device_attribute,
		app_mall,
		connect_success,
		connect_failed;
	}

	public enum SearchEnum {
		page_itemclick_search,
		search_global_click,
		search_content,
		search_history,
		hot_search,
		clear_search_history;
	}

	public enum BrowseEnum {
		browse_pre_pager,
		browse_next_pager,
		browse_remote,
		browse_push,
		browse_collect,
		browse_copy_site,
		browse_feedback_problem,
		browse_fresh;
	}

	public enum TVEnum {
		tv_stick;
	}

	public enum CollectEnum {
		clear_collect,
		delete_collect;
	}

	public enum HistoryEnum {
		clear_history,
		delete_history;
	}

	public enum AboutUsEnum {
		about_us_update,
		about_us_help,
		about_us_question,
		about_us_welecome,
		about_us_disclaimer,
		about_us_rate;
	}

	/**
	 * The per-setting methods in UmengClickAgent each map to one of these names. For example,
	 * property_contras is what clickContrast sends, spelled exactly as here.
	 */
	public enum PropertyEnum {
		property_change_wifi,
		property_change_pwd,
		property_change_screenSize,

		property_miracast_setting,
		property_check_dongle_version,
		property_modify_tv_name,
		property_modify_tv_volume,
		property_modify_tv_brightness,
		property_contras,
		property_mute,
		property_color,
		property_sharpness,
		property_color_temperature,
		property_picture_dnr,
		property_picture_mode,
		property_surround,
		property_subwoofer,
		property_sound_mode,
		property_source_select,
		property_boot_source,
		property_clear_history,
		property_clear_favorite,
		property_restore_factory
	}

	public enum RemoteEnum {
		remote_enter,
		remote_mute,
		remote_stopPush,
		remote_pause,
		remote_volume,
		remote_seek,
		remote_mouse,
		remote_gravity,
		remote_definition,
		remote_chooseDrama,
		remote_click_enter;
	}

	public enum RemoteEnte {
		image,
		live,
		video,
		ppt,
		music;
	}

	public enum PushEnum {
		push_channel,
		push_net_video,
		push_local_resource;
	}

	/**
	 * These values are not event ids themselves. UmengClickAgent.clickRemote sends one as the
	 * "type" of remote_click_enter; for example, voole_movie gives {type=voole_movie}.
	 */
	public enum ClickRemote {
		history, live, browse, home, music, photo, video, web,
		voole_channel, voole_channel_detail, voole_movie, voole_movie_detail
	}

	public enum MediaEnum {
		Image, Video, Music;
	}
}
