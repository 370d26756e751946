package com.obbetia.skyclientcenter.connect;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.obbetia.deservice.Device;
import com.obbetia.deservice.SRTDEServiceClient;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.stubs.tv.TvStandIn;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The next start: MainService connects the TV remembered from the last run by itself; when the TV
 * goes away the app counts it disconnected, and it connects again once the TV is back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceReconnectTest {
	private TvStandIn tv;
	private ServiceController<MainService> service;
	private final Events events = new Events();

	/** Receives the connection events MainService posts on the EventBus. */
	public static class Events {
		final List<DeviceEvent.DisconnectResult> disconnects = new CopyOnWriteArrayList<DeviceEvent.DisconnectResult>();

		public void onEvent(DeviceEvent.DisconnectResult event) {
			disconnects.add(event);
		}
	}

	@Before
	public void rememberTv() throws Exception {
		SRTDEServiceClient.ServicePoint point = new SRTDEServiceClient.ServicePoint();
		point.name = "StandIn TV|AndroidTVNew|" + TvStandIn.HOST;
		point.version = "1";
		point.host = TvStandIn.HOST;
		Device last = new Device(point);
		last.addServices("ServerService");
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putString("DEVICE_CONNECTED", last.toString()).commit();
		// the app is in the foreground, on another screen than the connect screen
		Robolectric.buildActivity(Activity.class).setup();
		TvSteps.setTopActivity(Activity.class);
		tv = TvSteps.startTv();
		EventBus.getDefault().register(events);
	}

	@After
	public void stop() throws Exception {
		EventBus.getDefault().unregister(events);
		try {
			if (service != null) {
				TvSteps.destroy(service);
			}
			TvSteps.disconnect();
		} finally {
			tv.stop();
		}
	}

	@Test
	public void connectsTheRememberedTvAndReconnects() throws Exception {
		final SKYDeviceController controller = SKYDeviceController.sharedDevicesController();
		service = Robolectric.buildService(MainService.class).create();
		assertTrue(waitFor(() -> controller.isDeviceConnected(), 15000));
		assertEquals(TvStandIn.HOST, controller.getDeviceIp());

		tv.stop();
		assertTrue(waitFor(() -> !controller.isDeviceConnected(), 5000));
		// the screens hear of it: MainService posts the disconnect with the lost TV
		assertTrue(waitFor(() -> !events.disconnects.isEmpty(), 2000));
		assertEquals(TvStandIn.HOST, events.disconnects.get(0).device.getId());

		tv = TvSteps.startTv();
		assertTrue(waitFor(() -> controller.isDeviceConnected() && tv.sessionCount() == 1, 30000));
	}
}
