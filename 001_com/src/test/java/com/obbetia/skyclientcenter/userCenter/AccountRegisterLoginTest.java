package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * Register with a phone number and the captcha the stand-in issues, log in (a wrong password and
 * an empty field are refused); registering from the Mine tab logs the new account in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountRegisterLoginTest {

	static final String PHONE = "13800138000";
	static final String PASSWORD = "secret12";

	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void stopWeb() {
		SkyUserDomain.clear();
		web.stop();
	}

	/** The Mine tab of a new home screen. */
	private static View mine() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
	}

	@Test
	public void registerFromMineTabLogsIn() throws Exception {
		final View mine = mine();
		mine.findViewById(R.id.user_login).performClick();
		UserLogin login = Robolectric.buildActivity(UserLogin.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.vRegister).performClick();
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		Screens.png(reg, "register");
		AccountSteps.register(reg, web, "13800138001", PASSWORD);
		shadowOf(login).receiveResult(open, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		assertTrue(login.isFinishing());

		// the new account is logged in on the Mine tab
		AccountSteps.waitFor(() -> mine.findViewById(R.id.after_login).getVisibility() == View.VISIBLE);
		assertEquals("用户8001", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		int id = SkyUserDomain.getInstance(login).user_id;
		assertTrue(id > 0);

		// the next start reads the same user from its row, and the server's counts for it (the notice)
		SkyUserDomain.clear();
		final View again = mine();
		AccountSteps.waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.my_news_count)).getText().toString()));
		assertEquals(View.VISIBLE, again.findViewById(R.id.after_login).getVisibility());
		assertEquals(id, SkyUserDomain.getInstance(login).user_id);
	}

	/** On the captcha step a quick swipe right from the left edge steps back to the phone number once; the screen stays. */
	@Test
	public void swipeFromTheLeftEdgeStepsBackOnce() throws Exception {
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", 0)).setup().get();
		View root = reg.getWindow().getDecorView();
		AccountSteps.type(root, R.id.phone_number, "13800138002");
		reg.findViewById(R.id.get_captcha_button).performClick();
		AccountSteps.waitFor(() -> reg.findViewById(R.id.verify_pan).getVisibility() == View.VISIBLE);

		float y = Screens.middle(reg.findViewById(R.id.verify_pan))[1];
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 4; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + 40 * i, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 170, y, 0));
		assertEquals(View.VISIBLE, reg.findViewById(R.id.phone_number_pan).getVisibility());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void registerThenLoginRefusingWrongPasswordAndEmptyField() throws Exception {
		AccountSteps.register(web, PHONE, PASSWORD);

		// an empty password: the login button stays disabled
		UserLogin empty = AccountSteps.login(PHONE, "");
		assertFalse(empty.findViewById(R.id.login_pan).isEnabled());

		// a wrong password: the stand-in's message is shown and the login screen stays
		final UserLogin wrong = AccountSteps.login(PHONE, "wrongpass");
		ShadowToast.reset();
		wrong.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> AccountSteps.latestToast() != null);
		assertEquals("用户名或密码错误", AccountSteps.latestToast());
		assertFalse(wrong.isFinishing());

		// the right password
		final UserLogin ok = AccountSteps.login(PHONE, PASSWORD);
		Screens.png(ok, "login");
		ok.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> ok.isFinishing());
		SkyUserDomain user = SkyUserDomain.getInstance(ok);
		assertTrue(user.getIsLogin());
		assertEquals(PHONE, user.phoneNo);
		assertTrue(user.user_id > 0);
	}
}
