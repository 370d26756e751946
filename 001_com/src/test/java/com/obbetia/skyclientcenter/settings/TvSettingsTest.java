/*
 * Connects a new-protocol TV before each test, stops it after, and drives TVSystemSetting and its
 * child screens. Values read from the TV are checked against the screen, with the volume compared
 * to the TV's own getter. Each change is confirmed by polling the TV's stored setting with
 * TvSteps.waitFor for up to 5000 ms. Child screens are fetched with TvLink.startedActivity, and
 * their results are handed to the settings screen with receiveResult.
 */
package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.tv.EditTextActivity;
import com.obbetia.skyclientcenter.settings.tv.StringPicker;
import com.obbetia.skyclientcenter.settings.tv.TVSystemSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * "My device" → device attribute opens the TV's settings for a new-protocol TV (TVSystemSetting),
 * which shows the settings read from the TV stand-in and changes them on it: brightness by its seek
 * bar, the TV's name typed in EditTextActivity, the picture mode chosen in StringPicker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvSettingsTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		// setOldProtocol is not called here, so the connection follows the device type alone.
		link = new TvLink("AndroidTVNew");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void settingsReadAndChangedOnTheTv() throws Exception {
		final TVSystemSetting setting = TvLink.openDeviceSettings(TVSystemSetting.class);

		final TextView volume = (TextView) setting.findViewById(R.id.real_volume);
		assertTrue("volume read from the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The expected text comes from the TV's getVolume instead of a fixed number, so
				// the check holds whatever volume the TV starts with.
				return String.valueOf(link.tv.getVolume()).equals(volume.getText().toString());
			}
		}, 5000));
		Screens.png(setting, "TvSettings");

		SeekBar brightness = (SeekBar) setting.findViewById(R.id.control_lightBar);
		brightness.setProgress(70);
		// Imitates releasing the bar. The value 70 must reach the TV and also appear in the
		// real_brightness label.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertTrue("brightness set on the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "70".equals(link.tv.getSetting("SKY_CFG_TV_BRIGHTNESS"));
			}
		}, 5000));
		assertEquals("70", ((TextView) setting.findViewById(R.id.real_brightness)).getText().toString());

		// the TV's name: the editor opens with the name read from the TV, the typed one goes back
		setting.findViewById(R.id.tv_name_item).performClick();
		EditTextActivity editor = TvLink.startedActivity(EditTextActivity.class);
		EditText name = (EditText) editor.findViewById(R.id.edit_text);
		// The editor opens with the name the settings screen read from the TV.
		assertEquals("StandIn TV", name.getText().toString());
		name.setText("Living Room");
		editor.findViewById(R.id.titlebar_right).performClick();
		// Passes the editor's result to the settings screen. After that, the TV's
		// SKY_CFG_TV_TVNAME must become the typed name, and the name row must show it.
		shadowOf(setting).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		assertTrue("name set on the TV", TvSteps.waitFor(() -> "Living Room".equals(link.tv.getSetting("SKY_CFG_TV_TVNAME")), 5000));
		assertEquals("Living Room", ((TextView) setting.findViewById(R.id.tv_name)).getText().toString());

		// the picture mode: picked from the TV's options
		setting.findViewById(R.id.picture_mode_item).performClick();
		StringPicker picker = TvLink.startedActivity(StringPicker.class);
		ListView modes = (ListView) picker.findViewById(R.id.list);
		assertEquals("亮丽", modes.getItemAtPosition(1));
		// Item 1 is clicked. The wait below shows that it maps to SKY_CFG_TV_PICTURE_MODE_VIVID on
		// the TV, and the row then shows the label from position 1.
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		shadowOf(setting).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertTrue("picture mode set on the TV", TvSteps.waitFor(() -> "SKY_CFG_TV_PICTURE_MODE_VIVID"
				.equals(link.tv.getSetting("SKY_CFG_TV_PICTURE_MODE")), 5000));
		assertEquals("亮丽", ((TextView) setting.findViewById(R.id.picture_mode)).getText().toString());
	}
}
