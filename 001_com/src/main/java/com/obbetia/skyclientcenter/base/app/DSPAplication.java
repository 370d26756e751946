/*
 * onCreate stores the instance used by the static getters, points the image loader's disk cache at
 * an "images" folder in the app cache, then sets up the shared image options and the pre-init data
 * center. It also counts started activities to tell whether a screen is in front. getInstance
 * gives null before onCreate has run, and getPreferences then throws.
 */
package com.obbetia.skyclientcenter.base.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.dlna.NanoHTTPDServer;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.torberel.app.PreInitDataCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The process-wide Application: sets up the image loader and its options, keeps the local media
 * server, the picture list pushed to the TV, and a few one-process flags.
 */
public class DSPAplication extends Application {

	/**
	 * Set once in onCreate; null until then.
	 */
	private static DSPAplication instance;

	/** The image loader's disk cache, which "clear cache" in the settings empties. */
	public static File cacheDir;

	private NanoHTTPDServer server;
	/**
	 * Handed out as the list itself; setImageDataList replaces it, so holders of the old list no
	 * longer see the current one.
	 */
	private List<ImageData> imageDataList = new ArrayList<ImageData>();
	private int currentIndex;

	/** Number of started activities; above zero while a screen of the app is visible. */
	private int startedActivities;

	private boolean runing;
	private boolean checkUpdate;
	private boolean firstConectA55;
	/**
	 * These two start true; the other flags start false.
	 */
	private boolean needShowPlayDialog = true;
	private boolean needPush = true;
	private boolean linkDetected;
	private boolean busy;

	public static DSPAplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the loader and data center are set up, so anything they call already gets a
		// non-null getInstance.
		instance = this;

		cacheDir = new File(getCacheDir(), "images");
		// Makes the folder before the cache writes to it; an existing folder is left as is.
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		// Must run before any displayImage call, since the loader throws when used without a
		// configuration.
		ImageLoader.getInstance().init(config);
		ImageOptionUtils.initOptions(this);
		PreInitDataCenter.getInstance().init(this);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				// Started minus stopped: A starts (1), B starts over it (2), A stops (1); the
				// count stays above zero through the switch and falls to 0 only when the last
				// screen stops.
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** The app's own preferences file "SP". */
	public static SharedPreferences getPreferences() {
		return instance.getSharedPreferences("SP", Context.MODE_PRIVATE);
	}

	public void setServer(NanoHTTPDServer server) {
		this.server = server;
	}

	/** The port of the local media server, or -1 when none runs. */
	public int getServerPort() {
		// -1 until setServer has given a server.
		return server == null ? -1 : server.getListeningPort();
	}

	public int getPort() {
		return getServerPort();
	}

	public List<ImageData> getImageDataList() {
		return imageDataList;
	}

	public void setImageDataList(List<ImageData> imageDataList) {
		this.imageDataList = imageDataList;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public boolean isAppInForeground() {
		return startedActivities > 0;
	}

	public boolean isConnected() {
		// Asks the device controller on each call; no connection state is stored here.
		return SKYDeviceController.sharedDevicesController().isDeviceConnected();
	}

	public void setRuning(boolean runing) {
		this.runing = runing;
	}

	public boolean isCheckUpdate() {
		return checkUpdate;
	}

	public void setCheckUpdate(boolean checkUpdate) {
		this.checkUpdate = checkUpdate;
	}

	public void setFirstConectA55(boolean firstConectA55) {
		this.firstConectA55 = firstConectA55;
	}

	public boolean isNeedShowPlayDialog() {
		return needShowPlayDialog;
	}

	public void setNeedShowPlayDialog(boolean needShowPlayDialog) {
		this.needShowPlayDialog = needShowPlayDialog;
	}

	public boolean isNeedPush() {
		return needPush;
	}

	public void setNeedPush(boolean needPush) {
		this.needPush = needPush;
	}

	public void setLinkDetected(boolean linkDetected) {
		this.linkDetected = linkDetected;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}
