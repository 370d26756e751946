package com.obbetia.skyclientcenter.history;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.collect.bean.VideoListBean;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebSteps;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullGridview;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Mine tab's history: pages pushed to the TV from the browser (kept on the phone, and by the
 * TV in the user's history in the cloud) and the film lists whose videos it pushed, opened from
 * their screens (kept by the server), listed by day; one pushed again to the TV, one deleted, then
 * each tab cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSteps.PageShadow.class)
public class HistoryTest {
	private TvLink link;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() throws Exception {
		SkyUserDomain.clear();
		HistoryFragment.clearData();
		link.stop();
	}

	/** A JSON POST to the app API, as another user's app sends it; the answer. */
	static String post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + TvStandIn.HOST + ":" + WebStandIn.PORT + "/tvpi/v2/" + path)
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** User 2 makes a film list of one video, whose page the web stand-in serves; the list's id. */
	static int madeByUser2(String name, String video, String page) throws Exception {
		String made = post("yingdan/add", "{\"userId\":2,\"name\":\"" + name + "\",\"movies\":[{\"name\":\"" + video
				+ "\",\"url\":\"" + HostConfig.url(page) + "\"}]}");
		return Integer.parseInt(made.replaceAll(".*\"data\":(\\d+).*", "$1"));
	}

	/** Opens a film list from Discover's newest lists; its detail, loaded. */
	static VideoListDetailActivity openList(HomeActivity home, final String name) throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		View discover = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		GridView grid = WebSteps.find(discover, SkyPullGridview.class).getGridView();
		final FoundVideoListAdapter lists = (FoundVideoListAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
		final int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < lists.getCount() && at[0] < 0; i++) {
				at[0] = name.equals(lists.getAlbum(i).getTitle()) ? i : -1;
			}
			return at[0] >= 0;
		});
		grid.performItemClick(null, ((GridViewWithHeaderAndFooter) grid).getHeaderViewCount() * grid.getNumColumns() + at[0], 0);
		final VideoListDetailActivity detail = TvLink.startedActivity(VideoListDetailActivity.class);
		waitFor(() -> name.equals(text(detail.getWindow().getDecorView(), R.id.txtListName)));
		return detail;
	}

	/** Opens the browser from Discover's video sites. */
	static WebActivity openBrowser(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.rl_web).performClick();
		return TvLink.startedActivity(WebActivity.class);
	}

	/** Waits until the parse service has found the page's video, which names the page. */
	static void parsed(WebActivity browser, final String title) throws Exception {
		final View button = browser.findViewById(R.id.btnPush);
		final TextView shown = (TextView) browser.findViewById(R.id.title_text_web);
		waitFor(() -> button.getVisibility() == View.VISIBLE && title.equals(shown.getText().toString()));
	}

	/** Pushes the page from the browser's push button once its video is found (the page's title). */
	static void push(WebActivity browser, final String title, final TvLink link) throws Exception {
		parsed(browser, title);
		browser.findViewById(R.id.btnPush).performClick();
		waitFor(() -> title.equals(link.tv.getMediaName()));
	}

	/** The film list's video opened in the browser from its detail, and pushed to the TV from there. */
	static void pushFromList(HomeActivity home, String name, String video, TvLink link) throws Exception {
		VideoListDetailActivity detail = openList(home, name);
		((ListView) detail.findViewById(R.id.lvVideo)).performItemClick(null, 0, 0);
		WebActivity browser = TvLink.startedActivity(WebActivity.class);
		WebSteps.pageLoads(WebSteps.webView(browser));
		push(browser, video, link);
		// the user's next push comes a second later at least: the TV stamps what it plays to the second
		Thread.sleep(1000);
	}

	/** The titles of the list's rows (history, collected pages, film lists), date headers included. */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			Object item = list.getItemAtPosition(i);
			out.add(item instanceof HistoryData ? ((HistoryData) item).getTitle()
					: item instanceof Web ? ((Web) item).getName() : ((VideoListBean) item).getTitle());
		}
		return out;
	}

	/** The row of the title, scrolled onto the screen. */
	static View row(final ListView list, String title) throws Exception {
		final int at = list.getHeaderViewsCount() + titles(list).indexOf(title);
		// again until it shows: a data change (the lists refresh as their answers come) keeps the old place
		waitFor(() -> {
			list.setSelection(at);
			return list.getFirstVisiblePosition() <= at && at <= list.getLastVisiblePosition();
		});
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** Taps the view showing the text (a swipe menu's button, a dialog's item). */
	static boolean tap(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (tap(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL("http://" + TvStandIn.HOST + ":" + WebStandIn.PORT + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Opens the history from the Mine tab; its view. */
	static View openHistory(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.user_history).performClick();
		home.getFragmentManager().executePendingTransactions();
		return home.getFragmentManager().findFragmentById(R.id.fragmentContent).getView();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pushedPagesAndListsListedPushedAgainDeletedAndCleared() throws Exception {
		madeByUser2("太空片", "星际旅行", "http://youku.example/v/1003.html");
		madeByUser2("悬疑片", "古城谜案", "http://sohu.example/v/2002.html");
		// the cloud already holds two films this account watched in 2015 (the catalogue's)
		final SkyUserDomain me = AccountSteps.registerAndLogin(link.web, "13600000041", "pass1234");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		link.connect();
		// each list's video pushed from the browser its detail opens: the phone keeps the page, the TV
		// puts it in the user's history in the cloud, the server keeps the list as one the user pushed
		pushFromList(home, "太空片", "星际旅行", link);
		pushFromList(home, "悬疑片", "古城谜案", link);
		waitFor(() -> HistoryUtil.fetchRemoteHistory(app, me.openId, 0, 10).size() == 4);

		final View root = openHistory(home);
		final ListView list = (ListView) root.findViewById(R.id.list);
		// the phone's and the cloud's pages, by day
		waitFor(() -> titles(list).equals(Arrays.asList("今天", "古城谜案", "星际旅行", "更早", "山城往事", "大海之歌")));
		waitFor(() -> "视频 4".equals(text(root, R.id.txtVideo)) && "影单 2".equals(text(root, R.id.txtVideoList)));
		assertEquals(View.GONE, root.findViewById(R.id.noHisTip).getVisibility());
		Screens.png(home, "history");

		// one pushed to the TV again: it resumes the cloud's entry, now the newest
		row(list, "山城往事").findViewById(R.id.vPush).performClick();
		waitFor(() -> "山城往事".equals(link.tv.getMediaName()));
		waitFor(() -> "山城往事".equals(HistoryUtil.fetchRemoteHistory(app, me.openId, 0, 10).get(0).getTitle()));

		// one deleted: gone here and in the cloud
		tap(row(list, "大海之歌"), "删除");
		assertEquals(Arrays.asList("今天", "古城谜案", "星际旅行", "更早", "山城往事"), titles(list));
		waitFor(() -> HistoryUtil.fetchRemoteHistory(app, me.openId, 0, 10).size() == 3);

		// the pushed film lists, newest first; one deleted
		root.findViewById(R.id.txtVideoList).performClick();
		assertEquals(Arrays.asList("今天", "悬疑片", "太空片"), titles(list));
		tap(row(list, "太空片"), "删除");
		waitFor(() -> titles(list).equals(Arrays.asList("今天", "悬疑片")));
		assertEquals("影单 1", text(root, R.id.txtVideoList));

		// each tab cleared, here and on the server
		root.findViewById(R.id.titlebar_right).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除"));
		waitFor(() -> titles(list).isEmpty());
		assertEquals(View.VISIBLE, root.findViewById(R.id.noHisTip).getVisibility());
		assertTrue(get("/tvpi/v2/yingdan/getHistoryYingdanList?userId=" + me.user_id).contains("\"totalCount\":0"));
		root.findViewById(R.id.txtVideo).performClick();
		root.findViewById(R.id.titlebar_right).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除"));
		assertTrue(titles(list).isEmpty());
		assertEquals(0, HistoryUtil.getHistoryCount(app));
		waitFor(() -> HistoryUtil.fetchRemoteHistory(app, me.openId, 0, 10).isEmpty());
		Screens.png(home, "history-cleared");
	}

	/**
	 * Logged out: the phone's own history, a row opening its page; pushed again with no TV
	 * connected, the page goes once the TV is.
	 */
	@Test
	public void loggedOutThePhonesHistoryOpensItsPageAndPushesOnceConnected() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		link.connect();
		// two pages pushed from the browser, opened on Discover's video sites
		WebActivity browser = openBrowser(home);
		String page = HostConfig.url("http://youku.example/v/1003.html");
		WebSteps.go(browser, page);
		push(browser, "星际旅行", link);
		WebSteps.go(browser, HostConfig.url("http://youku.example/v/1001.html"));
		push(browser, "大海之歌", link);
		waitFor(() -> HistoryUtil.getHistoryCount(app) == 2);
		TvSteps.disconnect();

		final View root = openHistory(home);
		final ListView list = (ListView) root.findViewById(R.id.list);
		waitFor(() -> titles(list).size() == 3);
		assertEquals(View.VISIBLE, root.findViewById(R.id.his_nologinview).getVisibility());
		int at = list.getHeaderViewsCount() + titles(list).indexOf("星际旅行");
		list.performItemClick(row(list, "星际旅行"), at, at);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(page, opened.getStringExtra("url"));

		row(list, "星际旅行").findViewById(R.id.vPush).performClick();
		ShadowActivity.IntentForResult connect = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ConnectActivity.class.getName(), connect.intent.getComponent().getClassName());
		link.connect();
		shadowOf(home).receiveResult(connect.intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> "星际旅行".equals(link.tv.getMediaName()));
	}

	/** Logged out: a series' second episode pushed, then its first, whose address the second's holds; both kept. */
	@Test
	public void episodesPushedOneAfterAnotherBothKept() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		link.connect();
		WebActivity browser = openBrowser(home);
		WebSteps.go(browser, HostConfig.url("http://qq.example/v/2001.html?ep=2"));
		push(browser, "家有儿女 第2集", link);
		WebSteps.go(browser, HostConfig.url("http://qq.example/v/2001.html"));
		push(browser, "家有儿女 第1集", link);

		final ListView list = (ListView) openHistory(home).findViewById(R.id.list);
		waitFor(() -> titles(list).containsAll(Arrays.asList("家有儿女 第1集", "家有儿女 第2集")));
	}

	/** A pushed film list opens its screen; one deleted since is marked so and says so. */
	@Test
	public void aPushedFilmListOpensItsScreenUnlessDeletedSince() throws Exception {
		int kept = madeByUser2("太空片", "星际旅行", "http://youku.example/v/1003.html");
		int gone = madeByUser2("悬疑片", "古城谜案", "http://sohu.example/v/2002.html");
		AccountSteps.registerAndLogin(link.web, "13600000042", "pass1234");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		link.connect();
		pushFromList(home, "太空片", "星际旅行", link);
		pushFromList(home, "悬疑片", "古城谜案", link);
		// its author deletes the last one
		get("/tvpi/v2/yingdan/del?yingdan_id=" + gone + "&userId=2");

		final View root = openHistory(home);
		final ListView list = (ListView) root.findViewById(R.id.list);
		root.findViewById(R.id.txtVideoList).performClick();
		waitFor(() -> titles(list).equals(Arrays.asList("今天", "悬疑片", "太空片")));
		View deleted = row(list, "悬疑片");
		assertEquals(View.VISIBLE, deleted.findViewById(R.id.vDeletedTips).getVisibility());
		list.performItemClick(deleted, list.getHeaderViewsCount() + 1, 0);
		assertEquals("影单已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		list.performItemClick(row(list, "太空片"), list.getHeaderViewsCount() + 2, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoListDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(kept, open.getIntExtra("id", 0));
	}
}
