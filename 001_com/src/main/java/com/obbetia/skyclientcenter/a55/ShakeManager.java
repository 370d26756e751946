/*
 * Detects shakes from the accelerometer and calls the subclass's onShake at most once per second.
 * register and unregister attach and detach the inner ShakeListenerUtils through SensorManager,
 * and the registered flag makes repeated calls do nothing. The listener accepts readings at least
 * 70 ms apart and computes a speed from the change since the last accepted reading. It fires
 * onShake when that speed reaches 800, the static shakeEnabled switch is on, and the canTrigger
 * cooldown allows it.
 */
package com.obbetia.skyclientcenter.a55;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

public abstract class ShakeManager {

    private SensorManager sensorManager;
    private boolean registered = false;
    private ShakeListenerUtils listener;
    public Context context;
    private boolean canTrigger = true;
    /**
     * Bound to the Looper of the thread that builds the manager, so the cooldown reset runs on
     * that thread; building it on a thread without a Looper throws.
     */
    private Handler handler = new Handler();
    /**
     * Static, so turning it off stops shake handling for every instance at once.
     */
    public static boolean shakeEnabled = true;

    public ShakeManager(Context context) {
        super();
        this.context = context;
        listener = new ShakeListenerUtils(context);
    }

    public void register() {
        if (!registered) {
            // The SensorManager is looked up on the first register and reused by unregister, which
            // is why unregister depends on registered being true.
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
    }

    public abstract void onShake();

    public void unregister() {
        if (registered) {
            sensorManager.unregisterListener(listener);
            registered = false;
        }
    }

    public class ShakeListenerUtils implements SensorEventListener {

        int UPTATE_INTERVAL_TIME = 70;
        private float lastX;
        private float lastY;
        private float lastZ;
        private long lastTime;

        private Context context;

        public ShakeListenerUtils(Context context) {
            this.context = context;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                long currentTime = System.currentTimeMillis();
                long timeInterval = (currentTime - lastTime);
                // Readings that arrive within 70 ms of the last accepted one are dropped without
                // touching lastX/Y/Z, so the next delta spans the whole gap.
                if (timeInterval < UPTATE_INTERVAL_TIME)
                    return;
                lastTime = currentTime;

                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                float deltaX = x - lastX;
                float deltaY = y - lastY;
                float deltaZ = z - lastZ;
                lastX = x;
                lastY = y;
                lastZ = z;

                // Distance between accepted readings divided by milliseconds, times 10000. A
                // change of 6 on one axis over 70 ms gives about 857 and passes; a change of 5
                // gives about 714. The first reading compares against lastTime 0, so its interval
                // is huge and its speed tiny.
                double speed = ((Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval) * 10000);
                if (speed >= 800) {
                    if (shakeEnabled && canTrigger) {
                        onShake();
                        // Readings during the cooldown still update lastX/Y/Z but cannot fire.
                        canTrigger = false;
                        // allow the next shake after one second
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canTrigger = true;
                            }
                        }, 1000);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

}
