package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.home.AppSettingsTest;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.skyTv.A55TVSystemSetting;
import com.obbetia.skyclientcenter.settings.skyTv.view.AutoDownActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.StringListPickerE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * "My device" → device attribute opens A55TVSystemSetting for a "skydgtv" TV, which shows the
 * settings read from the TV stand-in and commits changes to it: brightness by its seek bar, the
 * image mode picked in StringListPickerE, the standby time in AutoDownActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		A55TVSystemSetting setting = TvLink.openDeviceSettings(A55TVSystemSetting.class);

		final TextView shown = (TextView) setting.findViewById(R.id.brightness_tv);
		assertTrue("brightness read from the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return link.tv.getSetting("SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS").equals(shown.getText().toString());
			}
		}, 5000));

		// the 网络 row, read-only off the TV's own hotspot: its Wi-Fi name reads on the row
		Screens.png(setting, "A55Setting");
		assertReadableOnRow((TextView) setting.findViewById(R.id.wifi_setting_text1));

		SeekBar brightness = (SeekBar) setting.findViewById(R.id.brightness);
		brightness.setProgress(70);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertTrue("brightness set on the TV", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "70".equals(link.tv.getSetting("SKY_CFG_TV_RANGE_IMAGE_BRIGHTNESS"));
			}
		}, 5000));

		// the image mode: the picker sends the option picked to the TV, the screen shows the TV's answer
		final TextView imageMode = (TextView) setting.findViewById(R.id.image_mode_tv);
		assertEquals("标准", imageMode.getText().toString());
		setting.findViewById(R.id.image_mode).performClick();
		StringListPickerE modes = TvLink.startedActivity(StringListPickerE.class);
		ListView modeList = (ListView) modes.findViewById(R.id.list);
		assertEquals("SKY_CFG_TV_ENUM_IMAGE_MODE_BRIGHT", modeList.getItemAtPosition(1));
		modeList.performItemClick(modeList.getChildAt(1), 1, 1);
		assertTrue("image mode set on the TV", TvSteps.waitFor(() -> "SKY_CFG_TV_ENUM_IMAGE_MODE_BRIGHT"
				.equals(link.tv.getSetting("SKY_CFG_TV_ENUM_IMAGE_MODE")) && "亮丽".equals(imageMode.getText().toString()), 5000));
		modes.onBackPressed();
		shadowOf(setting).receiveResult(modes.getIntent(), shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());

		// standby: switched on, ten minutes picked; switched off, the picker's result turns it off on the TV
		final TextView standby = (TextView) setting.findViewById(R.id.auto_suspend_tv);
		assertEquals("关闭", standby.getText().toString());
		setting.findViewById(R.id.auto_suspend).performClick();
		AutoDownActivity auto = TvLink.startedActivity(AutoDownActivity.class);
		View onOff = ((ViewGroup) auto.findViewById(R.id.swich)).getChildAt(0);
		tap(onOff);
		ListView times = (ListView) auto.findViewById(R.id.list);
		assertEquals("SKY_CFG_TV_ENUM_AUTO_SUSPEND_TEN", times.getItemAtPosition(0));
		times.performItemClick(times.getChildAt(0), 0, 0);
		assertTrue("ten minutes on the TV", TvSteps.waitFor(() -> "SKY_CFG_TV_ENUM_AUTO_SUSPEND_TEN"
				.equals(link.tv.getSetting("SKY_CFG_TV_ENUM_AUTO_SUSPEND")) && "十分钟".equals(standby.getText().toString()), 5000));
		tap(onOff);
		auto.onBackPressed();
		shadowOf(setting).receiveResult(auto.getIntent(), shadowOf(auto).getResultCode(), shadowOf(auto).getResultIntent());
		assertTrue("standby off on the TV", TvSteps.waitFor(() -> "SKY_CFG_TV_ENUM_AUTO_SUSPEND_NONE"
				.equals(link.tv.getSetting("SKY_CFG_TV_ENUM_AUTO_SUSPEND")) && "关闭".equals(standby.getText().toString()), 5000));
	}

	/** The text's colour against its row's background as drawn: at least WCAG's 4.5:1 for text. */
	static void assertReadableOnRow(TextView text) {
		View row = (View) text.getParent();
		Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.getBackground().draw(new Canvas(drawn));
		double contrast = AppSettingsTest.contrast(drawn.getPixel(row.getWidth() / 2, row.getHeight() / 2), text.getCurrentTextColor());
		assertTrue("text on its row at contrast " + contrast, contrast >= 4.5);
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
