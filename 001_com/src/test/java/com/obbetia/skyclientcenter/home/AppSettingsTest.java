package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.a55.ShakeManagerImly;
import com.obbetia.skyclientcenter.activity.QAWebActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The app's settings: a switch is kept for the next opening, and the cache is cleared; the help and
 * disclaimer pages served by the web stand-in, and the shake switch turning shake-to-connect on; the
 * title and the back arrow read on the title bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		// off, the knob lies over the switch's left half, where the track is bare: drawn there, it stands out from the row (3:1)
		Bitmap off = null;
		for (int i = 0; i < 5; i++) {
			off = drawn(setting); // (the slide applies on a drawn frame)
			TvSteps.step(50);
		}
		Screens.png(off, "settings-switch-off");
		int[] at = new int[2];
		voice.getLocationInWindow(at);
		double knob = drawnContrast(Bitmap.createBitmap(off, 0, 0, at[0] + voice.getWidth() / 2, off.getHeight()), voice,
				off.getPixel(at[0] - 2, at[1] + voice.getHeight() / 2));
		assertTrue(String.format("off knob: %.1f:1", knob), knob >= 3);
		tap(voice.getChildAt(0));
		waitFor(() -> prefs.getBoolean("KEY_VOICE"));
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertTrue(((MySwitchButton) again.findViewById(R.id.real_voice)).isChecked());

		setting.findViewById(R.id.layoutClear).performClick();
		waitFor(() -> "0.0 M".equals(size.getText().toString()));
		assertFalse(cached.exists());
	}

	/** An entry of the settings opens the web page of that title, which the web stand-in serves. */
	private static void page(Setting setting, int entry, String title) throws Exception {
		setting.findViewById(entry).performClick();
		QAWebActivity page = TvLink.startedActivity(QAWebActivity.class);
		assertEquals(title, ((TextView) page.findViewById(R.id.web_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>" + title + "</title>"));
		}
	}

	/** The settings as the Mine tab opens them: the help and disclaimer pages, and the shake switch's effect. */
	@Test
	public void pagesServedAndShakeSwitchTurnsShakingOn() throws Exception {
		WebStandIn web = AccountSteps.startWeb();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// the app-wide preferences outlive a test: the shake switch starts unset, as on a new phone
			PreferencesUtil.getInstance(app).remove("KEY_SHAKE");
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
			pager.setCurrentItem(2);
			shadowOf(app).clearNextStartedActivities();
			((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.device_setting).performClick();
			Setting setting = TvLink.startedActivity(Setting.class);

			page(setting, R.id.question, "常见问题");
			page(setting, R.id.disclaimer, "免责声明");

			// with no TV and the phone on Wi-Fi, a shake opens the connect screen once the switch is on
			TvSteps.setTopActivity(Setting.class);
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
							NetworkInfo.State.CONNECTED));
			ShakeManagerImly shake = new ShakeManagerImly(app);
			shake.onShake();
			assertNull(shadowOf(app).getNextStartedActivity());
			final MySwitchButton shakeSwitch = (MySwitchButton) setting.findViewById(R.id.real_shake);
			tap(shakeSwitch.getChildAt(0));
			waitFor(() -> shakeSwitch.isChecked());
			shake.onShake();
			assertEquals(ConnectActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			web.stop();
		}
	}

	/** WCAG's contrast ratio of two colours: 1 for the same, 21 for black on white. */
	public static double contrast(int a, int b) {
		float la = Color.luminance(a);
		float lb = Color.luminance(b);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	/** The most that a pixel drawn within the view stands out from the colour. */
	public static double drawnContrast(Bitmap screen, View view, int against) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		double most = 1;
		for (int x = Math.max(0, at[0]); x < Math.min(screen.getWidth(), at[0] + view.getWidth()); x++) {
			for (int y = Math.max(0, at[1]); y < Math.min(screen.getHeight(), at[1] + view.getHeight()); y++) {
				most = Math.max(most, contrast(screen.getPixel(x, y), against));
			}
		}
		return most;
	}

	public static Bitmap drawn(android.app.Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * The settings draw their title 设置 black: it stands out from its title bar's colour as text
	 * should (4.5:1), and so does the back arrow drawn on the bar (3:1, as a control).
	 */
	@Test
	public void titleAndBackArrowReadOnTheTitleBar() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("IS_DEBUG_MODE", false).commit();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		Screens.png(setting, "settings");
		TextView title = (TextView) setting.getTBMiddleText();
		assertEquals("设置", title.getText().toString());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		int bar = ((ColorDrawable) setting.getTitleBar().getBackground()).getColor();
		double text = contrast(title.getCurrentTextColor(), bar);
		assertTrue(String.format("title #%08x on bar #%08x: %.1f:1", title.getCurrentTextColor(), bar, text), text >= 4.5);

		Bitmap screen = drawn(setting);
		assertTrue("the title's pixels", drawnContrast(screen, title, bar) >= 4.5);
		View back = setting.getTBLeftItem();
		double arrow = drawnContrast(screen, back, bar);
		assertTrue(String.format("back arrow on bar #%08x: %.1f:1", bar, arrow), arrow >= 3);

		// in debug mode the title turns green, which still shows on the bar
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("IS_DEBUG_MODE", true).commit();
		Setting debug = Robolectric.buildActivity(Setting.class).setup().get();
		Screens.png(debug, "settings-debug");
		TextView green = (TextView) debug.getTBMiddleText();
		assertEquals(0xff3eaf5a, green.getCurrentTextColor());
		assertTrue(contrast(green.getCurrentTextColor(), bar) >= 2.5);
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("IS_DEBUG_MODE", false).commit();
	}

	/** With no newer version, 检查更新 shows the version, though the row's arrow is hidden with its tap. */
	@Test
	public void versionShownWhenNoUpdate() throws Exception {
		final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		waitFor(() -> !setting.findViewById(R.id.online_update).isEnabled());
		Screens.png(setting, "settings-version");
		TextView version = (TextView) setting.findViewById(R.id.update_tips);
		assertEquals(View.GONE, setting.findViewById(R.id.right_image).getVisibility());
		assertTrue("the version is hidden", version.isShown());
		assertTrue(drawnContrast(drawn(setting), version, Color.WHITE) >= 2.5);
	}
}
