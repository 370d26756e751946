/*
 * Forwards accelerometer and gyroscope readings to SKYRCManager, remapping accelerometer axes by
 * the device's tilt angle. The setMode method chooses whether a wheel image is shown: mode 0 hides
 * the view and drops the handler, and mode 1 shows gravity_wheel and captures its bitmap. While a
 * handler and bitmap exist, accelerometer events post a rotation angle to Rotate, which redraws a
 * rotated copy of the wheel.
 */
package com.obbetia.skyclientcenter.base.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.skyclientcenter.R;

public class GravitySensor implements SensorEventListener {
	private Context context;
	private int mode = 0;
	private ImageView gameView;
	private View view;
	private Rotate rotateHandler = null;
    private final int initialAngle = 0;
    private Matrix rotateMatrix = new Matrix();
    private Bitmap sourceBitmap;
    
	private SKYRCManager skyrcManager;

	public GravitySensor(Context c, View v) {
		context = c;
		view = v;
		gameView = (ImageView) view.findViewById(R.id.game_view);
		skyrcManager = new SKYRCManager();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * @param event
	 *            accelerometer event
	 * @return the tilt angle of the device in degrees, in the range [0,
	 *         359]; 0 when the device lies nearly flat
	 */
	private int computeAngle(SensorEvent event) 
	{
		float gx = -event.values[0];
		float gy = -event.values[1];
		float gz = -event.values[2];

		int iAngle = 0;
		// An angle is computed only when the horizontal gravity component is at least half of
		// |gz|, which is a tilt beyond about 26.6 degrees. Otherwise the method returns 0, so
		// lying flat and upright portrait give the same result.
		if ((gx * gx + gy * gy) * 4.0F >= gz * gz) {
			// 57.29578 converts radians to degrees. For values (0, 9.8, 0), gy is -9.8, atan2(9.8,
			// -0.0) is 90 degrees, and 90 - 90 gives 0.
			iAngle = 90 - Math.round(57.29578F * (float) Math.atan2(-gy, gx));
			// Normalize to 0 - 359 range
			while (iAngle >= 360) {
				iAngle -= 360;
			}
			while (iAngle < 0) {
				iAngle += 360;
			}
		}

		return iAngle;
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
		{
			int iAngle = computeAngle(event);
			
			// Each 90-degree sector remaps x and y before sending. Exact boundary angles (45, 135,
			// 225, 315) and 0 fall to the final branch, which sends the values unchanged.
			if ( iAngle>45 && iAngle<135 ) {
				skyrcManager.transmitSensorData(event.sensor.getType(), event.values[1], event.values[0], event.values[2]);
			} else if ( iAngle>135 && iAngle<225 ) {
				skyrcManager.transmitSensorData(event.sensor.getType(), event.values[0]*-1, event.values[1], event.values[2]);
			} else if ( iAngle>225 && iAngle<315) {
				skyrcManager.transmitSensorData(event.sensor.getType(), event.values[1]*-1, event.values[0], event.values[2]);
			} else if ( iAngle>315&&iAngle<360||iAngle>0&&iAngle<45 ) {
				skyrcManager.transmitSensorData(event.sensor.getType(), event.values[0], event.values[1], event.values[2]);
			} else {
				skyrcManager.transmitSensorData(event.sensor.getType(), event.values[0], event.values[1], event.values[2]);
			}
			
            // The hasMessages check keeps at most one rotation pending, so rotation updates cannot
            // pile up faster than they are drawn.
            if(mode != 0 && rotateHandler != null && sourceBitmap != null && !rotateHandler.hasMessages(0)){
            	float rotate = computeAngle(event);
            	// In landscape the angle is shifted by 90 degrees toward the sign of values[0].
            	// For example, an angle of 270 with values[0] > 0 becomes 360.
            	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            		if (event.values[0] > 0) {
            			rotate += 90;
            		}else{
            			rotate -= 90;
            		}
            	}
            	
            	Message message = new Message();
            	message.what = 0;
        		Bundle bundle = new Bundle();
        		bundle.putFloat("rotate", rotate);
        		message.setData(bundle);
                
                rotateHandler.sendMessage(message);
            }
		}
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			skyrcManager.transmitSensorData(event.sensor.getType(), event.values[0], event.values[1], event.values[2]);
		}
	}
	
    private void loadSourceBitmap() {
        // Requires the drawable to be a BitmapDrawable. Every rotation starts from this original
        // bitmap rather than the last rotated copy, so the rotations do not compound.
        sourceBitmap  = ((BitmapDrawable) gameView.getDrawable()).getBitmap();
    }

	
	public void setMode(int m) 
	{
		mode = m;
		applyMode();	
	}
	
	public void applyMode() 
	{
		if (mode == 0) { 
			rotateHandler = null;
			view.setVisibility(View.GONE);	
		} else {
			// Rotate uses the default Handler constructor, so it runs on the looper of the thread
			// that calls applyMode.
			rotateHandler = new Rotate();
		}
		
		if (mode == 1) {
			view.setVisibility(View.VISIBLE);
			gameView.setImageResource(R.drawable.gravity_wheel);
			loadSourceBitmap();
		}
	}
	
	public class Rotate extends Handler{
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
            switch (msg.what)
            {
	            case 0:
	            	rotateMatrix.setRotate(bundle.getFloat("rotate"));
	            	// A new rotated bitmap is created for each handled message.
	            	Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), rotateMatrix, true);
	            	gameView.setImageBitmap(bitmap);
	            	break;
	        }
        }
        
    }
}
