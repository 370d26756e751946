package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.settings.mobile.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The app's settings: a switch is kept for the next opening, and the cache is cleared. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void voiceSwitchKeptAndCacheCleared() throws Exception {
		final File cached = new File(DSPAplication.cacheDir, "poster.png");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[512 * 1024]);
		}
		final PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		final TextView size = (TextView) setting.findViewById(R.id.tvCacheSize);
		assertEquals("0.5 M", size.getText().toString());

		MySwitchButton voice = (MySwitchButton) setting.findViewById(R.id.real_voice);
		assertFalse(voice.isChecked());
		tap(voice.getChildAt(0));
		waitFor(() -> prefs.getBoolean("KEY_VOICE"));
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(((MySwitchButton) again.findViewById(R.id.real_voice)).isChecked());

		setting.findViewById(R.id.layoutClear).performClick();
		waitFor(() -> "0.0 M".equals(size.getText().toString()));
		assertFalse(cached.exists());
	}
}
