package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.local.fragment.MyDeviceFragment;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * For the remote's and the settings' tests: the TV stand-in (of a given device type) and the web
 * stand-in on loopback, and the app's own search and connect to that TV.
 */
public final class TvLink {
	public TvStandIn tv;
	public WebStandIn web;

	public TvLink(String deviceType) throws Exception {
		tv = TvSteps.startTv("StandIn TV", deviceType);
		try {
			web = AccountSteps.startWeb();
		} catch (Exception e) {
			tv.stop();
			throw e;
		}
	}

	/** Finds the TV and connects to it the way the app does: search, then connect to what was found. */
	public static Device connect() throws Exception {
		final SKYDeviceController dc = SKYDeviceController.sharedDevicesController();
		final Device[] found = new Device[1];
		dc.registerControllerListener(new SimpleSKYDeviceListener() {
			@Override
			public void onDeviceFound(Device device) {
				found[0] = device;
			}

			@Override
			public void onDeviceConnectResult(Device device, ConnectResponse response) {
			}
		});
		dc.searchDevices();
		TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found[0] != null;
			}
		}, 8000);
		dc.connect(found[0], 3000, "test");
		// the connect waits behind any search still running (one an earlier screen began)
		TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dc.isDeviceConnected();
			}
		}, 20000);
		return dc.getCurrentDevice();
	}

	/** Opens the connected device's settings as "my device" does: its device attribute entry. */
	public static <T extends Activity> T openDeviceSettings(Class<T> screen) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(host);
		content.setId(R.id.fragmentContent);
		host.setContentView(content);
		new MyDeviceFragment().enter(host.getFragmentManager(), R.id.fragmentContent);
		shadowOf(Looper.getMainLooper()).idle();
		host.findViewById(R.id.device_attribute).performClick();
		return startedActivity(screen);
	}

	/**
	 * Taps the remote's sleep menu once it shows: it comes with the TV's play report, which also
	 * resets the title.
	 */
	public static void tapSleepMenu(Activity monitor) throws Exception {
		final View sleep = monitor.findViewById(R.id.menu_sleep);
		assertTrue("sleep menu shown", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sleep.isShown();
			}
		}, 5000));
		sleep.performClick();
	}

	/** Builds the activity the app started last, as it was started. */
	public static <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public void stop() {
		SKYDeviceController.sharedDevicesController().disconnect();
		tv.stop();
		web.stop();
	}
}
