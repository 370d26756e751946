package com.obbetia.skyclientcenter.history;

import static com.obbetia.skyclientcenter.history.HistoryTest.get;
import static com.obbetia.skyclientcenter.history.HistoryTest.row;
import static com.obbetia.skyclientcenter.history.HistoryTest.tap;
import static com.obbetia.skyclientcenter.history.HistoryTest.text;
import static com.obbetia.skyclientcenter.history.HistoryTest.titles;
import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.collect.CollectFragment;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailTest;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebSteps;
import com.obbetia.stubs.web.WebStandIn;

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

import java.util.Arrays;

/**
 * The Mine tab's favourites: a page collected in the browser (kept on the phone and in the
 * user's collections on the server, under the title the browser found) and film lists collected on
 * their screens, listed in their tabs; one of each removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebSteps.PageShadow.class)
public class CollectTest {
	/**
	 * Serves the app API and the video pages; started in setUp, so every test gets a fresh one.
	 */
	private WebStandIn web;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		// Without this, favourites cached by one test's fragment could show up in the next test's
		// list before that test's own answers arrive.
		CollectFragment.clearCollectCache();
		web.stop();
	}

	/** Collects the page in the browser opened on Discover's video sites, once the page has its title. */
	private void collectInBrowser(HomeActivity home, String page, String title, final String openId) throws Exception {
		WebActivity browser = HistoryTest.openBrowser(home);
		WebSteps.go(browser, page);
		HistoryTest.parsed(browser, title);
		browser.findViewById(R.id.collect_web).performClick();
		// The server side is checked first, with one item on the first page of ten for this user.
		// isCollected then checks the copy kept on the phone.
		waitFor(() -> WebCollectUtil.getOnlineCollects(app, openId, 0, 10).size() == 1);
		assertTrue(WebCollectUtil.isCollected(app, page));
	}

	/** Collects the film list on its screen, opened from Discover's newest lists; the server then holds that many. */
	private static void collectList(HomeActivity home, String name, final SkyUserDomain me, final int count) throws Exception {
		Screens.touch(VideoListDetailTest.scrolledTo(HistoryTest.openList(home, name), R.id.bottom_collect));
		// count is the running total the server should report. The first list collected makes 1
		// and the second makes 2, so callers pass the count in the order they collect.
		waitFor(() -> get("/tvpi/v2/yingdan/getCollectYingdanList?user_id=" + me.user_id).contains("\"totalCount\":" + count));
	}

	/** Opens the favourites from the Mine tab; its view. */
	private static View openCollect(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		// Item 2 of the pager is the Mine tab, and its fragment's view holds the favourites entry.
		pager.setCurrentItem(2);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.user_collection).performClick();
		// The click adds the favourites fragment by a pending transaction, so it must run before
		// findFragmentById can return it.
		home.getFragmentManager().executePendingTransactions();
		return home.getFragmentManager().findFragmentById(R.id.fragmentContent).getView();
	}

	@Test
	public void pageAndFilmListsCollectedListedAndOneOfEachRemoved() throws Exception {
		final SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000051", "pass1234");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final String page = HostConfig.url("http://youku.example/v/1001.html");
		collectInBrowser(home, page, "大海之歌", me.openId);
		collectList(home, "必看科幻片", me, 1);
		collectList(home, "周末追剧", me, 2);

		final View root = openCollect(home);
		final ListView list = (ListView) root.findViewById(R.id.list);
		// The list and the tab labels fill in as the server answers, so both are waited for
		// together. "影单 2" means both film lists are counted.
		waitFor(() -> titles(list).equals(Arrays.asList("大海之歌")) && "影单 2".equals(text(root, R.id.txtVideoList)));
		// The collected row's title holds the page address, while titles() reads the name, which
		// is the title the browser found.
		assertEquals(page, ((Web) list.getItemAtPosition(list.getHeaderViewsCount())).getTitle());
		assertEquals("视频 1", text(root, R.id.txtVideo));
		assertEquals(View.GONE, root.findViewById(R.id.noCollectTip).getVisibility());

		// the film lists; one removed, here and on the server
		root.findViewById(R.id.txtVideoList).performClick();
		// Film lists are listed in the order they were collected.
		assertEquals(Arrays.asList("必看科幻片", "周末追剧"), titles(list));
		tap(row(list, "必看科幻片"), "删除");
		waitFor(() -> "影单 1".equals(text(root, R.id.txtVideoList)));
		assertEquals(Arrays.asList("周末追剧"), titles(list));
		assertTrue(get("/tvpi/v2/yingdan/getCollectYingdanList?user_id=" + me.user_id).contains("\"totalCount\":1"));

		// the page removed, here and on the server
		root.findViewById(R.id.txtVideo).performClick();
		tap(row(list, "大海之歌"), "删除");
		// Removal empties the list at once; the tip and the server catch up afterwards.
		assertTrue(titles(list).isEmpty());
		waitFor(() -> root.findViewById(R.id.noCollectTip).getVisibility() == View.VISIBLE);
		assertTrue(WebCollectUtil.getOnlineCollects(app, me.openId, 0, 10).isEmpty());
		// The phone's own store of collected pages is empty too, not only the server's.
		assertEquals(0, WebCollectUtil.getCount(app));
	}

	/** Each tab cleared: the phone's and the server's favourites go. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachTabClearedHereAndOnTheServer() throws Exception {
		final SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000052", "pass1234");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		collectInBrowser(home, HostConfig.url("http://youku.example/v/1001.html"), "大海之歌", me.openId);
		collectList(home, "必看科幻片", me, 1);

		final View root = openCollect(home);
		final ListView list = (ListView) root.findViewById(R.id.list);
		waitFor(() -> titles(list).size() == 1 && "影单 1".equals(text(root, R.id.txtVideoList)));
		// Snapshot taken with native graphics, before anything is cleared.
		Screens.png(home, "collect");
		root.findViewById(R.id.titlebar_right).performClick();
		// tap returns true only if some view in the dialog reads 清除 and was clicked, so this also
		// checks that the confirm dialog offered it.
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除"));
		assertTrue(titles(list).isEmpty());
		// The phone's copy goes at once, while the server's removal is waited for below.
		assertEquals(0, WebCollectUtil.getCount(app));
		waitFor(() -> WebCollectUtil.getOnlineCollects(app, me.openId, 0, 10).isEmpty());

		root.findViewById(R.id.txtVideoList).performClick();
		root.findViewById(R.id.titlebar_right).performClick();
		assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除"));
		// With no lists left, the tab label drops its count and reads just "影单".
		waitFor(() -> titles(list).isEmpty() && "影单".equals(text(root, R.id.txtVideoList)));
		assertTrue(get("/tvpi/v2/yingdan/getCollectYingdanList?user_id=" + me.user_id).contains("\"totalCount\":0"));
	}
}
