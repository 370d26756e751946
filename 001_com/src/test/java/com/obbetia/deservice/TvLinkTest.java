package com.obbetia.deservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.SKYRCManager;
import com.obbetia.deservice.api.data.AppBean;
import com.obbetia.deservice.api.data.MonitorCache;
import com.obbetia.deservice.api.def.ObbetiaKeyMap;
import com.obbetia.deservice.oldservices.SRTDEAliveService;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The protocol layer against the TV stand-in on loopback: discovery finds it, a connect links it,
 * a key press changes its volume and the app reads the new volume back, and the app-store channel
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvLinkTest {
	private TvStandIn tv;

	@Before
	public void startTv() throws Exception {
		tv = TvSteps.startTv();
	}

	@After
	public void stopTv() {
		// The controller is a shared singleton, so it is disconnected before the TV stops;
		// otherwise a link could carry over into the next test.
		SKYDeviceController.sharedDevicesController().disconnect();
		tv.stop();
	}

	/**
	 * Returns false on timeout rather than throwing, so callers wrap it in assertTrue.
	 */
	static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs the work posted to the main looper each round, so listener callbacks posted
			// there can run before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void findsConnectsAndControlsTheTv() throws Exception {
		final SKYDeviceController controller = SKYDeviceController.sharedDevicesController();
		// Plain lists filled by the listener callbacks, which waitFor then polls.
		final List<Device> found = new ArrayList<Device>();
		final List<ConnectResponse> results = new ArrayList<ConnectResponse>();
		controller.registerControllerListener(new SKYDeviceController.SKYDeviceListener() {
			public void onDeviceFound(Device device) {
				found.add(device);
			}

			public void onDeviceFinishedSearching(List<Device> devices) {
			}

			public void onDeviceConnectResult(Device device, ConnectResponse result) {
				results.add(result);
			}

			public void onDeviceActive(Device device) {
			}

			public void onDeviceDeActive(Device device, boolean note) {
			}
		});
		controller.searchDevices();
		assertTrue(waitFor(() -> !found.isEmpty(), 8000));
		Device device = found.get(0);
		assertEquals("StandIn TV", device.getName());
		assertEquals(TvStandIn.HOST, device.getId());

		controller.connect(device, 3000, "robolectric");
		assertTrue(waitFor(() -> !results.isEmpty(), 10000));
		// Only the first connect result is checked, and it must be CONNECTED.
		assertEquals(ConnectResponse.CONNECTED, results.get(0));
		assertNotNull(controller.getCurrentDevice());

		SKYRCManager rc = new SKYRCManager();
		rc.inputSkyKeyCode(ObbetiaKeyMap.ObbetiaKey.SKY_KEY_VOLUME_UP);
		assertTrue(waitFor(() -> tv.getVolume() == 31, 3000));
		assertTrue(waitFor(() -> MonitorCache.getINSTANCE().getInt(MonitorCache.KEY_VOLUME_VALUE, -1) == 31, 3000));
		// Releases the remote-control manager before the app-store part starts.
		rc.destory();

		// the app-store channel: the TV's app-store version and its installed apps
		SKYAppManager apps = new SKYAppManager();
		final List<Integer> version = new ArrayList<Integer>();
		final List<AppBean.GetInstalled> installed = new ArrayList<AppBean.GetInstalled>();
		apps.getVersion(new SKYAppManager.GetVersionCallback() {
			public void onVersionCode(int versionCode) {
				version.add(versionCode);
			}
		});
		apps.getInstalledApps(new SKYAppManager.GetInstalledAppsCallback() {
			public void onInstalledAppsGot(List<AppBean.GetInstalled> list, int page, int total) {
				installed.addAll(list);
			}
		});
		assertTrue(waitFor(() -> !version.isEmpty() && !installed.isEmpty(), 3000));
		assertEquals(3, (int) version.get(0));
		assertEquals(tv.getInstalledPackages().size(), installed.size());
		apps.destory();
	}

	@Test
	public void aliveChecksGoOnOverANewLink() throws Exception {
		// A bare UDP socket on a free port plays the TV. Its 7 s timeout makes receive throw,
		// failing the test, if no alive check comes.
		DatagramSocket peer = new DatagramSocket();
		peer.setSoTimeout(7000);
		SRTDEAliveService alive = new SRTDEAliveService();
		SRTDEUDPConnector first = new SRTDEUDPConnector();
		alive.setConnector(first);
		first.addTarget("TV", "127.0.0.1", peer.getLocalPort());
		// linked anew while the first link's check still sleeps
		SRTDEUDPConnector second = new SRTDEUDPConnector();
		alive.setConnector(second);
		second.addTarget("TV", "127.0.0.1", peer.getLocalPort());
		try {
			byte[] buf = new byte[512];
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			do {
				// Skips other datagrams until one whose text contains alivecheck, in any letter
				// case.
				peer.receive(in);
			} while (!new String(buf, 0, in.getLength()).toLowerCase().contains("alivecheck"));
		} finally {
			// Stops the alive service and closes the socket even when receive times out.
			alive.disconnect();
			peer.close();
		}
	}

	@Test
	public void aRememberedDeviceKeepsItsServices() {
		SRTDEServiceClient.ServicePoint point = new SRTDEServiceClient.ServicePoint();
		// The name joins the display name, AndroidTVNew and the host with "|".
		point.name = "StandIn TV|AndroidTVNew|" + TvStandIn.HOST;
		point.host = TvStandIn.HOST;
		Device device = new Device(point);
		// Services are given as one comma-separated string.
		device.addServices("ServerService,SkyInput");
		// fromJson reads toString's output back, so that text must keep the services.
		assertEquals(device.getServices(), Device.fromJson(device.toString()).getServices());
		// an old-protocol TV lists no services
		assertEquals(0, Device.fromJson(new Device(point).toString()).getServices().size());
	}
}
