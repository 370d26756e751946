package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.connect.TvSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.Callable;

/**
 * The remote's tilt mode opens TvGravity, and the phone's accelerometer then drives the TV stand-in:
 * upright the reading goes as it is, held sideways its axes are turned to the TV's.
 */
@RunWith(RobolectricTestRunner.class)
public class TiltControlTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void tiltingThePhoneDrivesTheTv() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);

		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		monitor.findViewById(R.id.mode_gravity_sensor).performClick();
		TvLink.startedActivity(TvGravity.class);
		// The remote registers its own (never made) listener too, which Android refuses and the
		// shadow keeps as null: drop it as Android would.
		sm.unregisterListener((SensorEventListener) null);

		tilt(sensors, accelerometer, 3f, 9f, 1f);
		assertTrue("upright tilt reached the TV", tvTilt(3f, 9f, 1f));
		tilt(sensors, accelerometer, 9f, 2f, 1f);
		assertTrue("sideways tilt reached the TV turned", tvTilt(-2f, 9f, 1f));
	}

	private static void tilt(ShadowSensorManager sensors, Sensor sensor, float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, y, z }).build());
	}

	private boolean tvTilt(final float x, final float y, final float z) throws Exception {
		return TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				float[] t = link.tv.getTilt();
				return t[0] == x && t[1] == y && t[2] == z;
			}
		}, 5000);
	}
}
