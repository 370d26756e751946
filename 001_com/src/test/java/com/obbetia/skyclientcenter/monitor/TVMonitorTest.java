package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;

import java.util.concurrent.Callable;

/**
 * The older remote, which MonitorUtil.openMonitor opens for an "androidTV", against the TV
 * stand-in: the menu keys and standby reach the TV.
 */
@RunWith(RobolectricTestRunner.class)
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

		monitor.findViewById(R.id.menu_sleep).performClick();
		assertTrue("TV in standby", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.isStandby();
			}
		}, 5000));
	}
}
