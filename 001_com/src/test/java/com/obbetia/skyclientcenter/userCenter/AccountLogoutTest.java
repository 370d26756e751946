/*
 * Logs a user in against the web service that AccountSteps starts, adds two history rows through
 * HistoryUtil on the Setting screen, and then logs out through the dialog that Setting opens.
 * Logging out must finish the screen, clear the login and leave exactly one history row.
 */
package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the settings screen after logging in. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	@Test
	public void logOut() throws Exception {
		assertTrue(AccountSteps.registerAndLogin(web, "13500000001", "pass1234").getIsLogin());
		// log out from the settings screen
		final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		// a history row of this phone (history_id 0) and one synced from the account
		for (long id = 0; id < 2; id++) {
			HistoryData row = new HistoryData();
			row.setUrl("http://v.example/" + id);
			row.setTitle("film" + id);
			row.setStartPosition(id);
			HistoryUtil.insertHistory(setting, row);
		}
		setting.findViewById(R.id.log_off_item).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The deleteall button of the logout dialog is the one that confirms it.
		dialog.findViewById(R.id.deleteall).performClick();
		AccountSteps.waitFor(() -> setting.isFinishing());
		assertFalse(SkyUserDomain.isLogin());
		// only the synced row goes
		assertEquals(1, HistoryUtil.getHistoryCount(setting));
		// The row that stays is the one whose URL ends in /0.
		assertTrue(HistoryUtil.hasHistoryUrl(setting, "http://v.example/0"));
	}
}
