package com.obbetia.skyclientcenter.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.NewGuideActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.stubs.tv.TvStandIn;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.BindException;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Steps shared by the TV connection tests: waiting while the main looper runs, and clean-up. */
public class TvSteps {

	/** Runs the main looper, its clock keeping pace, until the condition holds or the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step(50);
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		step(50);
		return condition.call();
	}

	/**
	 * Runs the main looper for the given time, the clock moving on each 16 ms. Unlike idleFor, a
	 * task that posts itself again at once (a Scroller's, which waits for the clock) can't hold the
	 * clock still: what is still due after 500 runs waits for the next 16 ms.
	 */
	public static void step(long millis) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long t = 0; t < millis; t += 16) {
			for (int i = 0; i < 500 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(16, millis - t)));
		}
	}

	/**
	 * Opens the first-run guide as setup() does, its pull-to-refresh header moving at once. A
	 * header scroll moves by the clock, which Robolectric's idle (setup's own, or a later screen's)
	 * holds still: one that the TV search's end starts there would run forever.
	 */
	public static ActivityController<NewGuideActivity> openGuide(Intent intent) {
		ActivityController<NewGuideActivity> guide = Robolectric.buildActivity(NewGuideActivity.class, intent).create();
		PtrFrameLayout header = (PtrFrameLayout) guide.get().findViewById(R.id.ptr_frame);
		header.setDurationToClose(0);
		header.setDurationToCloseHeader(0);
		return guide.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	/** What ActivityManager reports as the top activity (the app reads it before reconnecting). */
	public static void setTopActivity(Class<?> activity) {
		setTopActivity(RuntimeEnvironment.getApplication(), activity);
	}

	/** The same, as seen through the given context's ActivityManager. */
	public static void setTopActivity(Context context, Class<?> activity) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/**
	 * Starts a TV stand-in on the discovery port, waiting while another run on this machine still
	 * holds that port.
	 */
	public static TvStandIn startTv(String name, String deviceType) throws Exception {
		TvStandIn tv = new TvStandIn(name, deviceType, TvStandIn.PORT);
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				tv.start();
				return tv;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	public static TvStandIn startTv() throws Exception {
		return startTv("StandIn TV", "AndroidTVNew");
	}

	/**
	 * Destroys the service and waits for its TV watcher thread, which would otherwise wake once
	 * more and connect the next test's TV.
	 */
	public static void destroy(ServiceController<?> service) throws InterruptedException {
		service.destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("DeviceDetector".equals(t.getName())) {
				t.interrupt();
				t.join(10000);
			}
		}
	}

	/** Drops any link the last test left, so each test starts unconnected. */
	public static void disconnect() throws Exception {
		final SKYDeviceController controller = SKYDeviceController.sharedDevicesController();
		waitFor(() -> !controller.isDeviceConnecting(), 15000);
		controller.disconnect();
		step(50);
	}
}
