package com.obbetia.skyclientcenter.adv;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.EPG.LiveActivity;
import com.obbetia.skyclientcenter.EPG.LiveTest;
import com.obbetia.skyclientcenter.EPG.LiveWebActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.http.bean.LiveBean;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.utils.PreferencesUtil;
import com.obbetia.skyclientcenter.home.view.TitleWebView;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.voole.VooleLiveActivity;
import com.obbetia.skyclientcenter.voole.VooleVODActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/**
 * A topic page (AdvWebActivity), opened by a pushed topic notification: its links open the app's
 * screens (a video in the browser, a user's page, a film list, a screen it names: live TV, a live page,
 * Voole VOD and live) and share it; the older browser a link opens pushes the page's video to the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSteps.PageShadow.class)
public class TopicPageTest {
	/**
	 * Expected addresses elsewhere in this class go through HostConfig.url as well, so comparisons
	 * hold whatever host it maps them to.
	 */
	private static final String TOPIC = HostConfig.url("http://topic.example/topic/1.html");
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		// A fresh link for each test, with device type AndroidTVNew; its web side answers the
		// login and its TV side plays what is pushed.
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() {
		// The signed-in user is cleared first, so no later test starts with the session left by
		// linksOpenLiveAndVoole.
		SkyUserDomain.clear();
		link.stop();
	}

	/** Opens the topic page as the notification of a pushed topic does. */
	private static AdvWebActivity openTopic() {
		Application app = RuntimeEnvironment.getApplication();
		// push on, whatever an earlier test stored (the preferences outlive a test's application)
		PreferencesUtil.getInstance(app).remove("KEY_PUSH");
		// The category and package restrict the broadcast to this app's receiver.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.setPackage(app.getPackageName());
		// The extra is the JSON a topic push carries: the JP_theme type and the topic's address as
		// content.
		opened.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"JP_theme\",\"content\":\"" + TOPIC + "\"}");
		app.sendBroadcast(opened);
		// Idling the main looper runs the receiver and the start it makes before the started
		// activity is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return TvLink.startedActivity(AdvWebActivity.class);
	}

	private static WebView webView(AdvWebActivity page) {
		return ((TitleWebView) page.findViewById(R.id.webview)).getWebView();
	}

	/** The links of the topic page, as the server gives it. */
	private static List<String> links() throws Exception {
		// The page is fetched from the same address the app loads, so the links come in the order
		// the server wrote them; the tests read indexes 0 to 8 by that order.
		try (InputStream in = new URL(TOPIC).openStream()) {
			// The pattern takes each href value up to its closing double quote.
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> links = new ArrayList<String>();
			while (m.find()) {
				links.add(m.group(1));
			}
			return links;
		}
	}

	/** A tap on a link: the engine lets the page's client take it first; it returns the screen that opened. */
	private static Intent tap(WebView w, String link) {
		// true means the page's client handled the link itself and the engine does not load it.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
		// The application's shadow records starts from any context, so this catches the screen
		// whichever context the client started it with.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void linksOpenTheAppsScreensAndShare() throws Exception {
		AdvWebActivity page = openTopic();
		Screens.png(page, "TopicPage");
		WebView w = webView(page);
		// The page must have loaded the topic address before the links are tapped.
		assertEquals(TOPIC, shadowOf(w).getLastLoadedUrl());
		List<String> links = links();

		Intent video = tap(w, links.get(0));
		assertEquals(WebActivity.class.getName(), video.getComponent().getClassName());
		// Link 0 opens the newer browser with the video's address and the site name 大海之歌.
		assertEquals(HostConfig.url("http://youku.example/v/1001.html"), video.getStringExtra("url"));
		assertEquals("大海之歌", video.getStringExtra("rsName"));
		Intent user = tap(w, links.get(1));
		assertEquals(PersonalMainPageActivity.class.getName(), user.getComponent().getClassName());
		// Link 1 opens the user page of the user with id 1.
		assertEquals("1", user.getStringExtra("otherId"));
		Intent list = tap(w, links.get(2));
		assertEquals(VideoListDetailActivity.class.getName(), list.getComponent().getClassName());
		// The film-list screen is built from the intent the tap started, to check that it loads
		// the list named 周末追剧.
		final VideoListDetailActivity detail = Robolectric.buildActivity(VideoListDetailActivity.class, list).setup().get();
		final TextView name = (TextView) detail.findViewById(R.id.txtListName);
		waitFor(() -> "周末追剧".equals(name.getText().toString()));
		Intent named = tap(w, links.get(3));
		// Link 3 names the older browser, which gets the iqiyi address and the site name 爱奇艺.
		assertEquals(com.obbetia.skyclientcenter.activity.WebActivity.class.getName(), named.getComponent().getClassName());
		assertEquals(HostConfig.url("http://iqiyi.example/v/1002.html"), named.getStringExtra("url"));
		assertEquals("爱奇艺", named.getStringExtra("rsName"));

		// the page's share link shows the share panel; a text message carries the page's address
		tap(w, links.get(4));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_message).performClick();
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The text-message choice starts an ACTION_SENDTO intent whose sms_body holds the topic's
		// address.
		assertTrue(sms.getStringExtra("sms_body").contains(TOPIC));
		// and so does the title bar's share button
		page.findViewById(R.id.titlebar_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The links to live TV, the live page, Voole VOD and Voole live open them, each showing the server's content. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void linksOpenLiveAndVoole() throws Exception {
		LiveTest.decodeFileOnTheMainThread();
		// live TV's channels are answered only to a session
		AccountSteps.registerAndLogin(link.web, "13600001609", "pass1234");
		// The login may have started screens; clearing them makes each tap's next started intent
		// the one from that link.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		WebView w = webView(openTopic());
		List<String> links = links();

		// Link 5 opens live TV; the hot-program text shows that the channels came back for the
		// session.
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class, tap(w, links.get(5))).setup().get();
		final TextView hot = (TextView) live.findViewById(R.id.hot_program);
		waitFor(() -> "新闻联播".equals(hot.getText().toString()));
		Screens.png(live, "TopicPage-live");

		LiveWebActivity liveWeb = Robolectric.buildActivity(LiveWebActivity.class, tap(w, links.get(6))).setup().get();
		assertEquals("卫视直播", ((TextView) liveWeb.getTBMiddleText()).getText().toString());
		// The live page's loaded address is fetched again, to check that the server gives the
		// expected channel listing for it.
		String url = shadowOf((WebView) liveWeb.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(HostConfig.url("http://live.example/website/live/tv.html"), url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("湖南卫视 快乐大本营"));
		}
		Screens.png(liveWeb, "TopicPage-liveWeb");

		VooleVODActivity vod = Robolectric.buildActivity(VooleVODActivity.class, tap(w, links.get(7))).setup().get();
		final ViewPager vodPager = (ViewPager) vod.findViewById(R.id.vpPager);
		// The pager's adapter fills in after the server answers, so the test waits for it before
		// taking the first tab's fragment.
		waitFor(() -> vodPager.getAdapter() != null && vodPager.getAdapter().getCount() > 0);
		final GridView grid = ((PullToRefreshGridView) ((FragmentPagerAdapter) vodPager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.gvList)).getRefreshableView();
		// The first tab's grid must list the server's three films, 极速追击 first.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals("极速追击", ((MediaPalyBean) grid.getAdapter().getItem(0)).getTitle());
		Screens.png(vod, "TopicPage-vooleVod");

		VooleLiveActivity vooleLive = Robolectric.buildActivity(VooleLiveActivity.class, tap(w, links.get(8))).setup().get();
		// The first page of the Voole live pager holds the channel list; it must show two
		// channels, CCTV-1 first.
		final ListView central = (ListView) ((FragmentPagerAdapter) ((ViewPager) vooleLive.findViewById(R.id.vpPager)).getAdapter())
				.getItem(0).getView().findViewById(R.id.lvList);
		waitFor(() -> central.getAdapter() != null && central.getAdapter().getCount() == 2);
		assertEquals("CCTV-1", ((LiveBean) central.getAdapter().getItem(0)).getChannel_title());
		Screens.png(vooleLive, "TopicPage-vooleLive");
	}

	@Test
	public void olderBrowserOpenedByALinkPushesThePagesVideo() throws Exception {
		// The TV is connected before the page opens, so the older browser can push to it.
		link.connect();
		// Link 3 is the one that opens the older browser.
		Intent named = tap(webView(openTopic()), links().get(3));
		com.obbetia.skyclientcenter.activity.WebActivity browser = org.robolectric.Robolectric
				.buildActivity(com.obbetia.skyclientcenter.activity.WebActivity.class, named).setup().get();
		// The page is marked as loaded so the browser takes the page's title and video.
		WebSteps.pageLoads(WebSteps.webView(browser));
		final TextView title = (TextView) browser.findViewById(R.id.title_text_web);
		waitFor(() -> "山城往事".equals(title.getText().toString()));
		// The push button must be visible once the title 山城往事 is shown.
		assertEquals(View.VISIBLE, browser.findViewById(R.id.btnPush).getVisibility());
		browser.findViewById(R.id.btnPush).performClick();
		// A click on push must bring the page's video to the TV, seen as the TV's media name.
		waitFor(() -> "山城往事".equals(link.tv.getMediaName()));
	}
}
