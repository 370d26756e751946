package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.dongle.ApList;
import com.obbetia.skyclientcenter.settings.dongle.DonglePwd;
import com.obbetia.skyclientcenter.settings.dongle.DongleSetting;
import com.obbetia.skyclientcenter.settings.dongle.ReproductionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * "My device" → device attribute for a dongle (DongleSetting) with the phone on the dongle's own
 * hotspot, against the TV stand-in and the dongle's CGI stand-in: the dongle's Wi-Fi list
 * (ApList), its hotspot password (DonglePwd, set_pswd.cgi) and its screen size
 * (ReproductionActivity, json_get_overscan.cgi).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DongleSettingTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		// The phone reports the dongle's hotspot SSID before the link connects, so the screens
		// read it from the start.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Tianci-StandIn");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		link = new TvLink("skycast");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void dongleWifiPasswordAndScreenSize() throws Exception {
		final DongleSetting setting = TvLink.openDeviceSettings(DongleSetting.class);

		// The dongle's Wi-Fi list
		setting.findViewById(R.id.wifi_setting).performClick();
		final ApList apList = TvLink.startedActivity(ApList.class);
		// The whole window is searched, so the network only has to appear somewhere on screen, in
		// any view.
		assertTrue("the dongle's networks listed", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hasText(apList.getWindow().getDecorView(), "StandIn-5G");
			}
		}, 8000));

		// The hotspot password, through set_pswd.cgi
		setting.findViewById(R.id.pwd_setting).performClick();
		final DonglePwd pwd = TvLink.startedActivity(DonglePwd.class);
		((EditText) pwd.findViewById(R.id.old_pwd)).setText("12345678");
		((EditText) pwd.findViewById(R.id.new_pwd)).setText("87654321");
		// The title bar's right button submits both passwords. The wait then lasts until the
		// screen finishes itself.
		pwd.findViewById(R.id.titlebar_right).performClick();
		assertTrue("password set and the screen closed", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pwd.isFinishing();
			}
		}, 8000));
		// set_pswd.cgi is called with the new password given as the old one. A reply paragraph of
		// "0" is taken to mean the dongle now holds 87654321.
		assertEquals("the dongle takes the new password", "0", cgi("set_pswd.cgi?old_pswd=87654321&new_pswd=87654321"));

		// The screen size, read from json_get_overscan.cgi
		setting.findViewById(R.id.reproduction_setting).performClick();
		final ReproductionActivity reproduction = TvLink.startedActivity(ReproductionActivity.class);
		assertTrue("overscan read from the dongle", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "95".equals(((TextView) reproduction.findViewById(R.id.reproduction_text)).getText().toString());
			}
		}, 8000));
	}

	/** A screen size outside the slider's 80 to 100 is read from the dongle and shown at the slider's end; opening the screen sends nothing back. */
	@Test
	public void screenSizeOutsideTheSliderIsNotWrittenBack() throws Exception {
		// The stored overscan is put at 105, above the slider's range, before the screen reads it.
		cgi("json_set_overscan.cgi?overscan=105");
		DongleSetting setting = TvLink.openDeviceSettings(DongleSetting.class);
		Screens.touch(setting.findViewById(R.id.reproduction_setting));
		final ReproductionActivity reproduction = TvLink.startedActivity(ReproductionActivity.class);
		// The screen shows 100, the slider's upper end, instead of the stored 105.
		assertTrue("overscan read from the dongle", TvSteps.waitFor(
				() -> "100".equals(((TextView) reproduction.findViewById(R.id.reproduction_text)).getText().toString()), 8000));
		// The wait runs up to 3 s for the stored value to stop containing "105" in quotes. The
		// assertion passes only if it never does, meaning the value stayed 105 the whole time.
		assertFalse("the dongle's overscan left as it was",
				TvSteps.waitFor(() -> !cgi("json_get_overscan.cgi").contains("\"105\""), 3000));
	}

	@Test
	public void wifiNameReadsOnItsRowOffTheHotspot() throws Exception {
		// Here the phone reports "Home" rather than the hotspot SSID used in setUp.
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("Home");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
		DongleSetting setting = TvLink.openDeviceSettings(DongleSetting.class);
		// Half a second lets the screen settle before it is captured and its pixels are sampled.
		TvSteps.step(500);
		Screens.png(setting, "DongleSetting");
		A55SettingTest.assertReadableOnRow((TextView) setting.findViewById(R.id.wifi_setting_text));
	}

	/**
	 * The search is depth-first and stops at the first TextView whose full text equals the given
	 * text.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The first paragraph of a dongle CGI page, fetched as the dongle serves it. */
	private String cgi(String page) throws Exception {
		InputStream in = new URL("http://" + com.obbetia.stubs.tv.TvStandIn.HOST + ":" + link.web.port() + "/cgi-bin/" + page).openStream();
		String html = new String(in.readAllBytes(), "UTF-8");
		in.close();
		// (?s) lets . match line breaks. If the page holds no <p> element the pattern does not
		// match, and the whole page is returned.
		return html.replaceAll("(?s).*<p>(.*?)</p>.*", "$1");
	}
}
