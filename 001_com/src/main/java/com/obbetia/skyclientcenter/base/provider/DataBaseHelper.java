/*
 * Holds the content URIs of the app's provider, one nested class per table; each path ends in the
 * name of a table created in SkyClientCenterDataBaseHelper, differing only in case for User.
 */
package com.obbetia.skyclientcenter.base.provider;

import android.net.Uri;

public class DataBaseHelper {

	public static int dbVersion = 0;
	
	public final static class User{
		public static final Uri contentUri = Uri.parse("content://com.obbetia.skyclientcenter.provider/User");
	}
	public final static class History{
		public static final Uri contentUri = Uri.parse("content://com.obbetia.skyclientcenter.provider/history");
	}
	public final static class LiveCollect{
		public static final Uri contentUri = Uri.parse("content://com.obbetia.skyclientcenter.provider/live_collect");
	}
	public final static class VideoCollect{
		public static final Uri contentUri = Uri.parse("content://com.obbetia.skyclientcenter.provider/video_collect");
	}
	public final static class VideoListDraft{
		public static final Uri contentUri = Uri.parse("content://com.obbetia.skyclientcenter.provider/video_list_draft");
	}
}
