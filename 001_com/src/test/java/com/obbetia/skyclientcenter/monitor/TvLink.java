package com.obbetia.skyclientcenter.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obbetia.deservice.ConnectResponse;
import com.obbetia.deservice.Device;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.base.listener.SimpleSKYDeviceListener;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * For the remote's and the settings' tests: the TV stand-in (of a given device type) and the web
 * stand-in on loopback, the app's own search and connect to that TV, and a wait that lets the main
 * looper run while the stand-ins answer.
 */
public final class TvLink {
	public TvStandIn tv;
	public WebStandIn web;

	public TvLink(String deviceType) throws Exception {
		tv = new TvStandIn("StandIn TV", deviceType, TvStandIn.PORT);
		// Other test runs on this machine may hold the stand-ins' ports for a while.
		for (int i = 0;; i++) {
			try {
				tv.start();
				break;
			} catch (java.net.BindException e) {
				if (i > 180) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		for (int i = 0;; i++) {
			try {
				web = WebStandIn.start(WebStandIn.PORT);
				break;
			} catch (java.net.BindException e) {
				if (i > 180) {
					tv.stop();
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** Finds the TV and connects to it the way the app does: search, then connect to what was found. */
	public Device connect() throws Exception {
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
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found[0] != null;
			}
		}, 8000);
		dc.connect(found[0], 3000, "test");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dc.isDeviceConnected();
			}
		}, 8000);
		return dc.getCurrentDevice();
	}

	/** Builds the activity the app started last, as it was started. */
	public static <T extends Activity> T startedActivity(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper (its clock moving with the real one) until the condition holds or the time is up; true when it holds. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// The main looper's clock moves on with the real one, so delayed posts run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	public void stop() {
		SKYDeviceController.sharedDevicesController().disconnect();
		tv.stop();
		web.stop();
	}
}
