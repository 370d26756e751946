package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.PushNotificationActivity;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.base.view.MySwitchButton;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push switches: a switch turned off is kept on the server and read back when the screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchesTest {
	/**
	 * Set in setUp; the null check in tearDown covers a setUp that failed before this was
	 * assigned.
	 */
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
		// The user domain is a shared singleton, so tearDown clears it to keep user 1 from leaking
		// into later tests.
		SkyUserDomain.getInstance(RuntimeEnvironment.getApplication()).user_id = 1;
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		if (web != null) {
			web.stop();
		}
	}

	/**
	 * Sends a down and, 50 ms later, an up at (1,1) through dispatchTouchEvent, so the view's own
	 * touch handling runs rather than performClick.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void systemSwitchKeptOnTheServerAndReadBack() throws Exception {
		final PreferencesUtil prefs = PreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// Removing the key first means the wait below passes only once this screen has written it.
		prefs.remove("KEY_PUSH_SYS");
		PushNotificationActivity push = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
		// the switches the server keeps come first: their reply, come after a tap, would set the switch back
		waitFor(() -> prefs.contains("KEY_PUSH_SYS"));
		MySwitchButton sys = (MySwitchButton) push.findViewById(R.id.sysmess_btn);
		assertTrue(sys.isChecked());
		// The touch goes to the switch's first child, not the switch itself.
		tap(sys.getChildAt(0));
		// The default of true means a missing key never passes this wait; only a stored false
		// does.
		waitFor(() -> !prefs.getBooleanOrDefault("KEY_PUSH_SYS", true));

		// Resetting the local value to true means the off state asserted below can only come from
		// the server.
		prefs.putBoolean("KEY_PUSH_SYS", true);
		PushNotificationActivity again = Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
		final MySwitchButton sysAgain = (MySwitchButton) again.findViewById(R.id.sysmess_btn);
		waitFor(() -> !sysAgain.isChecked() && !prefs.getBooleanOrDefault("KEY_PUSH_SYS", true));
		// The like switch was never tapped, so it must still read on; only the system switch was
		// changed.
		assertTrue(((MySwitchButton) again.findViewById(R.id.likemess_btn)).isChecked());
	}
}
