/*
 * Two tests check the remote against a dongle link named "skycast". Each test starts from a fresh
 * connected link and stops it afterwards. The first test makes the TV play, then opens the monitor
 * and drives the TV from it: it picks SD among the definitions and seeks with the seek bar. The
 * second test pushes a picture from the phone and checks the sizes of the direction pad and the
 * auto-push control. The tests wait for each effect with polls of up to 8000 ms.
 */
package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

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

import java.util.concurrent.Callable;

/**
 * The remote for a dongle ("skycast"), which lists its sources as "A:B:C" and seeks with a
 * structured command: the fixed SD/HD/UD choices and the seek bar drive the TV stand-in. It opens
 * with no submenu shown, so the pad and the picture controls keep their size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonglePlaybackTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own link, and tearDown stops it, so no playback carries over into the
		// next test.
		link = new TvLink("skycast");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void definitionAndSeekReachTheDongle() throws Exception {
		// The TV is already playing when the remote opens, so the monitor must pick up a running
		// playback. 600000 ms is the length that the seek bar's max is checked against.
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

		// A height of zero before any menu is touched means the submenu takes no room when the
		// screen opens.
		assertEquals("no submenu shown", 0, monitor.findViewById(R.id.sub_menu).getHeight());
		Screens.touch(monitor.findViewById(R.id.menu_resolution));
		Screens.png(monitor, "SkyTvMonitorDongleDefinition");
		PlaybackTest.drawnApart(monitor, hd, sd);
		Screens.touch(sd);
		assertTrue("definition SD on the TV, shown as chosen", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "SOURCE_SD".equals(link.tv.getDefinition()) && sd.isSelected() && !hd.isSelected();
			}
		}, 8000));

		// Setting the progress alone only moves the bar. The test then calls the bar's own
		// onStopTrackingTouch listener, as lifting a finger would, and that is what sends the
		// seek.
		seek.setProgress(240000);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertTrue("TV seeked", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The check allows up to 1000 ms either side of 240000, so 239500 and 241000 both
				// pass.
				return Math.abs(link.tv.getCurTime() - 240000) <= 1000;
			}
		}, 8000));
	}

	@Test
	public void pictureShownWithThePadAndAutoPushAtTheirSize() throws Exception {
		SKYDeviceController.sharedDevicesController().getMediaManager().pushImage("海边", "http://phone.example/img/beach.png");
		// The test waits until the TV reports media type 2, which it takes to mean a picture is on
		// the TV, before it opens the remote.
		assertTrue("picture on the TV", TvSteps.waitFor(() -> link.tv.getMediaType() == 2, 8000));
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		ImageView autoPush = (ImageView) monitor.findViewById(R.id.auto_push);
		assertTrue("picture controls shown", TvSteps.waitFor(() -> autoPush.isShown(), 8000));
		Screens.png(monitor, "SkyTvMonitorDonglePicture");
		// no submenu takes room: the pad reaches from the title bar to the foot, auto push shows whole
		assertEquals(monitor.getWindow().getDecorView().getHeight() - monitor.findViewById(R.id.tittle_bar).getHeight(),
				monitor.findViewById(R.id.monitor_direction).getHeight());
		// The control must be as tall as its drawable's intrinsic height, so an image squeezed by
		// the layout fails here.
		assertEquals(autoPush.getDrawable().getIntrinsicHeight(), autoPush.getHeight());
	}
}
