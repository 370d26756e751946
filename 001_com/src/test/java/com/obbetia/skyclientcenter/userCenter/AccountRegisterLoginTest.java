package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obbetia.skyclientcenter.R;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Register with a phone number and the captcha the stand-in issues, log in (a wrong password and
 * an empty field are refused).
 */
@RunWith(RobolectricTestRunner.class)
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
		web.stop();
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
		ok.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> ok.isFinishing());
		SkyUserDomain user = SkyUserDomain.getInstance(ok);
		assertTrue(user.getIsLogin());
		assertEquals(PHONE, user.phoneNo);
		assertTrue(user.user_id > 0);
	}
}
