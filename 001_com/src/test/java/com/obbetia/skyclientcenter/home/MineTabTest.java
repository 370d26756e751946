/*
 * Drives the third page (index 2) of HomeActivity's pager while the account and TV state change
 * underneath it. The tab's view is taken once and then polled with waitFor until its texts catch
 * up, often after switching to page 0 and back. A TvLink made for each test supplies the web
 * server used for accounts (link.web) and the TV that receives pushes (link.tv). tearDown clears
 * the logged-in user so no login carries over, destroys the MainService if a test built one, and
 * stops the link.
 */
package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.MessActivity;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.fragment.MyVideoListFragment;
import com.obbetia.skyclientcenter.local.fragment.MyDeviceFragment;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.mobile.Setting;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.util.PushUtil;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Mine tab of the home screen: logged out, then the user's name and counts after logging in,
 * the last pushed video, the connected TV, and the screens its entries open; logging out and in
 * again. (The router entry and 本地资源: router.RouterFilesTest, local.LocalMediaTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	private TvLink link;
	/**
	 * Only the first test builds the service; in the other it stays null and tearDown skips it.
	 */
	private ServiceController<MainService> service;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() throws Exception {
		SkyUserDomain.clear();
		if (service != null) {
			TvSteps.destroy(service);
		}
		link.stop();
	}

	/** A call another user's app makes. */
	private static void asOtherUser(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + TvStandIn.HOST + ":" + WebStandIn.PORT + "/tvpi/v2/" + path).openConnection();
		assertEquals(200, c.getResponseCode());
		// The status code is all that is checked; the stream is closed without reading the body.
		c.getInputStream().close();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call reports the
	 * activity started since the last one, or null if none was.
	 */
	private static String opened() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static Fragment shown(HomeActivity home) {
		// Runs pending transactions first, so a fragment just committed by a click or back press
		// is already in fragmentContent.
		home.getFragmentManager().executePendingTransactions();
		return home.getFragmentManager().findFragmentById(R.id.fragmentContent);
	}

	@Test
	public void loginCountsLastHistoryDeviceAndEntries() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the service the home screen starts; it tells the screens of the TV's connection
		TvSteps.setTopActivity(HomeActivity.class);
		service = Robolectric.buildService(MainService.class).create();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		// The pager is moved to page 2 before the fragment's view is taken; that view is kept and
		// read for the rest of the test.
		pager.setCurrentItem(2);
		final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();

		// logged out: the icon opens the login screen
		assertEquals(home.getString(R.string.no_account), text(mine, R.id.no_login));
		// While logged out, the user_login icon starts UserLogin.
		mine.findViewById(R.id.user_login).performClick();
		assertEquals(UserLogin.class.getName(), opened());

		// logging in (through the account screens) shows the name and the counts the server keeps
		final SkyUserDomain me = AccountSteps.registerAndLogin(link.web, "13600000031", "pass1234");
		asOtherUser("user/attention?loginUserId=2&attentionUserId=" + me.user_id);
		// Registration starts activities of its own; clearing them lets the later opened() calls
		// see only what the tab's entries start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Switching to page 0 and back to 2 is the step after which the tab is expected to show
		// the new account and its counts.
		pager.setCurrentItem(0);
		pager.setCurrentItem(2);
		// The fan count of 1 comes from the single follow by user 2 above; the user follows no one
		// and has no lists, hence the zeros.
		waitFor(() -> "1".equals(text(mine, R.id.my_fans_count)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.after_login).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.no_login).getVisibility());
		assertEquals("用户0031", text(mine, R.id.user_name));
		assertEquals("0", text(mine, R.id.my_attention_count));
		assertEquals("0", text(mine, R.id.my_movies_count));
		// the follow and the catalogue's notice
		assertEquals("2", text(mine, R.id.my_news_count));

		// the connected TV, and the last video pushed to it
		link.connect();
		waitFor(() -> "StandIn TV".equals(text(mine, R.id.tx_my_device)));
		// The wait on link.tv confirms the TV received the push before the tab's history line is
		// checked.
		PushUtil.getInstance(home).pushOnline("", "大海之歌", 0, "http://youku.example/v/1001.html", "youku", "", "");
		waitFor(() -> "大海之歌".equals(link.tv.getMediaName()));
		// Each pass switches pages again and re-reads the history line, repeating until the pushed
		// title shows there.
		waitFor(() -> {
			pager.setCurrentItem(0);
			pager.setCurrentItem(2);
			return "大海之歌".equals(text(mine, R.id.tv_history_content));
		});

		// the entries
		mine.findViewById(R.id.user_login).performClick();
		// Once logged in, the same user_login icon starts PersonalMainPageActivity instead of
		// UserLogin.
		assertEquals(PersonalMainPageActivity.class.getName(), opened());
		mine.findViewById(R.id.my_rela_fans).performClick();
		// This intent is taken directly to read its number extra, which is 2 here.
		Intent fans = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2, fans.getIntExtra("number", 0));
		mine.findViewById(R.id.user_news).performClick();
		assertEquals(MessActivity.class.getName(), opened());
		mine.findViewById(R.id.device_setting).performClick();
		assertEquals(Setting.class.getName(), opened());
		mine.findViewById(R.id.my_device).performClick();
		// my_device swaps MyDeviceFragment into the home screen's content container instead of
		// starting an activity.
		waitFor(() -> shown(home) instanceof MyDeviceFragment);
		// a page entered after another waits until the last one has finished coming in
		waitFor(() -> {
			// Back is pressed again on each pass until HomeFragment is shown, because a single
			// press may not take effect yet.
			home.onBackPressed();
			return shown(home) instanceof HomeFragment;
		});
		waitFor(() -> {
			// The click is repeated on each pass for the same reason, until MyVideoListFragment is
			// in the container.
			mine.findViewById(R.id.user_movies).performClick();
			return shown(home) instanceof MyVideoListFragment;
		});
	}

	/** Logging out in the settings and in again: the tab follows each change. */
	@Test
	public void logOutAndInAgain() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		AccountSteps.registerAndLogin(link.web, "13600000032", "pass1234");
		// The tab is already shown when the login happens; no page switch follows, so after_login
		// becoming visible shows the tab reacts to the login itself.
		waitFor(() -> mine.findViewById(R.id.after_login).getVisibility() == View.VISIBLE);

		final Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.log_off_item).performClick();
		// log_off_item opens a dialog; its deleteall button confirms the logout, after which
		// no_login is expected to show.
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteall).performClick();
		waitFor(() -> mine.findViewById(R.id.no_login).getVisibility() == View.VISIBLE);

		final UserLogin login = AccountSteps.login("13600000032", "pass1234");
		login.findViewById(R.id.login_pan).performClick();
		// The login screen finishing after login_pan marks the login as done before the tab is
		// checked.
		waitFor(() -> login.isFinishing());
		waitFor(() -> mine.findViewById(R.id.after_login).getVisibility() == View.VISIBLE);
		// For the phone 13600000032 the shown name is 用户0032, as 用户0031 was for 13600000031 in the
		// other test.
		assertEquals("用户0032", text(mine, R.id.user_name));
	}
}
