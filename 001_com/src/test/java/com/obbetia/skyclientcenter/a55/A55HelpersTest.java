package com.obbetia.skyclientcenter.a55;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.nfc.NFCActivity;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;

/**
 * The a55 helpers with a TV: a phone call pauses and mutes what plays, a shake opens the connect
 * screen, and an NFC tag opens it with the tag's hot spot.
 */
@RunWith(RobolectricTestRunner.class)
public class A55HelpersTest {
	/**
	 * Set by startAndConnect only, so it stays null in the tests without a TV, and stop() skips
	 * it.
	 */
	private TvStandIn tv;
	private ServiceController<MainService> service;

	@After
	public void stop() throws Exception {
		// The TV is stopped in the finally block, so it goes down even when destroying the service
		// or disconnecting throws.
		try {
			if (service != null) {
				TvSteps.destroy(service);
			}
			TvSteps.disconnect();
		} finally {
			if (tv != null) {
				tv.stop();
			}
		}
	}

	/** MainService finds the one TV and connects it, as on a start with no TV remembered. */
	private void startAndConnect(String deviceType) throws Exception {
		tv = TvSteps.startTv("StandIn TV", deviceType);
		// A started screen is set up and marked as the top activity before MainService is created,
		// so the service starts with an app screen in front.
		Robolectric.buildActivity(Activity.class).setup();
		TvSteps.setTopActivity(Activity.class);
		service = Robolectric.buildService(MainService.class).create();
		final SKYDeviceController controller = SKYDeviceController.sharedDevicesController();
		// waitFor polls the condition and returns whether it came true within the given
		// milliseconds; here the connect may take up to 20 seconds.
		assertTrue(waitFor(() -> controller.isDeviceConnected(), 20000));
	}

	@Test
	public void phoneCallPausesAndMutesThePlayingTv() throws Exception {
		startAndConnect("skydgtv");
		tv.play("Demo", "http://youku.example/v/1001.html", "1001", "", 600000);
		// The TV must report the new media before the call comes in, or a pause could be checked
		// against a TV with nothing playing.
		assertTrue(waitFor(() -> tv.getMediaType() == 0, 3000));

		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		// Off-hook is an answered or outgoing call; the shadow TelephonyManager hands the change
		// to the listener MainService registered.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(waitFor(() -> tv.isPausing() && tv.isMuted(), 3000));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// Back to idle, both the pause and the mute must be lifted again.
		assertTrue(waitFor(() -> !tv.isPausing() && !tv.isMuted(), 3000));
	}

	@Test
	public void missedCallLeavesTheTvTheUserPausedAndMuted() throws Exception {
		startAndConnect("skydgtv");
		tv.play("Demo", "http://youku.example/v/1001.html", "1001", "", 600000);
		assertTrue(waitFor(() -> tv.getMediaType() == 0, 3000));
		// The user pauses and mutes through the remote-control manager before any call, so these
		// states are the user's own.
		SKYDeviceController.sharedDevicesController().getRCManager().setPause();
		SKYDeviceController.sharedDevicesController().getRCManager().setVoiceMute(true);
		assertTrue(waitFor(() -> tv.isPausing() && tv.isMuted(), 3000));

		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// A ringing call that goes straight to idle is a missed call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		// assertFalse on a 2-second wait: neither the pause nor the mute may be lifted at any
		// point in that window.
		assertFalse(waitFor(() -> !tv.isPausing() || !tv.isMuted(), 2000));
	}

	@Test
	public void shakeOpensTheConnectScreenWithNoTv() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// HomeActivity.currentActivity is a static field, so it is set here and cleared again at
		// the end of the test.
		HomeActivity.currentActivity = home;
		TvSteps.setTopActivity(home, Activity.class);
		// shaking is on in the settings
		PreferencesUtil.getInstance(home).putBoolean("KEY_SHAKE", true);
		// the phone is on Wi-Fi
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made active, the state the shake check runs in.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new ShakeManagerImly(RuntimeEnvironment.getApplication()).onShake();
		// The screen is started from the application context, so the application's shadow records
		// it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity.currentActivity = null;
	}

	@Test
	public void nfcTagOpensTheConnectScreenWithItsHotspot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The NFC feature is declared before the adapter is fetched, and the adapter is switched
		// on, so NFCActivity finds working NFC.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
		byte[] uid = new byte[] { 0x04, 0x37, (byte) 0xc2, 0x3a, (byte) 0x85, 0x32, (byte) 0x80 };
		Tag tag = null;
		// createMockTag is looked up by name through reflection; whichever form the running
		// platform has is called, the four-argument one with a trailing long or the three-argument
		// one.
		for (Method m : Tag.class.getMethods()) {
			if (m.getName().equals("createMockTag")) {
				tag = (Tag) (m.getParameterTypes().length == 4
						? m.invoke(null, uid, new int[0], new Bundle[0], 0L)
						: m.invoke(null, uid, new int[0], new Bundle[0]));
			}
		}
		Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
		NFCActivity nfc = Robolectric.buildActivity(NFCActivity.class, intent).setup().get();
		// NFCActivity closes itself once it has handed the tag on to ConnectActivity.
		assertTrue(nfc.isFinishing());
		Intent next = shadowOf(nfc).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Coocaa-96339", next.getStringExtra("ssid"));

		// ConnectActivity is built with the very intent NFCActivity started, so it receives the
		// ssid extra.
		Robolectric.buildActivity(ConnectActivity.class, next).setup();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		boolean joined = false;
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			// WifiConfiguration keeps the SSID in double quotes, so the name is compared with its
			// quotes; the OR makes joined true if any kept network matches.
			joined |= "\"Coocaa-96339\"".equals(c.SSID);
		}
		assertTrue(joined);
	}
}
