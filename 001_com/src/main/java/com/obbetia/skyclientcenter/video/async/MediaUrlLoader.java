/*
 * Runs on a loader's background thread to turn a page url into play information through the native
 * parse plugin. The plugin is first copied from assets when it is absent. The result is a
 * VideoURLResult holding the referer and a single HD url, or null.
 */
package com.obbetia.skyclientcenter.video.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.obbetia.skyclientcenter.video.plugin.PluginUtils;
import com.obbetia.skyclientcenter.video.plugin.VideoURLResult;

public class MediaUrlLoader extends AbsTaskLoader {

	private String url = null;

	public MediaUrlLoader(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public Object loadInBackground() {

		return parseVideoUrl();
	}

	public VideoURLResult parseVideoUrl() {

		VideoURLResult res = null;
        
		long start = System.currentTimeMillis();

		// An empty or null url returns null without checking the plugin or parsing.
		if (!TextUtils.isEmpty(url)) {

			if (!PluginUtils.hasPlugin(getContext().getApplicationContext())) {
				Log.i("vdev", "url parse plugin not exists copy it from assets");
				boolean b = PluginUtils.copyPluginFromAssets(getContext());
				if (!b) {
					// If the plugin cannot be copied, the load ends with a null result.
					return null;
				}
			}

			videoinfo vi = new videoparse().getParse(url);

			// A null parse result leaves res null, so the loader delivers null.
			if (vi != null) {
				res = new VideoURLResult();
				res.setReferer(vi.referer);
				// The parser gives one play address; it is offered as the HD one.
				if (vi.url != null) {
					res.setHdUrl(vi.url);
				}
			}
			long now = System.currentTimeMillis();
			Log.e("vdev", "the time ellipsed is " + (now - start)
					+ " milliseconds!");
		}

		return res;
	}
}
