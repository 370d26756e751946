/*
 * One long test follows one series on the TV of a link named "AndroidTVNew". It opens the remote
 * and checks the title, the running time and the total time. Then it pauses, seeks, sets the
 * display mode to 4:3, picks SD, picks the second episode and stops. Each action is clicked on the
 * remote and confirmed by polling the TV's state through waitFor. The helpers drawnApart and
 * childWithText are package-visible so that other tests, such as the dongle one, can reuse them.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.AppSettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * While the TV stand-in plays a series, the remote (opened as the app opens it) shows its title and
 * time from the TV, and drives it: pause, seek, display mode, definition, picking an episode, stop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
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
	public void remoteControlsWhatTheTvPlays() throws Exception {
		// The fourth argument "1" is the episode playing at the start, which the episode grid
		// later shows apart from the others.
		link.tv.play("家有儿女", "http://qq.example/v/2001.html", "2001", "1", 600000);
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		final SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		final TextView title = (TextView) monitor.findViewById(R.id.tittle_text);
		final SeekBar seek = (SeekBar) monitor.findViewById(R.id.control_seekBar);

		// title, length and the running time come from the TV
		assertTrue("title and time shown", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A progress of at least 1000 shows that the running time is coming from the TV.
				// The total is compared with UtilClass.formatDuration's own output, so the test
				// follows whatever format that method produces.
				return "家有儿女".equals(title.getText().toString()) && seek.getProgress() >= 1000
						&& UtilClass.formatDuration(600000, false, false).equals(
								((TextView) monitor.findViewById(R.id.all_time)).getText().toString());
			}
		}));

		// One click on play_control is expected to pause the TV.
		monitor.findViewById(R.id.play_control).performClick();
		assertTrue("TV paused", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isPausing();
			}
		}));

		seek.setProgress(300000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue("TV seeked", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Unlike the dongle test, this seek must land on exactly 300000 because the TV is
				// paused.
				return link.tv.getCurTime() == 300000;
			}
		}));
		Screens.png(monitor, "SkyTvMonitorPaused");

		// The display menu has to be opened before its 4:3 choice is clicked.
		monitor.findViewById(R.id.menu_display_scale).performClick();
		monitor.findViewById(R.id.display_43).performClick();
		assertTrue("display mode 4:3", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "DISPLAY_43".equals(link.tv.getDisplayMode());
			}
		}));
		Screens.png(monitor, "SkyTvMonitorDisplay");
		// The chosen 4:3 choice must look different from the 16:9 choice beside it.
		drawnApart(monitor, monitor.findViewById(R.id.display_43), monitor.findViewById(R.id.display_169));

		monitor.findViewById(R.id.menu_resolution).performClick();
		final ViewGroup definitions = (ViewGroup) monitor.findViewById(R.id.qing);
		// Definitions are found by their text, not by id. A missing "SOURCE_SD" throws at once
		// instead of timing out.
		childWithText(definitions, "SOURCE_SD").performClick();
		assertTrue("definition SD on the TV, shown as chosen", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The child is looked up again on every poll, so the check reads whichever view
				// holds that text at that moment.
				return "SOURCE_SD".equals(link.tv.getDefinition())
						&& childWithText(definitions, "SOURCE_SD").isSelected();
			}
		}));

		// the episodes of what plays, from the web stand-in; the second one is pushed to the TV
		final View episodes = monitor.findViewById(R.id.layoutSegment);
		assertTrue("episodes listed", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid is the first child of layoutSegment, and four episodes must be listed
				// before the panel is shown.
				return ((GridView) ((ViewGroup) episodes).getChildAt(0)).getCount() == 4;
			}
		}));
		monitor.findViewById(R.id.menu_source).performClick();
		assertEquals(View.VISIBLE, episodes.getVisibility());
		GridView grid = (GridView) ((ViewGroup) episodes).getChildAt(0);
		TvSteps.step(100);
		Screens.png(monitor, "SkyTvMonitorEpisodes");
		// the episode that plays (1) is drawn apart from the others
		drawnApart(monitor, grid.getChildAt(0).findViewById(R.id.tvSegment), grid.getChildAt(1).findViewById(R.id.tvSegment));
		// Position 1 is the second episode. The TV should then get episode "2" with a URL ending
		// in 2001_2.html, and the title should gain the episode suffix.
		grid.performItemClick(null, 1, 1);
		assertTrue("episode 2 plays, its title shown", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(link.tv.getEpisode()) && link.tv.getMediaUrl().endsWith("2001_2.html")
						&& "家有儿女 第2集".equals(title.getText().toString());
			}
		}));

		monitor.findViewById(R.id.menu_control_stop).performClick();
		assertTrue("TV stopped", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Media type -1 is what the TV reports once playback has stopped.
				return link.tv.getMediaType() == -1;
			}
		}));
	}

	/** The chosen one of a row of choices is drawn apart from another: the colours inside their corners differ. */
	static void drawnApart(Activity screen, View chosen, View other) {
		// The whole screen is drawn to a bitmap, and one pixel is sampled 2 px inside each view's
		// top-left corner. For example, a view at (40, 300) is sampled at (42, 302). The selection
		// states are asserted first, so a colour difference is only checked when the selection is
		// right.
		Bitmap drawn = AppSettingsTest.drawn(screen);
		int[] a = new int[2];
		int[] b = new int[2];
		chosen.getLocationInWindow(a);
		other.getLocationInWindow(b);
		assertTrue(chosen.isSelected() && !other.isSelected());
		assertNotEquals("the chosen one is drawn as the others", drawn.getPixel(b[0] + 2, b[1] + 2), drawn.getPixel(a[0] + 2, a[1] + 2));
	}

	/**
	 * Only the direct children of the group are searched, and the first TextView whose text
	 * matches exactly is returned. If none matches, an AssertionError is thrown.
	 */
	static View childWithText(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no " + text + " in the menu");
	}

	/**
	 * Every wait in this class shares the same 8000 ms limit.
	 */
	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		return TvSteps.waitFor(condition, 8000);
	}
}
