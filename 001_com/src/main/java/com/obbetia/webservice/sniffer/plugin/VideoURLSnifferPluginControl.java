/*
 * Singleton front end for a video URL sniffer plugin. getInstance builds the controller once and
 * drops it again when createPlugin reports failure. Every other public method passes straight to
 * the static mPlugin, typed as IVideoURLSnifferPlugin.
 */
package com.obbetia.webservice.sniffer.plugin;

import android.content.Context;
import android.util.Log;

import com.obbetia.utils.SkyPlugIn;

public class VideoURLSnifferPluginControl {

	private static final String TAG = "sam << VideoURLSnifferPluginControl";

	private static final String PLUGIN_NAME = "VideoUrlSnifferPlugin";
	private static final String PLUGIN_CLASS = "com.obbetia.url.resolver.plugin.VideoURLSnifferPluginCtl";

	private static VideoURLSnifferPluginControl mController = null;
	private static IVideoURLSnifferPlugin mPlugin = null;

	private boolean createPlugin(Context context) {
		try {
			Log.d(TAG,"sam << VideoURLSnifferPluginControl"
					+ "loading... plugin");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "load tvcontroller exception!!");
			Log.d(TAG,"sam << VideoURLSnifferPluginControl"
					+ "load tvcontroller exception!!");
			return false;
		}
		Log.d(TAG,"sam << VideoURLSnifferPluginControl"
				+ "loaded  compress plugin");
		return true;
	}

	/**
	 * Returns null when createPlugin fails, and a later call then tries again.
	 */
	public static VideoURLSnifferPluginControl getInstance(Context context) {
		if (mController == null) {
			mController = new VideoURLSnifferPluginControl();
			if (!mController.createPlugin(context)) {
				mController = null;
			}
		}

		return mController;
	}

	public String getName() {
		return mPlugin.getName();
	}

	public int getVersion() {
		return mPlugin.getVersion();
	}

	public String getProducer() {
		return mPlugin.getProducer();
	}

	public String getCompatible() {
		return mPlugin.getCompatible();
	}

	public String getCategorie() {
		return mPlugin.getCategorie();
	}

	public boolean isCompatible(String TVmodel) {
		return mPlugin.isCompatible(TVmodel);
	}

	public VideoURLResult getVideoURLResult(String url) {
		return mPlugin.getVideoURLResult(url);
	}

	/**
	 * Adds the sniffing call to the general SkyPlugIn description; the controller's public methods
	 * mirror this interface one for one.
	 */
	public interface IVideoURLSnifferPlugin extends SkyPlugIn {
		VideoURLResult getVideoURLResult(String url);
	}
}
