/*
 * Checks that creating ZJYKService downloads the remote-control apk through HostConfig into the
 * app directory, byte for byte as the web server serves it, and that, once the main looper has run
 * an hour ahead, the service starts an ACTION_VIEW install intent for that file and sets the
 * ZHIJIANYAOKONG_APP preference. setUp fetches the expected bytes from the same host-mapped
 * address and clears the file and the preference, so each test starts from nothing.
 */
package com.obbetia.skyclientcenter.base.service;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The remote-control app the phone offers: ZJYKService downloads it through the host setting from
 * the web stand-in (resuming a download broken off) and, an hour later, offers to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAppDownloadTest {
	private WebStandIn web;
	private Application app;
	private File apk;
	private byte[] served;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
		app = RuntimeEnvironment.getApplication();
		// The file the service must write; deleting it keeps a file left by an earlier test from
		// meeting the length check at once.
		apk = new File(UtilClass.getAppDir(app), "zhijianyoukong.apk");
		apk.delete();
		// the preferences outlive a test's application: offered in an earlier test, it is never fetched again
		PreferencesUtil.getInstance(app).remove("ZHIJIANYAOKONG_APP");
		// Read through HostConfig.url, as the service's request is, so served matches what the
		// service receives, and served.length marks a finished download.
		try (InputStream in = new URL(HostConfig.url("http://dl.cdn.apkhost.example/fingertrip/apk/zjyk-tvpi1.apk")).openStream()) {
			served = in.readAllBytes();
		}
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** The install prompt the service leaves for an hour after the download. */
	private Intent installPrompt() throws Exception {
		// A one-element array, because the lambda cannot assign a local; it carries the intent
		// found inside waitFor back out.
		final Intent[] prompt = new Intent[1];
		waitFor(() -> {
			// Each try runs the delayed main-looper work due within one more hour, so the prompt
			// appears on a later try even if the download finishes late.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
			prompt[0] = shadowOf(app).getNextStartedActivity();
			return prompt[0] != null;
		});
		return prompt[0];
	}

	@Test
	public void downloadedAndOfferedForInstall() throws Exception {
		Robolectric.buildService(ZJYKService.class).create();
		// The length is polled because the file grows while it is written; the content is compared
		// only once the sizes match.
		waitFor(() -> apk.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		Intent install = installPrompt();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(PreferencesUtil.getInstance(app).getBooleanOrDefault("ZHIJIANYAOKONG_APP", false));
	}

	@Test
	public void brokenOffDownloadResumes() throws Exception {
		// A 40-byte prefix and the full size in FILE_SIZE; the file must still end up exactly
		// equal to served, with no byte doubled or lost after byte 40.
		Files.write(apk.toPath(), Arrays.copyOf(served, 40));
		PreferencesUtil.getInstance(app).putInt("FILE_SIZE", served.length);
		Robolectric.buildService(ZJYKService.class).create();
		waitFor(() -> apk.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertEquals(Uri.fromFile(apk), installPrompt().getData());
	}
}
