package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.connect.TvSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The remote for a dongle ("skycast"), which lists its sources as "A:B:C" and seeks with a
 * structured command: the fixed SD/HD/UD choices and the seek bar drive the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DonglePlaybackTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("skycast");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void definitionAndSeekReachTheDongle() throws Exception {
		link.tv.play("大海之歌", "http://youku.example/v/1001.html", "1001", "", 600000);
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		final SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		final SeekBar seek = (SeekBar) monitor.findViewById(R.id.control_seekBar);
		final TextView hd = (TextView) monitor.findViewById(R.id.gaoqing_text);
		final TextView sd = (TextView) monitor.findViewById(R.id.biaoqing_text);

		assertTrue("playing, HD shown as chosen", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "大海之歌".equals(((TextView) monitor.findViewById(R.id.tittle_text)).getText().toString())
						&& seek.getMax() == 600000 && hd.isSelected();
			}
		}, 8000));

		monitor.findViewById(R.id.menu_resolution).performClick();
		sd.performClick();
		assertTrue("definition SD on the TV, shown as chosen", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "SOURCE_SD".equals(link.tv.getDefinition()) && sd.isSelected() && !hd.isSelected();
			}
		}, 8000));

		seek.setProgress(240000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue("TV seeked", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Math.abs(link.tv.getCurTime() - 240000) <= 1000;
			}
		}, 8000));
	}
}
