package com.obbetia.skyclientcenter.settings;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEServiceClient;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.dongle.SetDongleWifi;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The dongle lost its network while the phone was away: the phone, back on the dongle's hotspot,
 * connects the remembered dongle (MainService), asks it to rejoin the phone's home network with
 * the saved password, and when the dongle cannot, opens SetDongleWifi; with the password typed
 * there the dongle joins (a wrong one is refused and the screen stays).
 */
@RunWith(RobolectricTestRunner.class)
public class DongleWifiTest {
	private TvStandIn tv;
	private ServiceController<MainService> service;

	@Before
	public void setUp() throws Exception {
		// The remembered device is built from a ServicePoint. Its name joins display name, type
		// and host with '|', and it is saved under DEVICE_CONNECTED in the "SP" preferences.
		SRTDEServiceClient.ServicePoint point = new SRTDEServiceClient.ServicePoint();
		point.name = "StandIn Dongle|skycast|" + TvStandIn.HOST;
		point.version = "1";
		point.host = TvStandIn.HOST;
		Device last = new Device(point);
		last.addServices("ServerService");
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putString("DEVICE_CONNECTED", last.toString()).commit();
		Robolectric.buildActivity(Activity.class).setup();
		TvSteps.setTopActivity(Activity.class);
		tv = TvSteps.startTv("StandIn Dongle", "skycast");
		// The dongle starts off every network, which is the lost-network case under test.
		tv.setConnectedSsid("");
	}

	@After
	public void tearDown() throws Exception {
		try {
			// service is set only once a test creates it, so setUp failures skip the destroy.
			if (service != null) {
				TvSteps.destroy(service);
			}
			TvSteps.disconnect();
		} finally {
			tv.stop();
		}
	}

	private static void phoneOn(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void dongleRejoinsWithTheTypedPassword() throws Exception {
		// The service is created while the phone reports StandIn-5G, and then the phone moves to
		// the hotspot. StandIn-5G is the network the screen later asks the dongle to rejoin.
		phoneOn("StandIn-5G");
		service = Robolectric.buildService(MainService.class).create();
		phoneOn("Tianci-StandIn");

		// Up to 15 s are allowed for the service to reconnect, try the saved password and start
		// the next activity.
		assertTrue("the dongle asked to rejoin the home network",
				waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
		SetDongleWifi set = TvLink.startedActivity(SetDongleWifi.class);
		assertEquals("StandIn-5G", ((TextView) set.findViewById(R.id.ssid)).getText().toString());
		assertEquals("", tv.getConnectedSsid());

		// a wrong password: the dongle stays off the network and the screen stays to try again
		((EditText) set.findViewById(R.id.password)).setText("wrongpass");
		set.findViewById(R.id.submit).performClick();
		assertTrue("failure shown", waitFor(() -> ShadowToast.getLatestToast() != null
				&& set.getString(R.string.set_failed_other).equals(((TextView) ShadowToast.getLatestToast().getView()
						.findViewById(R.id.text)).getText().toString()), 8000));
		assertFalse(set.isFinishing());
		assertEquals("", tv.getConnectedSsid());

		((EditText) set.findViewById(R.id.password)).setText("standin5g");
		set.findViewById(R.id.submit).performClick();
		// The right password must both join the network and close the screen.
		assertTrue("the dongle joined", waitFor(() -> "StandIn-5G".equals(tv.getConnectedSsid()) && set.isFinishing(), 8000));
	}
}
