/*
 * Singleton that resolves the user's city through the Baidu location client and hands it to one
 * CityCallBack at a time. The constructor builds the client with high-accuracy, address-enabled
 * options that poll every SPAN ms. getCity stores the callback, replies at once if a city is
 * already cached, starts the client and arms a TIMEOUT timer. onReceiveLocation caches each
 * non-empty city and, if a callback is set, delivers it and stops the client. When the timer fires
 * with no city yet, the timer's runnable delivers the still-empty value and also stops the client.
 */
package com.obbetia.skyclientcenter.settings.skyTv.Location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obbetia.skyclientcenter.base.utils.TimeOutManager;

/**
 * 定位
 * 
 */
public class LocationManager implements BDLocationListener {
	private static LocationManager mLocationManager;
	public Context context;
	public LocationClient mLocationClient;
	public GeofenceClient mGeofenceClient;
	public final int SPAN = 1000;
	private String city;
	private int TIMEOUT = 6000;
	private CityCallBack callback;
	private TimeOutManager manager;

	private LocationManager(Context context) {
		this.context = context.getApplicationContext();
		init();
		manager = new TimeOutManager();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		String city = location.getCity();
		if (!TextUtils.isEmpty(city)) {
			this.city = city;
			if (callback != null) {
				callback.onCity(this.city);
				onstop();
			}
		}
	}

	public static LocationManager getInstance(Context context) {
		if (mLocationManager == null) {
			mLocationManager = new LocationManager(context);
		}
		return mLocationManager;
	}

	public void getCity(final CityCallBack callBack) {
		if (callBack != null) {
			this.callback = callBack;
			if(!TextUtils.isEmpty(city)) {
				// A cached city is reported at once, but location still restarts, so a fresher
				// city can reach the same callback a second time.
				callback.onCity(city);
			}
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			// 超时仍未得到城市时结束定位
			manager.start(new Runnable() {
				
				@Override
				public void run() {
					if(TextUtils.isEmpty(city)) {
						callBack.onCity(city);
						onstop();
					}
				}
			}, TIMEOUT);
		}
	}

	private void init() {
		mLocationClient = new LocationClient(context.getApplicationContext());
		mLocationClient.registerLocationListener(this);
		mGeofenceClient = new GeofenceClient(context.getApplicationContext());
		initLocation();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setScanSpan(SPAN);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	public void onstop() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	public interface CityCallBack {
		void onCity(String city);
	}

}
