package com.obbetia.skyclientcenter.application;

import static com.obbetia.skyclientcenter.home.AppSettingsTest.drawn;
import static com.obbetia.skyclientcenter.userCenter.AccountSteps.latestToast;
import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.SkyTvMonitor;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.videolist.VideoListDetailTest;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app store, from the TV apps' 更多应用: a tab per category with its apps in pages, its 遥控器; the search
 * (an empty one refused); an app's detail (info, screenshots, related apps) installed to the TV and
 * started; the big screenshots; all updates at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStoreTest {
	private TvApps apps;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		apps = new TvApps();
		tv = apps.link.tv;
	}

	@After
	public void tearDown() throws Exception {
		apps.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The store opened from the TV apps, on the tab of that category. */
	private ListView storeTab(int tab) throws Exception {
		apps.open(true).findViewById(R.id.moreAppLayout).performClick();
		return showTab(TvLink.startedActivity(APPListActivity.class), tab);
	}

	/** The store's list of that category, its tab chosen. */
	static ListView showTab(APPListActivity store, int tab) throws Exception {
		final LinearLayout tabs = (LinearLayout) store.findViewById(R.id.tabTextLayout);
		waitFor(() -> tabs.getChildCount() == 3);
		Screens.touch(tabs.getChildAt(tab));
		ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
		// the pager slides to the tab's page as frames are drawn, which the host draws only when asked
		for (int k = 0; k < 100 && pager.getScrollX() != tab * pager.getWidth(); k++) {
			drawn(store);
			TvSteps.step(16);
		}
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return (ListView) page.findViewById(android.R.id.list);
	}

	/** Whether the tab cursor is drawn right under the tab, as wide as it, in the chosen tab's green. */
	private static boolean cursorUnder(APPListActivity store, int tab) {
		View chosen = ((LinearLayout) store.findViewById(R.id.tabTextLayout)).getChildAt(tab);
		int[] at = new int[2];
		chosen.getLocationInWindow(at);
		Bitmap drawn = drawn(store);
		int from = -1, to = -1, y = at[1] + chosen.getHeight() + 1;
		for (int x = 0; x < drawn.getWidth(); x++) {
			if (drawn.getPixel(x, y) == 0xff3eaf5a) {
				from = from < 0 ? x : from;
				to = x + 1;
			}
		}
		return from == at[0] && to == at[0] + chosen.getWidth();
	}

	/** Whether the list draws the hot tag of its row i: inside the row, in the tag's red. */
	private static boolean hotTagDrawn(ListView list, int i) {
		View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
		View tag = row.findViewById(R.id.ivHotTag);
		Rect at = new Rect(0, 0, tag.getWidth(), tag.getHeight());
		((ViewGroup) row).offsetDescendantRectToMyCoords(tag, at);
		return !at.isEmpty() && new Rect(0, 0, row.getWidth(), row.getHeight()).contains(at)
				&& VideoListDetailTest.drawnAtMiddle(tag) == 0xffe53935;
	}

	@Test
	public void tabsListTheirCategoriesAppsInPages() throws Exception {
		ListView games = storeTab(1);
		final TvApps.Rows rows = new TvApps.Rows(games);
		APPListActivity store = (APPListActivity) games.getContext();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			tabs.add(((TextView) ((LinearLayout) store.findViewById(R.id.tabTextLayout)).getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("影音", "游戏", "工具"), tabs);
		waitFor(() -> rows.count() == 20);
		assertEquals(Arrays.asList("赛车 33000", "象棋 21000"), rows.texts(R.id.name, R.id.downCount).subList(0, 2));
		// what the TV holds: 象棋 is installed
		waitFor(() -> "打开".equals(rows.button(1)));
		assertEquals("下载", rows.button(0));
		Screens.png(store, "AppList");
		assertTrue(cursorUnder(store, 1));
		// a row with no superscript shows no hot tag
		assertFalse(hotTagDrawn(games, 0));
		// its row's 打开 starts it on the TV
		rows.tap(1);
		waitFor(() -> "com.example.chess".equals(tv.getForegroundApp()));

		// pulled up at the end: the next page
		TvApps.pullUp(games);
		waitFor(() -> rows.count() == 22);
		assertEquals("贪吃蛇", rows.texts(R.id.name).get(21));

		// its 遥控器 opens the remote of the TV connected
		Screens.touch(store.findViewById(R.id.bottom));
		Intent remote = shadowOf(store).getNextStartedActivity();
		assertEquals(SkyTvMonitor.class.getName(), remote.getComponent().getClassName());
		assertEquals("AndroidTVNew", remote.getStringExtra("deviceType"));

		// the 影音 tab: only 音乐盒 has a superscript (新), so only it shows the hot tag
		ListView media = showTab(store, 0);
		final TvApps.Rows mediaRows = new TvApps.Rows(media);
		waitFor(() -> mediaRows.count() == 2 && media.getLastVisiblePosition() > media.getHeaderViewsCount());
		assertEquals(Arrays.asList("电视直播", "音乐盒"), mediaRows.texts(R.id.name));
		assertFalse(hotTagDrawn(media, 0));
		assertTrue(hotTagDrawn(media, 1));
		assertTrue(cursorUnder(store, 0));
		Screens.png(store, "AppListMedia");
		// its own back, the title bar hidden
		Screens.touch(store.findViewById(R.id.back));
		assertTrue(store.isFinishing());
	}

	@Test
	public void searchRefusesNoWordAndFindsApps() throws Exception {
		apps.open(true).findViewById(R.id.moreAppLayout).performClick();
		APPListActivity store = TvLink.startedActivity(APPListActivity.class);
		waitFor(() -> store.findViewById(R.id.search_text).hasOnClickListeners());
		Screens.touch(store.findViewById(R.id.search_text));
		AppSearchActivity search = TvLink.startedActivity(AppSearchActivity.class);
		View go = search.findViewById(R.id.tv_search);
		assertEquals("搜索", ((TextView) go).getText().toString());
		go.performClick();
		assertEquals("请输入关键字", latestToast());

		((EditText) search.findViewById(R.id.search_text)).setText("棋");
		go.performClick();
		final ListView list = (ListView) search.findViewById(android.R.id.list);
		final TvApps.Rows rows = new TvApps.Rows(list);
		waitFor(() -> rows.count() == 5);
		assertEquals(Arrays.asList("象棋", "围棋", "五子棋", "跳棋", "军棋"), rows.texts(R.id.name));
		Screens.png(search, "AppSearch");
		list.performItemClick(rows.row(1), list.getHeaderViewsCount() + 1, 1);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("com.example.go", detail.getStringExtra("pkgName"));
	}

	/** The detail of the store's first game, opened from its tab. */
	private AppDetailActivity detail() throws Exception {
		ListView games = storeTab(1);
		final TvApps.Rows rows = new TvApps.Rows(games);
		waitFor(() -> rows.count() == 20);
		games.performItemClick(rows.row(0), games.getHeaderViewsCount(), 0);
		final AppDetailActivity detail = TvLink.startedActivity(AppDetailActivity.class);
		waitFor(() -> "赛车".equals(text(detail, R.id.name)));
		return detail;
	}

	@Test
	public void detailInstallsTheAppToTheTv() throws Exception {
		final AppDetailActivity detail = detail();
		assertEquals("3.0 40M 游戏 33000 遥控器", text(detail, R.id.version) + " " + text(detail, R.id.size) + " "
				+ text(detail, R.id.type) + " " + text(detail, R.id.downcount) + " " + text(detail, R.id.support));
		assertEquals("赛车游戏。", text(detail, R.id.info));
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.appIconLayout)).getChildCount());
		waitFor(() -> "文件管理".equals(text(detail, R.id.name4)));
		assertEquals("电视直播 音乐盒 象棋", text(detail, R.id.name1) + " " + text(detail, R.id.name2) + " " + text(detail, R.id.name3));

		// the install button and the related apps, scrolled to as a finger does once the screenshots are in
		final AppBtn button = (AppBtn) detail.findViewById(R.id.btn);
		waitFor(() -> "下载".equals(button.getText()));
		final LinearLayout shots = (LinearLayout) detail.findViewById(R.id.appIconLayout);
		waitFor(() -> {
			for (int i = 0; i < shots.getChildCount(); i++) {
				if (((ImageView) shots.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		View install = button.findViewById(R.id.down_layout);
		Rect shown = new Rect();
		for (int k = 0; k < 3 && !(install.getLocalVisibleRect(shown) && shown.height() == install.getHeight()); k++) {
			TvApps.dragUp(detail.getWindow().getDecorView());
			TvSteps.step(500);
		}
		Screens.touch(install);
		waitFor(() -> tv.getInstalledVersion("com.example.racing") == 3);
		waitFor(() -> "打开".equals(button.getText()));
		Screens.png(detail, "AppDetail");
		Screens.touch(install);
		waitFor(() -> "com.example.racing".equals(tv.getForegroundApp()));

		// a related app opens its own detail in this one's place
		Screens.touch(detail.findViewById(R.id.relevant_one));
		assertEquals("com.example.livetv", shadowOf(detail).getNextStartedActivity().getStringExtra("pkgName"));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void bigScreenshotsPageAndReturnTheLastShown() throws Exception {
		final AppDetailActivity detail = detail();
		((LinearLayout) detail.findViewById(R.id.appIconLayout)).getChildAt(1).performClick();
		AppBigImageActivity big = TvLink.startedActivity(AppBigImageActivity.class);
		assertEquals("2/3", text(big, R.id.text));
		ViewPager pager = (ViewPager) big.findViewById(R.id.pager);
		pager.setCurrentItem(2, false);
		assertEquals("3/3", text(big, R.id.text));
		// the page shown, tapped
		TvSteps.step(500);
		float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		TvSteps.step(50);
		assertEquals(Activity.RESULT_OK, shadowOf(big).getResultCode());
		assertEquals(2, shadowOf(big).getResultIntent().getIntExtra("position", -1));
	}

	@Test
	public void updatesAllAtOnce() throws Exception {
		View screen = apps.open(true);
		final View entry = screen.findViewById(R.id.updateapp_layout);
		waitFor(() -> "2".equals(((TextView) screen.findViewById(R.id.update_number)).getText().toString()));
		entry.performClick();
		AppUpdateActivity update = TvLink.startedActivity(AppUpdateActivity.class);
		final TvApps.Rows rows = new TvApps.Rows(update.findViewById(R.id.listview));
		assertEquals(2, rows.count());
		assertEquals("全部更新", ((TextView) update.getTBRightItem()).getText().toString());
		update.getTBRightItem().performClick();
		waitFor(() -> tv.getInstalledVersion("com.example.livetv") == 12 && tv.getInstalledVersion("com.example.music") == 7);
		waitFor(() -> rows.count() == 0);
		waitFor(() -> entry.getVisibility() == View.GONE);
	}
}
