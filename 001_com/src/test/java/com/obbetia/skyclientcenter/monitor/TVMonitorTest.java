/*
 * Exercises the older remote, TVMonitor, against a connected "androidTV" TV in three tests. Each
 * test opens the remote through MonitorUtil, acts on it, then waits up to 5000 ms for the TV to
 * show the result. The three cases are the MENU key and standby, a slow swipe that moves focus,
 * and the MENU key after the activity is recreated. menuKeyReachedTheTv and touch are shared
 * across the tests.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;

import java.util.concurrent.Callable;

/**
 * The older remote, which MonitorUtil.openMonitor opens for an "androidTV", against the TV
 * stand-in: the menu keys and standby reach the TV.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TVMonitorTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("androidTV");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void remoteDrivesTheTv() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		TVMonitor monitor = TvLink.startedActivity(TVMonitor.class);

		monitor.findViewById(R.id.menu_btn).performClick();
		assertTrue("MENU key reached the TV", menuKeyReachedTheTv());

		// the 模式 menu draws the input mode in use (keys, from the start) apart
		View modeMenu = monitor.findViewById(R.id.mode);
		((View) modeMenu.getParent().getParent()).scrollTo(modeMenu.getLeft(), 0);
		// The menu row is scrolled by the mode menu's left offset so the entry is in view before
		// it is touched.
		Screens.touch(modeMenu);
		Screens.png(monitor, "TVMonitorModes");
		PlaybackTest.drawnApart(monitor, monitor.findViewById(R.id.mode_key), monitor.findViewById(R.id.mode_mouse));

		monitor.findViewById(R.id.menu_sleep).performClick();
		assertTrue("TV in standby", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isStandby();
			}
		}, 5000));
	}

	@Test
	public void slowSwipeMovesFocus() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		TVMonitor monitor = TvLink.startedActivity(TVMonitor.class);
		View pad = monitor.findViewById(R.id.shuttle_monitor);

		// a slow swipe right: no single step passes the touch slop, the whole swipe does
		touch(pad, MotionEvent.ACTION_DOWN, 50);
		// Twenty moves of 5 px take x from 55 to 150, which is 100 px in all from the down at 50.
		for (int x = 55; x <= 150; x += 5) {
			touch(pad, MotionEvent.ACTION_MOVE, x);
		}
		touch(pad, MotionEvent.ACTION_UP, 150);
		assertTrue("slow swipe right moved the TV's focus", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The expected focus is one step along x and none along y, which is what one swipe
				// right should give.
				return link.tv.getFocus()[0] == 1 && link.tv.getFocus()[1] == 0;
			}
		}, 5000));
	}

	@Test
	public void recreatedRemoteDrivesTheTv() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		// getNextStartedActivity takes the intent off the queue. The activity is therefore built
		// here directly, with recreate(), rather than through TvLink.startedActivity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// recreated by the system (a rotation), with its saved state
		TVMonitor monitor = Robolectric.buildActivity(TVMonitor.class, intent).setup().recreate().get();

		monitor.findViewById(R.id.menu_btn).performClick();
		assertTrue("MENU key reached the TV", menuKeyReachedTheTv());
	}

	/**
	 * True when any line the TV received contains SKY_KEY_MENU within 5000 ms. Both the plain test
	 * and the recreated test rely on it.
	 */
	private boolean menuKeyReachedTheTv() throws Exception {
		return TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String line : link.tv.received()) {
					if (line.contains("SKY_KEY_MENU")) {
						return true;
					}
				}
				return false;
			}
		}, 5000);
	}

	private static void touch(View pad, int action, float x) {
		// A single pointer at height 100, with only x changing. The event is recycled once
		// dispatchTouchEvent returns, since dispatch handles it synchronously.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, 100, 0);
		pad.dispatchTouchEvent(e);
		e.recycle();
	}
}
