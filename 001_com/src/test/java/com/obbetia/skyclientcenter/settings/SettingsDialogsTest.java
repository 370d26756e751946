/*
 * Opens TV settings screens and the remote, answers each confirm dialog by touching its button,
 * and checks what the connected TV did. openSettings connects a new TvLink of the given device
 * type without forcing a protocol, and tearDown stops it. touch uses shown to take the most recent
 * Robolectric dialog and fails the test if none is showing. shownTexts reads the visible texts
 * next to R.id.text1, so a test can tell which dialog came up when several share one button id.
 */
package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.monitor.SkyTvMonitor;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.skyTv.A55TVSystemSetting;
import com.obbetia.skyclientcenter.settings.tv.TVSystemSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The confirm dialogs of the TV settings and the remote, answered "yes", and what the TV stand-in
 * does then: clear history and favourites and factory reset (TVSystemSetting), power off (the
 * remote, DialogUtil), restart and restore (A55TVSystemSetting, DialogUtil).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDialogsTest {
	private TvLink link;

	@After
	public void tearDown() {
		// Null when openSettings never ran or threw before assigning.
		if (link != null) {
			link.stop();
		}
	}

	private <T extends Activity> T openSettings(String deviceType, Class<T> screen) throws Exception {
		link = new TvLink(deviceType);
		link.connect();
		return TvLink.openDeviceSettings(screen);
	}

	/** Touches the button of the dialog shown last, where it is drawn, as a finger does. */
	private static void touch(int button) {
		Dialog dialog = shown();
		// Lets 100 ms pass between the dialog being shown and the touch.
		TvSteps.step(100);
		// Screens.touch is used instead of performClick, so the button is hit at the place where
		// it is drawn.
		Screens.touch(dialog.findViewById(button));
	}

	private static Dialog shown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog can return null or a dismissed dialog, and either case fails here with
		// the message.
		assertTrue("dialog shown", dialog != null && dialog.isShowing());
		return dialog;
	}

	/** The texts that the last dialog shows above its buttons. */
	private static String shownTexts() {
		// The dialog's texts are taken as the children of R.id.text1's parent group.
		ViewGroup texts = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.text1).getParent();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < texts.getChildCount(); i++) {
			if (texts.getChildAt(i) instanceof TextView && texts.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Only visible TextViews are kept, in child order, joined by one space. For
				// example, visible texts X and Y with a hidden third give "X Y".
				shown.append(shown.length() == 0 ? "" : " ").append(((TextView) texts.getChildAt(i)).getText());
			}
		}
		return shown.toString();
	}

	@Test
	public void tvDataClearedResetAndPoweredOff() throws Exception {
		TVSystemSetting setting = openSettings("AndroidTVNew", TVSystemSetting.class);
		setting.findViewById(R.id.clear_history_item).performClick();
		touch(R.id.clear_history_conform);
		// Clearing history must leave favourites alone, so one favourite remains right afterwards.
		assertTrue("history cleared on the TV", TvSteps.waitFor(() -> link.tv.getHistories().isEmpty(), 5000));
		assertEquals(1, link.tv.getFavorites().size());
		setting.findViewById(R.id.clear_favorite_item).performClick();
		touch(R.id.clear_favorite_conform);
		assertTrue("favourites cleared on the TV", TvSteps.waitFor(() -> link.tv.getFavorites().isEmpty(), 5000));

		SeekBar brightness = (SeekBar) setting.findViewById(R.id.control_lightBar);
		// Brightness is first moved away from 50 so that the factory reset shows as the value
		// returning to "50".
		brightness.setProgress(70);
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		assertTrue(TvSteps.waitFor(() -> "70".equals(link.tv.getSetting("SKY_CFG_TV_BRIGHTNESS")), 5000));
		setting.findViewById(R.id.restore_factory_item).performClick();
		touch(R.id.restore_factory_conform);
		assertTrue("factory values back on the TV",
				TvSteps.waitFor(() -> "50".equals(link.tv.getSetting("SKY_CFG_TV_BRIGHTNESS")), 5000));

		// The remote is opened through MonitorUtil, and its SkyTvMonitor is then fetched as the
		// started activity.
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		monitor.findViewById(R.id.menu_shutdown).performClick();
		touch(R.id.power_off_ok);
		// Powering off must put the TV in standby and close every session to it. Then the remote
		// finishes and the controller reports no connected device.
		assertTrue("TV off and the link closed", TvSteps.waitFor(
				() -> link.tv.isStandby() && link.tv.sessionCount() == 0, 5000));
		assertTrue(monitor.isFinishing());
		assertTrue(!SKYDeviceController.sharedDevicesController().isDeviceConnected());
	}

	@Test
	public void a55RestartAndRestore() throws Exception {
		A55TVSystemSetting setting = openSettings("skydgtv", A55TVSystemSetting.class);
		setting.findViewById(R.id.restart).performClick();
		// Restart and restore confirm with the same restore_factory_conform button, so the
		// dialog's texts show which dialog is up.
		assertEquals("重启设备 确定", shownTexts());
		touch(R.id.restore_factory_conform);
		assertTrue("TV restarted", TvSteps.waitFor(() -> link.tv.getRestarts() == 1, 5000));

		setting.findViewById(R.id.restore).performClick();
		assertEquals("恢复出厂设置将清除电视上的所有数据， 确定继续吗？", shownTexts());
		touch(R.id.restore_factory_conform);
		// Restore takes a second confirmation through R.id.save. The reset is detected by the TV's
		// history list becoming empty.
		touch(R.id.save);
		assertTrue("TV reset to factory", TvSteps.waitFor(() -> link.tv.getHistories().isEmpty(), 5000));
	}
}
