package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.TopList.TopListFragment;
import com.obbetia.skyclientcenter.adv.NormalWebActivity;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.home.fragment.ChanelFragment;
import com.obbetia.skyclientcenter.home.fragment.SkyVODMainFragment;
import com.obbetia.skyclientcenter.home.view.XListViewFooter;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullGridview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The discover tab: the new and hot film lists page by page, the notice line, the push ranking, and
 * the channels leading to a category's filtered videos, which open in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		if (web != null) {
			web.stop();
		}
	}

	/** What user 2's app sends to the app API. */
	private static void asUser2(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + TvStandIn.HOST + ":" + WebStandIn.PORT + "/tvpi/v2/" + path)
				.openConnection();
		assertEquals(200, c.getResponseCode());
	}

	private static View found(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps an entry until its page is on the back stack (NavigateCenter drops taps within 600 ms of the last step). */
	private static void enter(HomeActivity home, final Runnable tap) throws Exception {
		final FragmentManager fm = home.getFragmentManager();
		final int before = fm.getBackStackEntryCount();
		waitFor(() -> {
			tap.run();
			fm.executePendingTransactions();
			return fm.getBackStackEntryCount() > before;
		});
	}

	/** Scrolls the grid to its end and taps the load-more footer. */
	private static XListViewFooter tapFooter(final GridView grid) throws Exception {
		grid.setSelection(grid.getAdapter().getCount() - 1);
		waitFor(() -> find(grid, XListViewFooter.class) != null);
		XListViewFooter footer = find(grid, XListViewFooter.class);
		footer.performClick();
		return footer;
	}

	/** Clicks item i of a grid with header rows, as a tap on its cell would. */
	private static void clickItem(GridView grid, int i) {
		int headerCells = ((in.srain.cube.views.GridViewWithHeaderAndFooter) grid).getHeaderViewCount() * grid.getNumColumns();
		grid.performItemClick(null, headerCells + i, 0);
	}

	/** The ranking's row drawn with the title. */
	private static View rowTitled(ListView rows, String title) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (title.equals(((TextView) row.findViewById(R.id.top_title)).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** The filter row's button with the text. */
	private static View button(SkyVODMainFragment vod, int row, String text) {
		RadioGroup group = (RadioGroup) vod.findViewById(row);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (text.equals(((TextView) group.getChildAt(i)).getText().toString())) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not a filter");
	}

	/** The titles of the videos that the grid shows. */
	private static List<String> titles(GridView videos) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < videos.getChildCount(); i++) {
			View name = videos.getChildAt(i).findViewById(R.id.tvVideoName);
			if (name != null && name.isShown()) {
				titles.add(((TextView) name).getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void newAndHotListsPagedAndNotice() throws Exception {
		for (int i = 1; i <= 32; i++) {
			asUser2("yingdan/add?userId=2&name=" + URLEncoder.encode("片单" + i, "UTF-8"));
		}

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View found = found(home);
		final GridView grid = find(found, SkyPullGridview.class).getGridView();
		final FoundVideoListAdapter albums = (FoundVideoListAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();

		// the notice line, and the page it links to
		final TextView notice = (TextView) found.findViewById(R.id.tv_notices);
		waitFor(() -> "新版本上线了".equals(notice.getText().toString()));
		found.findViewById(R.id.rl_horn).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(NormalWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://notice.example/1.html", open.getStringExtra("url"));

		// the newest lists, 30 a page; the footer loads the other 5, then there are no more
		waitFor(() -> albums.getCount() == 30);
		assertEquals("片单32", albums.getAlbum(0).getTitle());
		tapFooter(grid);
		waitFor(() -> albums.getCount() == 35);
		assertEquals("必看科幻片", albums.getAlbum(34).getTitle());
		XListViewFooter footer = tapFooter(grid);
		assertEquals(home.getString(R.string.xlistview_footer_hint_nomore), find(footer, TextView.class).getText().toString());

		// the hot lists, fetched again on the tab: one liked meanwhile comes first; a list opens its detail
		asUser2("yingdan/attach/like?user_id=2&yingdan_id=104");
		grid.setSelection(0);
		waitFor(() -> found.findViewById(R.id.btnHot) != null);
		found.findViewById(R.id.btnHot).performClick();
		waitFor(() -> albums.getCount() == 30 && "片单5".equals(albums.getAlbum(0).getTitle()));
		assertEquals(1, albums.getAlbum(0).getCountLike());
		clickItem(grid, 0);
		open = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoListDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(104, open.getIntExtra("id", 0));
	}

	@Test
	public void rankingAndChannelFiltersOpenVideosInTheBrowser() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View found = found(home);
		final FragmentManager fm = home.getFragmentManager();

		// the push ranking; a row opens in the browser
		enter(home, () -> found.findViewById(R.id.rl_push).performClick());
		TopListFragment ranking = (TopListFragment) fm.findFragmentById(R.id.fragmentContent);
		final ListView rows = (ListView) ranking.findViewById(R.id.topListView);
		waitFor(() -> rows.getAdapter().getCount() == 7 && rowTitled(rows, "星际旅行") != null);
		Screens.png(home, "discover-ranking");
		int rowHeight = Math.round(52 * home.getResources().getDisplayMetrics().density);
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertEquals("row " + i, rowHeight, rows.getChildAt(i).getHeight());
		}
		// the list clicks a touched row once its pressed look has shown
		Screens.touch(rowTitled(rows, "星际旅行"));
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("星际旅行", open.getStringExtra("rsName"));
		assertEquals("http://youku.example/v/1003.html", open.getStringExtra("url"));
		// back to the tab
		waitFor(() -> {
			ranking.findViewById(R.id.vBack).performClick();
			fm.executePendingTransactions();
			return fm.getBackStackEntryCount() == 0;
		});

		// the channels: a third-party (Voole) channel opens nothing, a film channel its filters and videos
		enter(home, () -> found.findViewById(R.id.rl_channel).performClick());
		ChanelFragment channels = (ChanelFragment) fm.findFragmentById(R.id.fragmentContent);
		final ListView categories = (ListView) channels.findViewById(R.id.gvCategorylist);
		waitFor(() -> categories.getAdapter().getCount() == 5);
		categories.performItemClick(null, 4, 0);
		fm.executePendingTransactions();
		assertTrue(fm.findFragmentById(R.id.fragmentContent) == channels);
		enter(home, () -> categories.performItemClick(null, 0, 0));
		SkyVODMainFragment vod = (SkyVODMainFragment) fm.findFragmentById(R.id.fragmentContent);
		final ViewGroup tabs = (ViewGroup) vod.findViewById(R.id.layoutTabs);
		waitFor(() -> tabs.getChildCount() == 3);
		assertEquals("科幻", ((TextView) tabs.getChildAt(2)).getText().toString());
		ViewPager pages = (ViewPager) vod.findViewById(R.id.vpMainPager);
		final GridView videos = ((SkyPullGridview) ((SkyVODMainFragment.SectionsPagerAdapter) pages.getAdapter()).getFragment(0)
				.getView().findViewById(R.id.gvList)).getGridView();
		waitFor(() -> titles(videos).size() == 3);

		// 筛选 slides in the filters over the list: area 内地 and year 2014 leave one of the three films
		Screens.touch(vod.findViewById(R.id.layoutFilterBtn));
		final View panel = vod.findViewById(R.id.layoutDetailSortPan);
		waitFor(() -> panel.getAnimation() == null || panel.getAnimation().hasEnded());
		Screens.touch(button(vod, R.id.rgCategory2, "内地"));
		Screens.touch(button(vod, R.id.rgCategory3, "2014"));
		assertTrue(((RadioButton) button(vod, R.id.rgCategory1, "全部")).isChecked());
		assertTrue(((RadioButton) button(vod, R.id.rgCategory2, "内地")).isChecked());
		assertTrue(((RadioButton) button(vod, R.id.rgCategory3, "2014")).isChecked());
		Screens.png(home, "discover-channel-filter");
		Screens.touch(vod.findViewById(R.id.btnSortDone));
		waitFor(() -> !panel.isShown() && Arrays.asList("山城往事").equals(titles(videos)));
		Screens.png(home, "discover-channel-filtered");
		clickItem(videos, 0);
		open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("山城往事", open.getStringExtra("rsName"));
		assertEquals("http://iqiyi.example/v/1002.html", open.getStringExtra("url"));
	}
}
