package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.local.fragment.MyDeviceFragment;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.skyTv.A55TVSystemSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * "My device" → device attribute opens A55TVSystemSetting for a "skydgtv" TV, which shows the
 * settings read from the TV stand-in and commits a change to it.
 */
@RunWith(RobolectricTestRunner.class)
public class A55SettingTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("skydgtv");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void settingsReadAndChangedOnTheTv() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(host);
		content.setId(R.id.fragmentContent);
		host.setContentView(content);
		new MyDeviceFragment().enter(host.getFragmentManager(), R.id.fragmentContent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		host.findViewById(R.id.device_attribute).performClick();
		A55TVSystemSetting setting = TvLink.startedActivity(A55TVSystemSetting.class);

		final TextView shown = (TextView) setting.findViewById(R.id.brightness_tv);
		assertTrue("brightness read from the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.getSetting("SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS").equals(shown.getText().toString());
			}
		}, 5000));

		SeekBar brightness = (SeekBar) setting.findViewById(R.id.brightness);
		brightness.setProgress(70);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertTrue("brightness set on the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "70".equals(link.tv.getSetting("SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS"));
			}
		}, 5000));
	}
}
