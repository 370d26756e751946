/*
 * Checks the older remote, TVMonitor, while an "androidTV" TV is already playing a video. Playback
 * starts on the TV before the remote opens, so the remote's first reports carry the title and
 * time. The single test then steps through pause, seek, definition, display mode, standby and
 * wake. After each step it waits up to 8000 ms on the TV's state through the local waitFor.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

/**
 * The older remote (for an "androidTV") while the TV stand-in plays a video: title and time come
 * from the TV; pause, seek, definition and display mode (from the TV's lists) reach it; standby and
 * wake.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TVMonitorPlaybackTest {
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
	public void remoteControlsWhatTheTvPlays() throws Exception {
		// 600000 is checked below as the seek bar's maximum, so the bar uses the same units as the
		// TV's play time.
		link.tv.play("星际旅行", "http://youku.example/v/1003.html", "1003", "", 600000);
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		final TVMonitor monitor = TvLink.startedActivity(TVMonitor.class);
		final SeekBar seek = (SeekBar) monitor.findViewById(R.id.media_seek);

		assertTrue("title and time shown", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A progress of at least 1000 shows the time is being updated from the TV, not
				// just the maximum being set.
				return "星际旅行".equals(((TextView) monitor.findViewById(R.id.tittle_text)).getText().toString())
						&& seek.getMax() == 600000 && seek.getProgress() >= 1000;
			}
		}));

		Screens.png(monitor, "TVMonitorPlaying");
		monitor.findViewById(R.id.play_control).performClick();
		assertTrue("TV paused", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isPausing();
			}
		}));

		seek.setProgress(120000);
		// setProgress alone does not act like a user's drag. So the listener's stop-tracking
		// callback is called by hand, as when a finger lets go of the thumb, and the TV's time
		// must then be exactly 120000.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue("TV seeked", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.getCurTime() == 120000;
			}
		}));

		monitor.findViewById(R.id.resolution).performClick();
		// The definition is picked by its visible text in the list that the resolution button
		// opens.
		PlaybackTest.childWithText((ViewGroup) monitor.findViewById(R.id.qing), "SOURCE_UD").performClick();
		assertTrue("definition UD", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "SOURCE_UD".equals(link.tv.getDefinition());
			}
		}));

		monitor.findViewById(R.id.menu_display).performClick();
		PlaybackTest.childWithText((ViewGroup) monitor.findViewById(R.id.submenu_display), "4:3").performClick();
		assertTrue("display mode 4:3, shown", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The TV gets the code DISPLAY_43 while the menu button shows the label 4:3, and
				// both must hold.
				return "DISPLAY_43".equals(link.tv.getDisplayMode())
						&& "4:3".equals(((TextView) monitor.findViewById(R.id.menu_display)).getText().toString());
			}
		}));

		monitor.findViewById(R.id.menu_sleep).performClick();
		assertTrue("TV in standby, wake offered", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Standby alone is not enough: the wake menu must also be visible before the click
				// below.
				return link.tv.isStandby() && monitor.findViewById(R.id.menu_wake).getVisibility() == View.VISIBLE;
			}
		}));
		monitor.findViewById(R.id.menu_wake).performClick();
		assertTrue("TV awake", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !link.tv.isStandby();
			}
		}));
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return TvSteps.waitFor(condition, 8000);
	}
}
