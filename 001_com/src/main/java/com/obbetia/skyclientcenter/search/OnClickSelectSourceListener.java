/*
 * Click listener for a search result that, depending on the type given at construction, opens a
 * source of the current media. The media must be set with setMediaData before a click, since both
 * branches read it. In CLICK_GO_WEB mode the media's source string is turned into a map of
 * sources, and the first key the map's iterator yields starts a GetUrlTask with the media id.
 */
package com.obbetia.skyclientcenter.search;

import android.app.Activity;
import android.view.View;

import com.obbetia.skyclientcenter.base.http.bean.Search;
import com.obbetia.webSDK.webservice.resource.Media;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OnClickSelectSourceListener implements View.OnClickListener {

	private SelectSourcePopuWindow mSelectSourcePopuWindow;
	private Media mediaData;
	private Activity activity;
	private int type;
	public static final int CLICK_SHOW_DIALOG = 0;
	public static final int CLICK_GO_WEB = 1;

	public Media getMediaData() {
		return mediaData;
	}

	public OnClickSelectSourceListener(Search.GetKeyWordFrom getKeyWordFrom,
			Activity _activity, int type) {
		this.activity = _activity;
		this.type = type;
		mSelectSourcePopuWindow = new SelectSourcePopuWindow(_activity);
	}

	public void setMediaData(Media mediaData) {
		this.mediaData = mediaData;
	}

	@Override
	public void onClick(View v) {
		switch (type) {
		case CLICK_SHOW_DIALOG:
			String sourceWebSites = mediaData.sourceWebsites;
			break;
		case CLICK_GO_WEB:
			sourceWebSites = mediaData.sourceWebsites;
			Map<String, String> map = SearchUtil.getSources(sourceWebSites);
			// A null or empty source map means the click is ignored.
			if (map == null || map.isEmpty())
				return;
			Set<String> set = map.keySet();
			Iterator<String> iterator = set.iterator();
			// open the first available source
			String key = iterator.next();
			GetUrlTask task = new GetUrlTask(activity, mediaData.id, key);
			task.execute();
			break;

		default:
			break;
		}

	}
}
