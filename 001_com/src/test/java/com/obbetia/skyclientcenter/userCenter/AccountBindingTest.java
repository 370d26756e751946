/*
 * Walks account flows through their activities against a web service that AccountSteps.startWeb
 * starts before each test; stopWeb clears SkyUserDomain and stops it afterwards. Screens are built
 * directly with Robolectric from intents whose type, account and password extras select the mode.
 * Text is entered through AccountSteps.type, and each server reply is awaited with
 * AccountSteps.waitFor on a panel appearing, an error, or the screen finishing. Captchas come from
 * web.captchaFor for the number just used. Where UserCenter opens a child screen, the started
 * intent is read from its shadow and the child's result is delivered back with receiveResult,
 * which the later assertions depend on.
 */
package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.userCenter.ui.UserChangeActivity;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Reset the password by phone and by e-mail, bind an e-mail and a phone, and change the bound
 * phone (then edit the nickname), each through its screen against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {

	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void stopWeb() {
		// Clears the user state that SkyUserDomain holds, so the next test does not start from
		// this test's login.
		SkyUserDomain.clear();
		web.stop();
	}

	private static Intent intent(Class<?> screen) {
		// An explicit intent for the given activity class on the Robolectric application.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	@Test
	public void resetBindAndChangePhone() throws Exception {
		// The returned user supplies the phone number and password that the binding screens
		// receive as extras.
		SkyUserDomain user = AccountSteps.registerAndLogin(web, "13900000001", "first123");

		// bind an e-mail (UserCenter opens BindEmail type 0 with the account and its password)
		final BindEmail bind = Robolectric.buildActivity(BindEmail.class, intent(BindEmail.class).putExtra("type", 0)
				.putExtra("account", user.phoneNo).putExtra("password", user.password)).setup().get();
		AccountSteps.type(bind.getWindow().getDecorView(), R.id.input_email, "me@example.com");
		bind.findViewById(R.id.send_verify_email_button).performClick();
		// The bind screen finishes once the server has accepted the address.
		AccountSteps.waitFor(() -> bind.isFinishing());

		// reset by e-mail: only a bound address is accepted
		final BindEmail reset = Robolectric.buildActivity(BindEmail.class, intent(BindEmail.class).putExtra("type", 1)).setup().get();
		AccountSteps.type(reset.getWindow().getDecorView(), R.id.input_email, "me@example.com");
		reset.findViewById(R.id.send_verify_email_button).performClick();
		AccountSteps.waitFor(() -> reset.isFinishing());

		// reset by phone, with the captcha the stand-in sends
		final RegisterActivity byPhone = Robolectric.buildActivity(RegisterActivity.class,
				intent(RegisterActivity.class).putExtra("type", 1)).setup().get();
		View root = byPhone.getWindow().getDecorView();
		AccountSteps.type(root, R.id.phone_number, "13900000001");
		byPhone.findViewById(R.id.get_captcha_button).performClick();
		// The captcha panel becomes visible only after the server answers the captcha request, so
		// typing waits for it.
		AccountSteps.waitFor(() -> byPhone.findViewById(R.id.verify_pan).getVisibility() == View.VISIBLE);
		AccountSteps.type(root, R.id.input_captcha, web.captchaFor("13900000001"));
		byPhone.findViewById(R.id.input_captcha_next).performClick();
		AccountSteps.waitFor(() -> byPhone.findViewById(R.id.password_pan).getVisibility() == View.VISIBLE);
		AccountSteps.type(root, R.id.password1, "second12");
		AccountSteps.type(root, R.id.password2, "second12");
		byPhone.findViewById(R.id.done_button).performClick();
		// The password panel, and then the screen finishing, each wait on a server reply.
		AccountSteps.waitFor(() -> byPhone.isFinishing());
		// the new password logs in
		final UserLogin again = AccountSteps.login("13900000001", "second12");
		again.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> again.isFinishing());
		user = SkyUserDomain.getInstance(again);
		assertEquals("me@example.com", user.email);

		// bind another phone (UserCenter opens RegisterActivity type 3)
		final RegisterActivity bindPhone = Robolectric.buildActivity(RegisterActivity.class, intent(RegisterActivity.class)
				.putExtra("type", 3).putExtra("account", user.phoneNo).putExtra("password", user.password)).setup().get();
		root = bindPhone.getWindow().getDecorView();
		AccountSteps.type(root, R.id.phone_number, "13900000002");
		bindPhone.findViewById(R.id.get_captcha_button).performClick();
		AccountSteps.waitFor(() -> bindPhone.findViewById(R.id.verify_pan).getVisibility() == View.VISIBLE);
		AccountSteps.type(root, R.id.input_captcha, web.captchaFor("13900000002"));
		// After the captcha step, type 3 has no password panel. The screen finishes with RESULT_OK
		// and returns the new number under the key phoneNumber.
		bindPhone.findViewById(R.id.input_captcha_next).performClick();
		// the screen closes and hands the new number back
		AccountSteps.waitFor(() -> bindPhone.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(bindPhone).getResultCode());
		assertEquals("13900000002", org.robolectric.Shadows.shadowOf(bindPhone).getResultIntent().getStringExtra("phoneNumber"));

		// change the bound phone from UserCenter (UserChangeActivity: password, new number, captcha)
		final UserLogin bound = AccountSteps.login("13900000002", "second12");
		bound.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> bound.isFinishing());
		final UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		center.findViewById(R.id.phone_num_item).performClick();
		// The click only records the start request. The intent is taken from the shadow to build
		// UserChangeActivity, and the same intent is later passed to receiveResult.
		Intent open = org.robolectric.Shadows.shadowOf(center).getNextStartedActivity();
		final UserChangeActivity change = Robolectric.buildActivity(UserChangeActivity.class, open).setup().get();
		View croot = change.getWindow().getDecorView();
		change.findViewById(R.id.rebinding_btn).performClick();
		// Each step's field exists only after the previous step's server call, so the test waits
		// for the view to be present before typing.
		AccountSteps.waitFor(() -> change.findViewById(R.id.password_et) != null);
		AccountSteps.type(croot, R.id.password_et, "second12");
		change.findViewById(R.id.ok_btn).performClick();
		AccountSteps.waitFor(() -> change.findViewById(R.id.new_et) != null);
		AccountSteps.type(croot, R.id.new_et, "13900000003");
		// next_step is clicked twice: first to submit the new number, then again after the captcha
		// is typed.
		change.findViewById(R.id.next_step).performClick();
		AccountSteps.waitFor(() -> change.findViewById(R.id.captcha_et) != null);
		AccountSteps.type(croot, R.id.captcha_et, web.captchaFor("13900000003"));
		change.findViewById(R.id.next_step).performClick();
		AccountSteps.waitFor(() -> change.isFinishing());
		// UserCenter receives the change screen's result here. The nickname edit below must then
		// succeed under the new number.
		org.robolectric.Shadows.shadowOf(center).receiveResult(open, org.robolectric.Shadows.shadowOf(change).getResultCode(),
				org.robolectric.Shadows.shadowOf(change).getResultIntent());

		// the next profile edit logs in with the new number
		center.findViewById(R.id.nickname_item).performClick();
		Intent openName = org.robolectric.Shadows.shadowOf(center).getNextStartedActivity();
		// The nickname is typed, saved with the title-bar button, and its result passed back. The
		// row updating shows that UserCenter's request went through.
		ModifyNickname name = Robolectric.buildActivity(ModifyNickname.class, openName).setup().get();
		AccountSteps.type(name.getWindow().getDecorView(), R.id.modify_edit, "Trinity");
		name.findViewById(R.id.titlebar_right_textview).performClick();
		org.robolectric.Shadows.shadowOf(center).receiveResult(openName, org.robolectric.Shadows.shadowOf(name).getResultCode(),
				org.robolectric.Shadows.shadowOf(name).getResultIntent());
		AccountSteps.waitFor(() -> "Trinity".equals(((android.widget.TextView) center.findViewById(R.id.nickname_text)).getText().toString()));

		// the account now logs in with the new number only
		final UserLogin old = AccountSteps.login("13900000002", "second12");
		org.robolectric.shadows.ShadowToast.reset();
		old.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> AccountSteps.latestToast() != null);
		assertEquals("用户名或密码错误", AccountSteps.latestToast());
		final UserLogin changed = AccountSteps.login("13900000003", "second12");
		changed.findViewById(R.id.login_pan).performClick();
		AccountSteps.waitFor(() -> changed.isFinishing());
		// The new number logs in and carries the nickname set above.
		assertEquals("13900000003", SkyUserDomain.getInstance(changed).phoneNo);
		assertEquals("Trinity", SkyUserDomain.getInstance(changed).nickname);
	}

	@Test
	public void wrongPasswordLeavesEditsWorking() throws Exception {
		AccountSteps.registerAndLogin(web, "13900000011", "first123");
		final UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();

		// changing the bound phone: a mistyped password is refused, and the user goes back
		Screens.touch(center.findViewById(R.id.phone_num_item));
		Intent open = org.robolectric.Shadows.shadowOf(center).getNextStartedActivity();
		final UserChangeActivity change = Robolectric.buildActivity(UserChangeActivity.class, open).setup().get();
		Screens.touch(change.findViewById(R.id.rebinding_btn));
		AccountSteps.waitFor(() -> change.findViewById(R.id.password_et) != null);
		final EditText password = (EditText) change.findViewById(R.id.password_et);
		AccountSteps.type(change.getWindow().getDecorView(), R.id.password_et, "wrong123");
		Screens.touch(change.findViewById(R.id.ok_btn));
		// A refused password shows up as an error on the field itself.
		AccountSteps.waitFor(() -> password.getError() != null);
		// Backing out twice is what makes the change screen finish in this flow.
		change.onBackPressed();
		change.onBackPressed();
		AccountSteps.waitFor(() -> change.isFinishing());

		// the next profile edit still logs in with the account's own password
		Screens.touch(center.findViewById(R.id.nickname_item));
		Intent openName = org.robolectric.Shadows.shadowOf(center).getNextStartedActivity();
		ModifyNickname name = Robolectric.buildActivity(ModifyNickname.class, openName).setup().get();
		AccountSteps.type(name.getWindow().getDecorView(), R.id.modify_edit, "Morpheus");
		Screens.touch(name.findViewById(R.id.titlebar_right_textview));
		// The nickname row updating shows that UserCenter still edits with the account's original
		// password after the refused attempt.
		org.robolectric.Shadows.shadowOf(center).receiveResult(openName, org.robolectric.Shadows.shadowOf(name).getResultCode(),
				org.robolectric.Shadows.shadowOf(name).getResultIntent());
		AccountSteps.waitFor(() -> "Morpheus".equals(((android.widget.TextView) center.findViewById(R.id.nickname_text)).getText().toString()));
	}
}
