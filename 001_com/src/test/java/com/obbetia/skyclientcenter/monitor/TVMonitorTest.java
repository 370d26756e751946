package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
		assertTrue("MENU key reached the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String line : link.tv.received()) {
					if (line.contains("SKY_KEY_MENU")) {
						return true;
					}
				}
				return false;
			}
		}, 5000));

		// the 模式 menu draws the input mode in use (keys, from the start) apart
		View modeMenu = monitor.findViewById(R.id.mode);
		((View) modeMenu.getParent().getParent()).scrollTo(modeMenu.getLeft(), 0);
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
}
