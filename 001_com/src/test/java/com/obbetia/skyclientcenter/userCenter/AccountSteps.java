package com.obbetia.skyclientcenter.userCenter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obbetia.skyclientcenter.R;
import com.obbetia.stubs.web.WebStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Steps the account tests share: register and log in through the real screens. */
public class AccountSteps {

	/**
	 * Starts the web stand-in on its port, waiting while another test run on this machine still holds it.
	 * The app's Volley queue (static in TVPHttpBase) outlives a test's application: a reply still
	 * undelivered when a test ends would hold back the same request in later tests, so each starts with
	 * a new queue (a new one, not none: an object of the app kept from an earlier test sends through it).
	 */
	public static WebStandIn startWeb() throws Exception {
		java.lang.reflect.Field queue = com.obbetia.torberel.tools.http.base.TVPHttpBase.class.getDeclaredField("requestQueue");
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			((com.android.volley.RequestQueue) queue.get(null)).stop();
			queue.set(null, com.android.volley.toolbox.Volley.newRequestQueue(RuntimeEnvironment.getApplication()));
		}
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				return WebStandIn.start(WebStandIn.PORT);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			com.obbetia.skyclientcenter.connect.TvSteps.step(20);
			Thread.sleep(20);
		}
	}

	/** The text of the latest toast (ToastUtil shows its text in a custom view), or null. */
	public static String latestToast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((android.widget.TextView) toast.getView().findViewById(R.id.text)).getText().toString();
		}
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Registers the phone number with the password through RegisterActivity (type 0). */
	static void register(WebStandIn web, String PHONE, String PASSWORD) throws Exception {
		register(Robolectric.buildActivity(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("type", 0)).setup().get(), web, PHONE, PASSWORD);
	}

	/** Goes through the open register screen's steps until it closes. */
	static void register(final RegisterActivity reg, WebStandIn web, String PHONE, String PASSWORD) throws Exception {
		View root = reg.getWindow().getDecorView();
		type(root, R.id.phone_number, PHONE);
		reg.findViewById(R.id.get_captcha_button).performClick();
		waitFor(() -> reg.findViewById(R.id.verify_pan).getVisibility() == View.VISIBLE);
		type(root, R.id.input_captcha, web.captchaFor(PHONE));
		reg.findViewById(R.id.input_captcha_next).performClick();
		waitFor(() -> reg.findViewById(R.id.password_pan).getVisibility() == View.VISIBLE);
		type(root, R.id.password1, PASSWORD);
		type(root, R.id.password2, PASSWORD);
		reg.findViewById(R.id.done_button).performClick();
		waitFor(() -> reg.isFinishing());
	}

	/** Logs in through UserLogin; returns the screen. */
	public static UserLogin login(String name, String password) throws Exception {
		UserLogin login = Robolectric.buildActivity(UserLogin.class).setup().get();
		View root = login.getWindow().getDecorView();
		type(root, R.id.account_name, name);
		type(root, R.id.account_pwd, password);
		return login;
	}

	/** Registers and logs in; returns the logged-in user. */
	public static SkyUserDomain registerAndLogin(WebStandIn web, String phone, String password) throws Exception {
		register(web, phone, password);
		final UserLogin ok = login(phone, password);
		ok.findViewById(R.id.login_pan).performClick();
		waitFor(() -> ok.isFinishing());
		return SkyUserDomain.getInstance(ok);
	}
}
