/*
 * Drives the newer remote, SkyTvMonitor, against a connected "AndroidTVNew" TV and reads back
 * through link.tv what the TV saw. One test walks the screen in order: it waits for the volume bar
 * to match the TV, presses HOME, opens the volume menu and mutes, then taps sleep. Each step waits
 * on the TV's state instead of assuming the send has finished. The mute step also compares drawn
 * pixels, which relies on the native graphics mode set on the class.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The remote for a new Android TV, opened as the app opens it (MonitorUtil.openMonitor), against
 * the TV stand-in: keys, mute and standby reach the TV, and the volume shown comes from the TV.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyTvMonitorTest {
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
	public void remoteDrivesTheTv() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		final SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);

		final SeekBar volume = (SeekBar) monitor.findViewById(R.id.volume_seek_bar);
		assertTrue("volume read from the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return volume.getProgress() == link.tv.getVolume();
			}
		}, 5000));

		monitor.findViewById(R.id.home_btn).performClick();
		assertTrue("HOME key reached the TV", TvSteps.waitFor(received("SKY_KEY_HOME"), 5000));

		Screens.touch(monitor.findViewById(R.id.menu_volume));
		final ImageView mute = (ImageView) monitor.findViewById(R.id.volume_img);
		Screens.png(monitor, "SkyTvMonitor");
		// Taken before the click so the later check can tell whether the mute image changed. The
		// view must already be laid out, because createBitmap throws on a zero width or height.
		int unmuted = centre(mute);
		mute.performClick();
		assertTrue("TV muted", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isMuted();
			}
		}, 5000));
		assertTrue("the muted image differs from the unmuted one",
				TvSteps.waitFor(() -> centre(mute) != unmuted, 5000));
		Screens.png(monitor, "SkyTvMonitorMuted");

		// tapSleepMenu first waits up to 5000 ms for the sleep menu to show, then clicks it.
		TvLink.tapSleepMenu(monitor);
		assertTrue("TV in standby", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isStandby();
			}
		}, 5000));
		// After standby, the title bar must hold the stand-by text from the string resources.
		assertEquals(monitor.getString(R.string.stand_by_text_ing),
				((TextView) monitor.findViewById(R.id.tittle_text)).getText().toString());
	}

	/** The colour drawn at the middle of the view. */
	private static int centre(View view) {
		// ARGB_8888 keeps full colour, so even a small change in the image changes the returned
		// int.
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/**
	 * Matches a substring of any line the TV received, so a line with extra text around the key
	 * name still counts.
	 */
	private Callable<Boolean> received(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String line : link.tv.received()) {
					if (line.contains(text)) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
