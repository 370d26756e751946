/*
 * On creation, starts an APK download through DownloadZJYKUtil unless the "ZHIJIANYAOKONG_APP"
 * preference is true. It passes in its Handler so that the download helper can use it.
 */
package com.obbetia.skyclientcenter.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obbetia.skyclientcenter.base.utils.DownloadZJYKUtil;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;

public class ZJYKService extends Service {
	private Context context = this;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		LogUtil.debug("ZJYK", "onCreate");
		if (!PreferencesUtil.getInstance(context).getBooleanOrDefault("ZHIJIANYAOKONG_APP", false)) {
			DownloadZJYKUtil.downloadApk(context, handler);
		}	
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.debug("ZJYK", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Created during construction, before onCreate runs, on the thread that creates the service.
	 */
	private Handler handler = new Handler();
}
