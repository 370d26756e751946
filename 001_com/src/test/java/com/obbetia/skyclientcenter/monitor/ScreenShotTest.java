/*
 * Checks the remote's two-finger screenshot gesture from start to finish under Robolectric. setUp
 * builds a TvLink for an "AndroidTVNew" TV and connects the app to it, and tearDown stops it, so
 * the test always starts with a connected TV. The test opens the remote through MonitorUtil, feeds
 * its pad a hand-built touch stream, then checks for the screenshot dialog and waits for its image
 * to be filled.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.util.ScreenShotDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * On the remote (opened as the app opens it), two fingers swiping down take a screenshot of the
 * TV: the TV stand-in's picture is fetched and shown in ScreenShotDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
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
	public void twoFingerSwipeShowsTheTvScreen() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		View pad = monitor.findViewById(R.id.shuttle_monitor);

		// The stream goes down with one finger at y 100, moves with two fingers at y 100 and then
		// at y 400, and lifts at y 400. That is a 300 px drag straight down, with the fingers at x
		// 100 and x 200.
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 100));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 100));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 400));
		pad.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 400));

		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("screenshot dialog shown", dialog instanceof ScreenShotDialog && dialog.isShowing());
		// The picture comes from the TV later, so the ImageView is waited on for up to 8000 ms
		// rather than checked once.
		assertTrue("TV picture shown", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) dialog.findViewById(R.id.sereen_shot_iv)).getDrawable() != null;
			}
		}, 8000));
	}

	/**
	 * Builds one event with the given number of finger pointers, numbered from id 0. The first
	 * sits at x 100, each next one 100 px to the right, and all at height y.
	 */
	private static MotionEvent touch(int action, int fingers, float y) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + 100 * i;
			coords[i].y = y;
		}
		// The two 1s are the x and y precision; the times, meta and button state, device, edge
		// flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
