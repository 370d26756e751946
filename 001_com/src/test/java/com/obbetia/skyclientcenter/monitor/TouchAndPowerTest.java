/*
 * Covers the newer remote's touch pad and power controls against a connected "AndroidTVNew" TV.
 * setUp connects and opens SkyTvMonitor before each test, so both tests start on a fresh remote.
 * One test switches between key and mouse mode and checks focus, pointer and click on the TV. The
 * other puts the TV in standby, checks that the cover blocks keys, wakes it after 4 s of
 * main-looper time and confirms power off. touch sends one single-pointer event and then recycles
 * it.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The remote's touch pad against the TV stand-in: in key mode a swipe moves the TV's focus, in
 * mouse mode a drag moves the TV's pointer and a tap clicks there; then standby, wake and power off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchAndPowerTest {
	private TvLink link;
	private SkyTvMonitor monitor;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
		link.connect();
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		monitor = TvLink.startedActivity(SkyTvMonitor.class);
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void touchPadMovesFocusAndPointer() throws Exception {
		View pad = monitor.findViewById(R.id.shuttle_monitor);

		// mode_monitor is the key mode here. The swipe from x 50 to 150 drifts only 4 px in y, so
		// it reads as a move right.
		monitor.findViewById(R.id.mode_monitor).performClick();
		touch(pad, MotionEvent.ACTION_DOWN, 50, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 90, 102);
		touch(pad, MotionEvent.ACTION_MOVE, 150, 104);
		touch(pad, MotionEvent.ACTION_UP, 150, 104);
		assertTrue("swipe right moved the TV's focus", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.getFocus()[0] == 1 && link.tv.getFocus()[1] == 0;
			}
		}, 5000));

		monitor.findViewById(R.id.mode_mouse).performClick();
		// The expected pointer starts at 960, 540 and adds the 60 by 30 px drag, scaled to 1920 by
		// 1080. On a pad 480 px wide, x would be 960 + 60 × 4 = 1200.
		final float x = 960 + 60 * 1920f / pad.getWidth();
		final float y = 540 + 30 * 1080f / pad.getHeight();
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 130, 115);
		touch(pad, MotionEvent.ACTION_MOVE, 160, 130);
		touch(pad, MotionEvent.ACTION_UP, 160, 130);
		assertTrue("pointer moved and clicked there", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				float[] p = link.tv.getPointer();
				return Math.abs(p[0] - x) < 1 && Math.abs(p[1] - y) < 1
						&& link.tv.getClicks().contains(Math.round(x) + "," + Math.round(y));
			}
		}, 5000));

		// the 模式 menu (at the menu bar's end) draws the mode in use apart
		View modeMenu = monitor.findViewById(R.id.menu_mode);
		((View) modeMenu.getParent().getParent()).scrollTo(modeMenu.getLeft(), 0);
		Screens.touch(modeMenu);
		Screens.png(monitor, "SkyTvMonitorModes");
		PlaybackTest.drawnApart(monitor, monitor.findViewById(R.id.mode_mouse), monitor.findViewById(R.id.mode_monitor));
	}

	@Test
	public void standbyWakeAndPowerOff() throws Exception {
		TvLink.tapSleepMenu(monitor);
		assertTrue("TV in standby", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isStandby();
			}
		}, 5000));

		// the standby layer covers the remote: a key's place takes no touch
		Screens.png(monitor, "SkyTvMonitorStandby");
		// Counting lines before the touch lets the next check spot any new line the TV receives.
		final int sent = link.tv.received().size();
		Screens.touch(monitor.findViewById(R.id.play_control));
		// Here no change is wanted, so the whole 1500 ms passes and the result must stay false.
		assertFalse("a covered key sent nothing", TvSteps.waitFor(() -> link.tv.received().size() > sent, 1500));

		// the wake button takes taps again 4 s after standby
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		View wake = monitor.findViewById(R.id.stand_by_button);
		assertTrue(wake.isEnabled());
		Screens.touch(wake);
		assertTrue("TV awake", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !link.tv.isStandby();
			}
		}, 5000));
		// Waking must remove the standby layer from the layout entirely, not just make it
		// invisible.
		assertEquals(View.GONE, monitor.findViewById(R.id.stand_by_layout).getVisibility());

		monitor.findViewById(R.id.menu_shutdown).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Power off needs the confirm button in the latest dialog. After that, the TV reports
		// standby, the app drops its connection and the remote finishes.
		dialog.findViewById(R.id.power_off_ok).performClick();
		assertTrue("TV off", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isStandby();
			}
		}, 5000));
		assertFalse("phone let go of the TV", SKYDeviceController.sharedDevicesController().isDeviceConnected());
		assertTrue("remote closed", monitor.isFinishing());
	}

	private static void touch(View pad, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		pad.dispatchTouchEvent(e);
		e.recycle();
	}
}
