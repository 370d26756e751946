package com.obbetia.skyclientcenter.web;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static com.obbetia.skyclientcenter.web.WebSteps.engine;
import static com.obbetia.skyclientcenter.web.WebSteps.go;
import static com.obbetia.skyclientcenter.web.WebSteps.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.home.AppSettingsTest;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.app.PreInitDataCenter;
import com.obbetia.torberel.utils.BlackListCheckUtil;
import com.obbetia.webSDK.webservice.resource.WebSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The in-app browser, opened from Discover's video sites, on pages the web stand-in serves: a
 * page's video found by the parse service, pushed to the TV and kept in history; the page ad rules
 * the application's start loaded, run on the pages they name; a page collected in the user's
 * collections and taken out again. A film list's push and the add for a list being made go through
 * their screens (videolist's tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSteps.PageShadow.class)
public class BrowserTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		link.stop();
	}

	/** Opens the browser as Discover's video sites entry does. */
	static WebActivity openFromDiscover() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(1);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rl_web).performClick();
		return TvLink.startedActivity(WebActivity.class);
	}

	/** Waits for the parse service's answer, which names the page by its video. */
	static void parsed(WebActivity browser, final String title) throws Exception {
		final TextView text = (TextView) browser.findViewById(R.id.title_text_web);
		waitFor(() -> title.equals(text.getText().toString()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageVideoPushedToTheTvAndKeptInHistory() throws Exception {
		link.connect();
		final WebActivity browser = openFromDiscover();
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.btnPush).getVisibility());
		String page = HostConfig.url("http://youku.example/v/1001.html");
		go(browser, page);
		parsed(browser, "大海之歌");
		assertEquals(View.VISIBLE, browser.findViewById(R.id.btnPush).getVisibility());

		browser.findViewById(R.id.btnPush).performClick();
		waitFor(() -> "大海之歌".equals(link.tv.getMediaName()));
		// after the first push, a guide to 遥控 shows once (target/screens/BrowserGuide.png)
		View tip = ShadowDialog.getLatestDialog().findViewById(R.id.ivGuide);
		waitFor(() -> tip.getRootView().getHeight() > 0);
		Screens.png(tip.getRootView(), "BrowserGuide");
		assertTrue("the guide is drawn " + tip.getWidth() + "x" + tip.getHeight(), tip.isShown() && tip.getHeight() >= 24);
		waitFor(() -> HistoryUtil.getHistoryCount(browser) == 1);
		assertEquals(page, HistoryUtil.getAllHistory(browser).get(0).getUrl());
		assertEquals("大海之歌", HistoryUtil.getAllHistory(browser).get(0).getTitle());

		// a page with no video has nothing to push
		go(browser, HostConfig.url("http://dev.example/wxshow/web/question.html"));
		waitFor(() -> browser.findViewById(R.id.btnPush).getVisibility() == View.INVISIBLE);

		// 关闭 shows beside the address field (target/screens/Browser.png) and closes the browser
		View close = browser.findViewById(R.id.close_web);
		Screens.png(browser, "Browser");
		int bar = browser.getResources().getColor(R.color.titlebar);
		assertTrue("关闭 is not drawn", AppSettingsTest.drawnContrast(AppSettingsTest.drawn(browser), close, bar) >= 3);
		Screens.touch(close);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void pageAdsRemovedByTheRulesLoadedAtStart() throws Exception {
		final WebActivity browser = openFromDiscover();
		// the application's start asks for the rules; Robolectric starts the application before a
		// test's stand-ins, so that step of the start runs again now that they are up
		PreInitDataCenter.getInstance().init(browser.getApplication());
		waitFor(() -> "2015-06-01 00:00:00".equals(browser.getSharedPreferences("SP", Context.MODE_PRIVATE)
				.getString("LAST_UPDATE_TIME_OF_REMOVE_AD_DATA", "")));
		go(browser, HostConfig.url("http://qq.example/v/2001_2.html"));
		assertTrue(engine(webView(browser)).scripts.contains(
				"var a=document.querySelectorAll('.ad');for(var i=0;i<a.length;i++){a[i].parentNode.removeChild(a[i]);}"));
		parsed(browser, "家有儿女 第2集");

		// a page no rule names runs no script
		engine(webView(browser)).scripts.clear();
		go(browser, HostConfig.url("http://dev.example/wxshow/web/question.html"));
		assertTrue(engine(webView(browser)).scripts.isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startPageSiteTouchedLoads() throws Exception {
		final WebActivity browser = openFromDiscover();
		final GridView grid = (GridView) browser.findViewById(R.id.recommand_grid);
		waitFor(() -> grid.getChildCount() > 0 && grid.getChildCount() == grid.getCount());
		// the adapter draws a divider under each cell but those of the two-column grid's last row
		// (target/screens/BrowserStart.png)
		Screens.png(browser, "BrowserStart");
		int lastRow = grid.getChildAt(grid.getChildCount() - 1).getTop();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			assertEquals("divider under cell " + i, cell.getTop() < lastRow, cell.findViewById(R.id.vLine).isShown());
		}
		Screens.touch(grid.getChildAt(0));
		assertEquals(((WebSite) grid.getAdapter().getItem(0)).url, shadowOf(webView(browser)).getLastLoadedUrl());
	}

	/** Opened with an address, the page the user went on to stays when the browser comes back. */
	@Test
	public void pageBrowsedToStaysOnReturn() throws Exception {
		ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebActivity.class).putExtra("url", HostConfig.url("http://youku.example/v/1001.html"))).setup();
		WebSteps.pageLoads(webView(c.get()));
		String page = HostConfig.url("http://iqiyi.example/v/1002.html");
		go(c.get(), page);
		c.pause().stop().restart().start().resume();
		assertEquals(page, shadowOf(webView(c.get())).getLastLoadedUrl());
	}

	/** A first page on the blacklist goes unparsed; the title it gets shows. */
	@Test
	public void blacklistedPageTitleShows() throws Exception {
		Field list = BlackListCheckUtil.class.getDeclaredField("instance"); // read afresh from the stand-in
		list.setAccessible(true);
		list.set(null, null);
		final WebActivity browser = openFromDiscover();
		waitFor(() -> BlackListCheckUtil.getInstance().isBlacklisted("http://blocked.example/v/1.html"));
		go(browser, "http://blocked.example/v/1.html");
		shadowOf(webView(browser)).getWebChromeClient().onReceivedTitle(webView(browser), "片花");
		assertEquals("片花", ((TextView) browser.findViewById(R.id.title_text_web)).getText().toString());
	}

	/** Words typed in the address bar go to the search page whole, ampersand and all. */
	@Test
	public void wordsTypedInTheAddressBarAreSearchedWhole() throws Exception {
		final WebActivity browser = openFromDiscover();
		go(browser, "猫和老鼠 Tom & Jerry");
		Uri search = Uri.parse(shadowOf(webView(browser)).getLastLoadedUrl());
		assertEquals("www.baidu.com", search.getHost());
		assertEquals("猫和老鼠 Tom & Jerry", search.getQueryParameter("wd"));
	}

	/** The addresses of the pages the server keeps in a user's collections. */
	static String collections(String openId) throws Exception {
		try (InputStream in = new URL(HostConfig.url("http://tc.service.example/collection/getUserCollectionList?userId=" + openId))
				.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void pageCollectedInTheUsersCollections() throws Exception {
		final SkyUserDomain me = AccountSteps.registerAndLogin(link.web, "13600000041", "pass1234");
		final WebActivity browser = openFromDiscover();
		final String page = HostConfig.url("http://iqiyi.example/v/1002.html");
		go(browser, page);
		parsed(browser, "山城往事");
		browser.findViewById(R.id.collect_web).performClick();
		waitFor(() -> collections(me.openId).contains("\"url\":\"" + page + "\""));
		final ImageView icon = (ImageView) browser.findViewById(R.id.collect_web_iv);
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.web_collect_ok);
		assertTrue(collections(me.openId).contains("\"title\":\"山城往事\""));

		// collected already: the tap takes it out again, here and on the server
		waitFor(() -> {
			if (!WebCollectUtil.isCollected(browser, page)) {
				return true;
			}
			browser.findViewById(R.id.collect_web).performClick();
			return false;
		});
		waitFor(() -> !collections(me.openId).contains(page));
		waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.web_collect_no);
	}

	@Test
	public void pushWithNoTvConnectsFirst() throws Exception {
		final WebActivity browser = openFromDiscover();
		go(browser, HostConfig.url("http://youku.example/v/1003.html"));
		parsed(browser, "星际旅行");
		browser.findViewById(R.id.btnPush).performClick();
		ShadowActivity.IntentForResult connect = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(ConnectActivity.class.getName(), connect.intent.getComponent().getClassName());
		assertEquals(1001, connect.requestCode);
		// connected, the connect screen answers and the video goes
		link.connect();
		shadowOf(browser).receiveResult(connect.intent, Activity.RESULT_OK, null);
		waitFor(() -> "星际旅行".equals(link.tv.getMediaName()));
	}
}
