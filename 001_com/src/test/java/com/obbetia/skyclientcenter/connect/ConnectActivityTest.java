/*
 * Opens ConnectActivity with a push's extras and waits for its device list to hold two rows, then
 * taps row 1. A connect that succeeds must finish the screen with RESULT_OK, hand the url and
 * title extras back, and leave one session on the TV. A refused connect and an unanswered one must
 * each show their own message in the status view while the screen stays open and no device is
 * connected.
 */
package com.obbetia.skyclientcenter.connect;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The connect screen, opened for a result as a push does with no TV connected: it lists the TV the
 * stand-in answers with, connects the one tapped and hands the caller's extras back with
 * RESULT_OK; a refused connect and a TV that does not answer show their messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {
	private TvStandIn tv;

	@Before
	public void startTv() throws Exception {
		// A new TV per test, so sessionCount starts from that test's connects alone.
		tv = TvSteps.startTv();
	}

	@After
	public void stopTv() throws Exception {
		// Disconnected before the TV stops, so the shared controller does not carry a connection
		// into the next test.
		TvSteps.disconnect();
		tv.stop();
	}

	private ConnectActivity openForPush() throws Exception {
		// The result intent must echo the url and title extras unchanged.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)
				.putExtra("PURPOSE_FOR_CONNECTING", "PURPOSE_TO_PUSH")
				.putExtra("title", "Demo").putExtra("url", "http://127.0.0.1:18080/demo.mp4");
		final ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.connect_device_list);
		// Up to 10 s for the list to reach two rows; tapTv depends on row 1 being present.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 10000));
		return activity;
	}

	private void tapTv(ConnectActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.connect_device_list);
		// The click uses a row view built by the adapter rather than one laid out on screen, with
		// position and id both 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
	}

	@Test
	public void connectsTheTappedTvAndHandsBack() throws Exception {
		final ConnectActivity activity = openForPush();
		tapTv(activity);
		// Up to 15 s for connecting and finishing.
		assertTrue(waitFor(() -> activity.isFinishing(), 15000));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("http://127.0.0.1:18080/demo.mp4", result.getStringExtra("url"));
		assertEquals("Demo", result.getStringExtra("title"));
		assertEquals("StandIn TV", SKYDeviceController.sharedDevicesController().getDeviceName());
		// Exactly one session: the tap connects once and nothing reconnects.
		assertEquals(1, tv.sessionCount());
	}

	@Test
	public void refusedAndSilentConnectsShowTheirMessages() throws Exception {
		final ConnectActivity activity = openForPush();
		final TextView status = (TextView) activity.findViewById(R.id.connect_status);

		tv.setConnectMode(TvStandIn.ConnectMode.REFUSE);
		tapTv(activity);
		assertTrue(waitFor(() -> activity.getString(R.string.connect_refused_msg).equals(status.getText().toString()), 15000));

		// The same screen is tapped again, so the status view must replace the refused message
		// with the no-answer one.
		tv.setConnectMode(TvStandIn.ConnectMode.SILENT);
		tapTv(activity);
		assertTrue(waitFor(() -> activity.getString(R.string.connect_no_answer_msg).equals(status.getText().toString()), 15000));
		// A connect that failed keeps the screen open with no result and leaves no device
		// connected.
		assertTrue(!activity.isFinishing());
		assertTrue(!SKYDeviceController.sharedDevicesController().isDeviceConnected());
	}
}
