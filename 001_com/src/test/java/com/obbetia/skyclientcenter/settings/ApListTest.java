package com.obbetia.skyclientcenter.settings;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.base.view.RightSlip;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.dongle.ApList;
import com.obbetia.skyclientcenter.settings.dongle.DongleSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * DongleSetting → the dongle's Wi-Fi list (ApList), against the TV stand-in: the dongle joins
 * another network with the password typed in the dialog, forgets it, and rejoins the network it
 * kept the password of, without one.
 */
@RunWith(RobolectricTestRunner.class)
public class ApListTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		// Robolectric's WifiManager returns this WifiInfo. It is set before the link connects, so
		// anything the app reads while connecting already sees the phone on this SSID.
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
	public void connectForgetAndReconnect() throws Exception {
		DongleSetting setting = TvLink.openDeviceSettings(DongleSetting.class);

		// another network, with the password typed in the dialog
		ApList apList = open(setting);
		click(apList, "StandIn-5G");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_et)).setText("standin5g");
		dialog.findViewById(R.id.enter).performClick();
		assertTrue("the dongle joined StandIn-5G",
				waitFor(() -> "StandIn-5G".equals(link.tv.getConnectedSsid()) && apList.isFinishing(), 8000));

		// forget the network in use
		ApList forgetting = open(setting);
		View row = row(forgetting, "StandIn-5G");
		// A visible device_icon is how the list marks the network in use.
		assertEquals("shown as connected", View.VISIBLE, row.findViewById(R.id.device_icon).getVisibility());
		RightSlip slip = (RightSlip) row.findViewById(R.id.layoutRightSlip);
		slip.showRight();
		// A lone ACTION_DOWN on the revealed right view is enough here to bring up the
		// confirmation dialog whose enter button is clicked next.
		slip.getRightView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Toasts are cleared before confirming. The toast checked below can then only come from
		// forgetting, not from the earlier join.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
		assertTrue("the dongle forgot StandIn-5G and left it", waitFor(() -> !link.tv.isWifiSaved("StandIn-5G")
				&& "".equals(link.tv.getConnectedSsid()) && ShadowToast.getLatestToast() != null
				&& forgetting.getString(R.string.dongle_wifi_setting_succe).equals(((TextView) ShadowToast
						.getLatestToast().getView().findViewById(R.id.text)).getText().toString()), 8000));
		// Pending main-thread work is run so the list is redrawn before the row's icon is looked
		// at again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no longer shown as connected", View.GONE,
				row(forgetting, "StandIn-5G").findViewById(R.id.device_icon).getVisibility());

		// rejoin the saved network, without a password
		click(forgetting, "StandIn-WiFi");
		assertTrue("the dongle rejoined StandIn-WiFi",
				waitFor(() -> "StandIn-WiFi".equals(link.tv.getConnectedSsid()) && forgetting.isFinishing(), 8000));
		// Rejoining the other network must not bring back the forgotten one.
		assertFalse(link.tv.isWifiSaved("StandIn-5G"));
	}

	/** A password typed and then deleted leaves the dialog's OK idle: the dongle is asked nothing and keeps its network. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void deletedPasswordIsNotSent() throws Exception {
		ApList apList = open(TvLink.openDeviceSettings(DongleSetting.class));
		click(apList, "StandIn-5G");
		// This step gives the dialog time to appear before it is fetched.
		TvSteps.step(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText password = (EditText) dialog.findViewById(R.id.password_et);
		password.setText("standin5g");
		// The field ends up empty after having held text. This is the case the test name
		// describes.
		password.setText("");
		Screens.touch(dialog.findViewById(R.id.enter));
		TvSteps.step(1000);
		assertTrue("the dialog stays", dialog.isShowing());
		assertEquals("the dongle stays on its network", "StandIn-WiFi", link.tv.getConnectedSsid());
	}

	/** Opens the Wi-Fi list from the dongle's settings and waits for the dongle's networks. */
	private static ApList open(DongleSetting setting) throws Exception {
		setting.findViewById(R.id.wifi_setting).performClick();
		ApList apList = TvLink.startedActivity(ApList.class);
		// row scans only laid-out children, so the wait lasts until both rows are actually on
		// screen.
		assertTrue("the dongle's networks listed", waitFor(() -> row(apList, "StandIn-WiFi") != null
				&& row(apList, "StandIn-5G") != null, 8000));
		return apList;
	}

	/** The list's row that shows the network. */
	private static View row(ApList apList, String ssid) {
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) apList.findViewById(R.id.pulldownview))
				.getRefreshableView();
		// An SSID whose row is not laid out yields null, and click would then fail on the null
		// row.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.device_text);
			if (name != null && ssid.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void click(ApList apList, String ssid) {
		View row = row(apList, ssid);
		// The row's parent list supplies the position, so any header rows are counted.
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}
}
