/*
 * Turns gyroscope or linear-acceleration readings into mouse-move deltas for SKYRCManager. Each
 * axis goes through a five-sample moving average, and both sensor types share the same per-axis
 * histories. Small values are then zeroed as a dead zone, and the rest are scaled and negated.
 */
package com.obbetia.skyclientcenter.base.view.adapter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.obbetia.deservice.api.SKYRCManager;

public class MouseSensor implements SensorEventListener {
	private Context context;
	private SKYRCManager skyrcManager;
	
	int historySize = 5;
	float xHistory[] = new float[historySize];
	float yHistory[] = new float[historySize];
	float zHistory[] = new float[historySize];
	
	private float xValue = 0;
	private float yValue = 0;
	private float zValue = 0;
	private int sensitivityMode = 2;
	private float sensitivity = 1;
		
	public MouseSensor(Context c) {
		context = c;
		skyrcManager = new SKYRCManager();
	}
		
	@Override
	public void onSensorChanged(SensorEvent event) {	
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			// Mouse move direction and sensitivity
			xValue = event.values[2];
			yValue = event.values[0];
			zValue = event.values[1];
			
			float x = smooth(xValue, xHistory);
			float y = smooth(yValue, yHistory);
			smooth(zValue, zHistory);
			
			// The dead zone is 0.05. An exact 0.05 is not zeroed, but it also fails the send test
			// below.
			if (Math.abs(x)<0.05) {
				x = 0;
			}
			if (Math.abs(y)<0.05) {
				y = 0;
			}
			
			if (Math.abs(x)>0.05 || Math.abs(y)>0.05) {
				// For example, a smoothed x of 0.5 moves the pointer -14 horizontally at
				// sensitivity 1.
				skyrcManager.transmitMouseMove(-x*28*sensitivity, -y*14*sensitivity);
			}
		} else if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {	
			xValue = event.values[0];
			yValue = event.values[1];
			zValue = event.values[2];
			
			float x = smooth(xValue, xHistory);
			float y = smooth(yValue, yHistory);
			float z = smooth(zValue, zHistory);
			
			if (Math.abs(x)>0.2 && Math.abs(x)<0.5 && Math.abs(y)>0.25 && Math.abs(y)<0.6) {
				x = 0;
			}
			
			// Vertical motion counts only when both z and y reach 0.25.
			if (Math.abs(z)<0.25 || Math.abs(y)<0.25) {
				y = 0;
			}
						
			if (Math.abs(x)<0.2) {
				x = 0;
			}
						
			if (Math.abs(x)>0.2 || Math.abs(y)>0.25) {
				skyrcManager.transmitMouseMove(-x*23, -y*13);
			}
		}
	}

	public float smooth(float newVal, float[] history) {
		float sum = 0.0f;

		// Shifts the history one slot toward the end, summing the four retained samples. The
		// average always divides by 5, so starting from zeros a first value of 1.0 yields 0.2.
		for (int i = historySize - 1; i > 0; --i) {
			history[i] = history[i - 1];
			sum += history[i];
		}

		history[0] = newVal;
		return (sum + history[0]) / (float) historySize;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
