package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.service.DownloadApk;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.webSDK.webservice.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * The update check from the settings screen: the store has a newer version, the user upgrades,
 * DownloadApk fetches the apk and hands it to the installer, and the upgrade is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/**
	 * Stays null if startWeb throws, which is why tearDown checks it before stopping.
	 */
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
		// as a login and the home screen's start do
		RestClient.setSession("session-of-a-login");
		LogSubmitUtil.initDeviceInfo(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// The session is set through a static call, so it is cleared for tests that run later in
		// the same process.
		RestClient.setSession(null);
		if (web != null) {
			web.stop();
		}
	}

	@Test
	public void newerVersionDownloadedAndOffered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		final TextView tips = (TextView) setting.findViewById(R.id.update_tips);
		// waitFor polls until the tip reads the click_check string; only then is the update row
		// tapped.
		waitFor(() -> setting.getString(R.string.click_check).equals(tips.getText().toString()));

		setting.findViewById(R.id.online_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("检测到升级", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.tips_text)).getText().toString().contains("遥控更顺手\n修正已知问题"));
		dialog.findViewById(R.id.enter).performClick();

		// Robolectric records a started service without running it, so the test builds DownloadApk
		// from that recorded intent and calls startCommand itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadApk.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownloadApk.class, service).create().startCommand(0, 1);
		// peek leaves the intent queued, so the getNextStartedActivity below returns the same
		// installer intent.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data is a file path; the apk is opened as a zip and its
		// AndroidManifest.txt entry must name versionCode 2.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("AndroidManifest.txt")).readAllBytes(), "UTF-8")
					.contains("versionCode=2"));
		}

		// the upgrade reaches the log server: the app's package and version
		waitFor(() -> {
			// Returning false when no DPAppUpdate pack has arrived yet makes waitFor poll again;
			// the first line's fields must hold the package, "1.0" and "tvos".
			for (Map<String, Object> pack : web.logPacks()) {
				if ("DPAppUpdate".equals(pack.get("source"))) {
					List<?> fields = (List<?>) ((List<?>) pack.get("lines")).get(0);
					return fields.contains(app.getPackageName()) && fields.contains("1.0") && fields.contains("tvos");
				}
			}
			return false;
		});
	}

	/** A start without an intent (the system's restart) stops the service; the upgrade tapped next is downloaded. */
	@Test
	public void upgradeAfterAStartWithoutIntent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One controller is kept across both starts, so the command with startId 2 reaches the
		// same instance that stopped itself after the null intent.
		ServiceController<DownloadApk> download = Robolectric.buildService(DownloadApk.class).create();
		download.get().onStartCommand(null, 0, 1);
		assertTrue(shadowOf(download.get()).isStoppedBySelf());

		final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		final TextView tips = (TextView) setting.findViewById(R.id.update_tips);
		waitFor(() -> setting.getString(R.string.click_check).equals(tips.getText().toString()));
		setting.findViewById(R.id.online_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
		download.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}
}
