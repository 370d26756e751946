/*
 * Activity that feeds accelerometer readings to a GravitySensor built over its own layout and
 * keeps the screen awake while it listens. onCreate inflates the layout, makes the back image
 * finish the activity and starts listening at once. onDestroy stops listening only when the
 * listening flag is set. startGravity and stopGravity are a pair: each switches the GravitySensor
 * mode (1 while active, 0 when stopped), registers or unregisters it, and takes or drops the wake
 * lock.
 */
package com.obbetia.skyclientcenter.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.view.adapter.GravitySensor;

/**
 * 转抬控制
 */
public class TvGravity extends DaActivity {
	private SensorManager sensorManager = null;
	private GravitySensor gravitySensor = null;
	private boolean listening = false;
	private PowerManager.WakeLock wakeLock = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(this, R.layout.tv_gravity, null);
		contentView.setBackgroundResource(R.drawable.monitor_bg);
		setContentView(contentView);

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		gravitySensor = new GravitySensor(this, contentView);
		
		final ImageView ivBack = (ImageView)contentView.findViewById(R.id.back);
		ivBack.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				TvGravity.this, R.drawable.gravity_back));
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		startGravity();
	}
	
	
	
	@Override
	public void onDestroy() {
		if (listening) {
			stopGravity();
		}
		super.onDestroy();
	}

	
	public void startGravity() {
		listening = true;
		gravitySensor.setMode(1);
		Sensor wholeSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The GravitySensor object is itself the listener, so unregisterListener in stopGravity
		// must receive this same object; SENSOR_DELAY_GAME delivers readings faster than the
		// default rate.
		sensorManager.registerListener(gravitySensor, wholeSensor,
				SensorManager.SENSOR_DELAY_GAME);
		acquireWakeLock();
	}

	public void stopGravity() {
		releaseWakeLock();
		gravitySensor.setMode(0);
		sensorManager.unregisterListener(gravitySensor);
		listening = false;
	}
	
	private void acquireWakeLock(){
		// A lock is created and acquired only when none exists, so a repeated start does not stack
		// a second lock.
		if(wakeLock == null){
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}
	
	private void releaseWakeLock(){
		if(wakeLock!= null && wakeLock.isHeld()){
			wakeLock.release();
			// Cleared so that the next acquireWakeLock creates a fresh lock instead of reusing a
			// released one.
			wakeLock = null;
		}
	}
}
