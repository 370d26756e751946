/*
 * Wraps one search result as a channel, a media item or a no-result marker; the constructor used
 * sets the type code, and the getters for the other kinds return null.
 */
package com.obbetia.skyclientcenter.base.data;

import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.Media;

public class SearchData {
	public static final int NONE_TYPE = -1;
	public static final int CHANNEL_TYPE = 0;
	public static final int MEDIA_TYPE = 1;

	/**
	 * Shares its name with the int constant: where a value is expected, NONE_TYPE means the int,
	 * and where a type is expected, it means this enum.
	 */
	public static enum NONE_TYPE {
		NO_SEARCH_RESULT;
	}

	private int mType = NONE_TYPE;
	private NONE_TYPE mNoneType;
	private EpgChannel mEpg;
	private Media mMedia;

	public SearchData(NONE_TYPE type) {
		mNoneType = type;
		mType = NONE_TYPE;
	}

	public SearchData(EpgChannel epg) {
		mEpg = epg;
		mType = CHANNEL_TYPE;
	}

	public SearchData(Media media) {

		mMedia = media;
		mType = MEDIA_TYPE;
	}

	public int getType() {
		return mType;
	}

	public EpgChannel getChannel() {
		return mEpg;
	}

	public NONE_TYPE getNoneType() {
		return mNoneType;
	}

	public Media getMedia() {
		return mMedia;
	}

}
