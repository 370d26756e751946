/*
 * Drives the settings screens of an old-protocol TV and dongle under Robolectric, against the
 * device that a TvLink connects. Each test creates its own link, either through openSettings or
 * directly, and switches the device side to the old protocol before connecting; tearDown stops
 * whatever link the test left in the field. Results are checked by polling with TvSteps.waitFor
 * until the device's stored value or the screen's text matches, or the timeout in milliseconds
 * runs out. Child screens are fetched with TvLink.startedActivity, and their results are handed
 * back to the parent screen by hand with receiveResult.
 */
package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.deservice.SRTDEVersion;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.view.RightSlipPullDownView;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.dongle.MiracastActivity;
import com.obbetia.skyclientcenter.settings.dongle.OldApList;
import com.obbetia.skyclientcenter.settings.dongle.OldDongleSetting;
import com.obbetia.skyclientcenter.settings.tv.EditTextActivity;
import com.obbetia.skyclientcenter.settings.tv.OldTVSystemSetting;
import com.obbetia.skyclientcenter.settings.tv.StringPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * "My device" → device attribute for a TV and a dongle that speak only the old protocol: the
 * program opens OldTVSystemSetting and OldDongleSetting, which read from and write to the TV
 * stand-in over "@str:" messages, one session a service. The TV's name is typed in EditTextActivity,
 * the picture mode picked by its label in StringPicker.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {
	private TvLink link;

	@After
	public void tearDown() {
		// A test that threw before creating its link leaves the field null, so there is nothing to
		// stop.
		if (link != null) {
			link.stop();
		}
	}

	/** Connects an old-protocol device of the type and opens its settings from "my device". */
	private <T extends Activity> T openSettings(String deviceType, Class<T> screen) throws Exception {
		link = new TvLink(deviceType);
		// Set before connect so that the handshake runs in the old protocol. The assertion below
		// checks that the client side also ended up on it.
		link.tv.setOldProtocol(true);
		link.connect();
		// If this were true, the screen opened next would not be the old-protocol screen the
		// caller asked for.
		assertFalse("connected with the old protocol", SRTDEVersion.isNewVersion());
		// Returns the settings screen reached through the "my device" path, typed by the Class the
		// caller passes.
		return TvLink.openDeviceSettings(screen);
	}

	@Test
	public void oldTvSettingsReadAndChanged() throws Exception {
		OldTVSystemSetting setting = openSettings("androidTV", OldTVSystemSetting.class);
		final TextView volume = (TextView) setting.findViewById(R.id.real_volume);
		// The volume arrives asynchronously, so the label is polled for up to 8000 ms until it
		// reads "30".
		assertTrue("volume read from the TV", TvSteps.waitFor(() -> "30".equals(volume.getText().toString()), 8000));

		SeekBar brightness = (SeekBar) setting.findViewById(R.id.control_lightBar);
		brightness.setProgress(70);
		// Calling the registered listener's onStopTrackingTouch imitates releasing the thumb. The
		// TV's SKY_CFG_TV_BRIGHTNESS is then expected to become "70".
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertTrue("brightness set on the TV",
				TvSteps.waitFor(() -> "70".equals(link.tv.getSetting("SKY_CFG_TV_BRIGHTNESS")), 5000));

		// the TV's name, typed in EditTextActivity
		setting.findViewById(R.id.tv_name_item).performClick();
		// This is the EditTextActivity that the row click started.
		EditTextActivity editor = TvLink.startedActivity(EditTextActivity.class);
		EditText name = (EditText) editor.findViewById(R.id.edit_text);
		// The editor opens pre-filled with the name the settings screen read from the TV.
		assertEquals("StandIn TV", name.getText().toString());
		name.setText("Bedroom");
		editor.findViewById(R.id.titlebar_right).performClick();
		// The child's request intent, result code and result intent are delivered to the settings
		// screen by hand; the wait below expects the typed name to reach the TV after this.
		shadowOf(setting).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertTrue("name set on the TV", TvSteps.waitFor(() -> "Bedroom".equals(link.tv.getSetting("SKY_CFG_TV_TVNAME")), 5000));
		// Besides the TV's stored value, the settings row itself shows the new name.
		assertEquals("Bedroom", ((TextView) setting.findViewById(R.id.tv_name)).getText().toString());

		// the picture mode, by its label, chosen in StringPicker
		final TextView mode = (TextView) setting.findViewById(R.id.picture_mode);
		assertEquals("标准", mode.getText().toString());
		setting.findViewById(R.id.picture_mode_item).performClick();
		StringPicker picker = TvLink.startedActivity(StringPicker.class);
		ListView modes = (ListView) picker.findViewById(R.id.list);
		assertEquals("亮丽", modes.getItemAtPosition(1));
		// Position 1 is clicked with its row view and id 1. The TV must then store
		// SKY_CFG_TV_PICTURE_MODE_VIVID, so the label at position 1 maps to that value, and the
		// row shows the same label afterwards.
		modes.performItemClick(modes.getChildAt(1), 1, 1);
		shadowOf(setting).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue("picture mode set on the TV", TvSteps.waitFor(() -> "SKY_CFG_TV_PICTURE_MODE_VIVID"
				.equals(link.tv.getSetting("SKY_CFG_TV_PICTURE_MODE")), 5000));
		assertEquals("亮丽", mode.getText().toString());
	}

	/** An old-protocol TV that goes away says goodbye, and the app counts it disconnected. */
	@Test
	public void oldTvGoingAwayIsCounted() throws Exception {
		// The link is connected without opening any screen, because only the controller's
		// connection flag is checked.
		link = new TvLink("androidTV");
		link.tv.setOldProtocol(true);
		link.connect();
		SKYDeviceController controller = SKYDeviceController.sharedDevicesController();
		assertTrue(controller.isDeviceConnected());
		// Stopping the TV side must turn the shared controller's flag false within 5000 ms.
		link.tv.stop();
		assertTrue(TvSteps.waitFor(() -> !controller.isDeviceConnected(), 5000));
	}

	/** The phone on the dongle's own hotspot. */
	private static void phoneOnDongle() {
		// A Robolectric WifiInfo with this SSID makes the phone appear to be on the dongle's own
		// network. Both dongle tests call this before openSettings.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Tianci-StandIn");
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Only the connection info of the application's shadowed WifiManager is replaced.
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void oldDongleInfoAndMiracast() throws Exception {
		phoneOnDongle();
		OldDongleSetting setting = openSettings("skycast", OldDongleSetting.class);

		final TextView mac = (TextView) setting.findViewById(R.id.MAC);
		// The MAC comes from the dongle over the link and the network name from its pages. Both
		// are polled for up to 8000 ms.
		assertTrue("MAC read from the dongle", TvSteps.waitFor(() -> "00:11:22:33:44:55".equals(mac.getText().toString()), 8000));
		final TextView ap = (TextView) setting.findViewById(R.id.wifi_setting_text);
		assertTrue("the dongle's network read from its pages", TvSteps.waitFor(() -> "Home-WiFi".equals(ap.getText().toString()), 8000));
		// The version is read without waiting, after the polls above have finished.
		assertEquals("1", ((TextView) setting.findViewById(R.id.version)).getText().toString());

		setting.findViewById(R.id.miracast_setting).performClick();
		MiracastActivity miracast = TvLink.startedActivity(MiracastActivity.class);
		miracast.findViewById(R.id.miracast_start).performClick();
		// The device side reports Miracast on once the start button's request has reached it.
		assertTrue("the dongle switched to Miracast", TvSteps.waitFor(() -> link.tv.isMiracastOn(), 5000));
	}

	/** OldApList, over the dongle's pages: the dongle joins another network with the password typed in the dialog. */
	@Test
	public void oldDongleJoinsAnotherNetwork() throws Exception {
		phoneOnDongle();
		OldDongleSetting setting = openSettings("skycast", OldDongleSetting.class);
		final TextView ap = (TextView) setting.findViewById(R.id.wifi_setting_text);
		// Waiting for the current network first ensures the screen has loaded before the list is
		// opened.
		assertTrue(TvSteps.waitFor(() -> "Home-WiFi".equals(ap.getText().toString()), 8000));

		setting.findViewById(R.id.wifi_setting).performClick();
		OldApList apList = TvLink.startedActivity(OldApList.class);
		// The ListView sits inside a RightSlipPullDownView and is reached through getListView.
		ListView list = ((RightSlipPullDownView) apList.findViewById(R.id.pulldownview)).getListView();
		// Rows appear only after the dongle's networks load, so the test polls until a row named
		// Office exists.
		assertTrue("the dongle's networks listed", TvSteps.waitFor(() -> row(list, "Office") != null, 8000));
		// row is looked up again for each argument. The position comes from the list for that row
		// view, and the id passed is 0.
		list.performItemClick(row(list, "Office"), list.getPositionForView(row(list, "Office")), 0);
		// The item click opens a password dialog, taken as the latest dialog Robolectric recorded.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password_et)).setText("officepass");
		dialog.findViewById(R.id.enter).performClick();
		// Both conditions must hold within 15000 ms: the network list is finishing, and the
		// settings screen's network row shows Office.
		assertTrue("the dongle joined Office and the list closed", TvSteps.waitFor(() -> apList.isFinishing()
				&& "Office".equals(ap.getText().toString()), 15000));
	}

	/** The list's row that shows the network. */
	private static View row(ListView list, String ssid) {
		// Only the children currently laid out are searched, so a row that is not attached yields
		// null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.device_text);
			// Children without a device_text view are skipped instead of failing the cast.
			if (name != null && ssid.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
