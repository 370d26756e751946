/*
 * Sends the phone's volume-up key to SkyTvMonitor and checks that a connected "AndroidTVNew" TV's
 * volume goes up by exactly one.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.obbetia.skyclientcenter.connect.TvSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * With a TV connected, the phone's volume-up key on the remote (opened as the app opens it) raises
 * the TV stand-in's volume.
 */
@RunWith(RobolectricTestRunner.class)
public class VolumeKeyTest {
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
	public void volumeUpKeyRaisesTheTvVolume() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		// Read before the key press so the check can require before + 1: one step for one press.
		final int before = link.tv.getVolume();

		// dispatchKeyEvent must return true, meaning the remote consumed the key.
		assertTrue("key handled", monitor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue("TV volume raised", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.getVolume() == before + 1;
			}
		}, 5000));
	}
}
