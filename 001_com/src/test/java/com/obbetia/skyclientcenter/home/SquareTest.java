package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.activity.MessActivity;
import com.obbetia.skyclientcenter.adv.AdvWebActivity;
import com.obbetia.skyclientcenter.application.FilmlistDetailFragment;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.home.fragment.FirstFragment;
import com.obbetia.skyclientcenter.home.view.HomeAdDialog;
import com.obbetia.skyclientcenter.home.view.ScaleImageView;
import com.obbetia.skyclientcenter.home.view.SingleModule;
import com.obbetia.skyclientcenter.home.view.SpecialModule;
import com.obbetia.skyclientcenter.home.view.UserUploadModule;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullGridview;
import com.obbetia.torberel.view.SkyPullListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The square tab: the server's modules and the carousel of film lists, a module (the topic module its
 * film list's detail), a carousel page and the banner ad opening what they link to, the ad dialog shown
 * once, and the new-message line; offline, the square and discover tabs show what they cached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareTest {
	/**
	 * The offline test stops this itself and sets it to null, so tearDown does not stop it a
	 * second time.
	 */
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
		// Both the id and the login flag are set on the shared singleton; tearDown clears it.
		SkyUserDomain me = SkyUserDomain.getInstance(RuntimeEnvironment.getApplication());
		me.user_id = 1;
		me.setIsLogin(true);
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		if (web != null) {
			web.stop();
		}
	}

	private static HomeAdDialog adDialog() {
		// The shown-dialogs record builds up over the whole test until ShadowDialog.reset, which
		// the first test calls before reopening home.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof HomeAdDialog) {
				return (HomeAdDialog) d;
			}
		}
		// A null here is what the last assertion of the first test expects.
		return null;
	}

	private static View square(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		// Assumes getItem(0) returns the fragment that is attached, since its view is read.
		return ((FirstFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView();
	}

	/**
	 * Only rows that are currently laid out are searched, not adapter positions, so rows further
	 * down are first scrolled in with setSelection.
	 */
	private static <T extends View> T child(ListView list, Class<T> type) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (type.isInstance(list.getChildAt(i))) {
				return type.cast(list.getChildAt(i));
			}
		}
		// Null when no row of that type is on screen; the waits below poll until one appears.
		return null;
	}

	@Test
	public void modulesCarouselAdOnceAndNewMessages() throws Exception {
		// user 2 comments on user 1's film list, as their own app would
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + TvStandIn.HOST + ":" + WebStandIn.PORT
				+ "/tvpi/v2/comment/add?userId=2&yingdanId=1&content=" + URLEncoder.encode("好片单", "UTF-8")).openConnection();
		assertEquals(200, c.getResponseCode());

		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View square = square(home);
		final ListView list = ((SkyPullListview) square.findViewById(R.id.skyPullListView)).getListView();
		// Waits for both the ad dialog and six rows between the list's headers and footers.
		waitFor(() -> adDialog() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 6 + list.getFooterViewsCount());

		// the ad dialog, from the server's first ad
		HomeAdDialog ad = adDialog();
		assertEquals("新片上线", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
		Screens.png(ad.getWindow().getDecorView(), "home-ad");
		// The ad's click text opens AdvWebActivity on the ad's own url.
		ad.findViewById(R.id.ad_clickText).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(AdvWebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://ad.example/7.html", open.getStringExtra("url"));
		ad.findViewById(R.id.closeicon).performClick();

		// the new-message line opens the messages
		final TextView news = (TextView) square.findViewById(R.id.tv_newmessage);
		waitFor(() -> news.getVisibility() == View.VISIBLE);
		// the comment and the catalogue's notice
		assertEquals("2条新消息", news.getText().toString());
		// The tap opens MessActivity and must also hide the line.
		news.performClick();
		assertEquals(MessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, news.getVisibility());

		// the carousel holds the film lists, newest first; a page opens its film list
		final ViewPager carousel = (ViewPager) square.findViewById(R.id.pager);
		// the three film lists, and a copy at each end for endless paging
		waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 5);
		View page = null;
		// Only laid-out pages are checked; if an end copy also carries this title, the last match
		// wins.
		for (int i = 0; i < carousel.getChildCount(); i++) {
			ViewGroup p = (ViewGroup) carousel.getChildAt(i);
			if ("周末追剧".equals(((TextView) p.findViewById(R.id.tv_film_name)).getText().toString())) {
				page = p;
			}
		}
		assertNotNull(page);
		page.findViewById(R.id.filmlist_img).performClick();
		open = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoListDetailActivity.class.getName(), open.getComponent().getClassName());
		// 3 is the id the carousel page carries for the film list "周末追剧".
		assertEquals(3, open.getIntExtra("id", 0));

		// the banner ad opens its page in the browser
		child(list, ScaleImageView.class).performClick();
		open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://ad.example/vip.html", open.getStringExtra("url"));

		// the modules: the editors' single film opens in the browser, a user's film list opens its detail
		SingleModule single = child(list, SingleModule.class);
		assertEquals("今日推荐", single.titleView.getText().toString());
		single.findViewById(R.id.single_LLayout).performClick();
		open = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://youku.example/v/1001.html", open.getStringExtra("url"));
		// Scrolls the fourth row after the headers to the top, so the user upload module gets laid
		// out.
		list.setSelection(list.getHeaderViewsCount() + 3);
		waitFor(() -> child(list, UserUploadModule.class) != null);
		UserUploadModule upload = child(list, UserUploadModule.class);
		assertEquals("「 周末追剧 」", ((TextView) upload.findViewById(R.id.module_title)).getText().toString());
		upload.findViewById(R.id.ll_layout).performClick();
		assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("id", 0));

		// the topic module opens its film list's detail: the title and the catalogue's videos
		list.setSelection(list.getHeaderViewsCount() + 2);
		waitFor(() -> child(list, SpecialModule.class) != null);
		final SpecialModule topic = child(list, SpecialModule.class);
		assertEquals("「 国产电影专题 」", topic.titleView.getText().toString());
		final FragmentManager fm = home.getFragmentManager();
		// NavigateCenter drops taps within 600 ms of its last step
		waitFor(() -> {
			// The tap is repeated on every poll until a back-stack entry appears, and
			// executePendingTransactions runs the fragment commit at once.
			topic.findViewById(R.id.special_layout).performClick();
			fm.executePendingTransactions();
			return fm.getBackStackEntryCount() > 0;
		});
		// The detail lives in the platform FragmentManager (android.app), not the support one the
		// pager uses.
		final FilmlistDetailFragment detail = (FilmlistDetailFragment) fm.findFragmentById(R.id.fragmentContent);
		final ListView films = (ListView) detail.findViewById(R.id.film_list);
		final TextView title = (TextView) detail.findViewById(R.id.tv_filmlist_title);
		waitFor(() -> "国产电影专题".equals(title.getText().toString()));
		String[] videos = { "大海之歌", "山城往事" };
		for (int i = 0; i < videos.length; i++) {
			final int row = films.getHeaderViewsCount() + i;
			// Each row is scrolled to the top and read from child 0, because only laid-out rows
			// have views; the wait makes sure that layout has happened.
			films.setSelection(row);
			waitFor(() -> films.getFirstVisiblePosition() == row);
			assertEquals(videos[i], ((TextView) films.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		}
		// Exactly two video rows after the headers: "大海之歌" and "山城往事".
		assertEquals(films.getHeaderViewsCount() + 2, films.getAdapter().getCount());

		// the same ad is not shown a second time
		ShadowDialog.reset();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView list2 = ((SkyPullListview) square(again).findViewById(R.id.skyPullListView)).getListView();
		// the dialog ad is asked for just before the banner: wait for the banner
		waitFor(() -> list2.getAdapter().getCount() == list2.getHeaderViewsCount() + 6 + list2.getFooterViewsCount()
				&& child(list2, ScaleImageView.class).getTag() != null);
		assertFalse(adDialog() != null);
	}

	@Test
	public void offlineTheTabsShowWhatWasCached() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView list = ((SkyPullListview) square(home).findViewById(R.id.skyPullListView)).getListView();
		final ViewPager carousel = (ViewPager) square(home).findViewById(R.id.pager);
		// foundGrid reads the discover page's grid through pager page 1.
		final GridView found = foundGrid(home);
		waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 6 + list.getFooterViewsCount()
				&& carousel.getAdapter() != null && found.getAdapter().getCount() > 3);
		// After this stop, anything the second home shows can only come from its cache.
		web.stop();
		web = null;

		HomeActivity offline = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final ListView list2 = ((SkyPullListview) square(offline).findViewById(R.id.skyPullListView)).getListView();
		final ViewPager carousel2 = (ViewPager) square(offline).findViewById(R.id.pager);
		// Five carousel pages: the three film lists plus a copy at each end.
		waitFor(() -> list2.getAdapter().getCount() == list2.getHeaderViewsCount() + 6 + list2.getFooterViewsCount()
				&& carousel2.getAdapter() != null && carousel2.getAdapter().getCount() == 5);
		// Unwraps the header/footer wrapper to count only the film lists.
		FoundVideoListAdapter lists = (FoundVideoListAdapter) ((WrapperListAdapter) foundGrid(offline).getAdapter()).getWrappedAdapter();
		assertEquals(3, lists.getCount());
		assertEquals("周末追剧", lists.getAlbum(0).getTitle());
	}

	private static GridView foundGrid(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		// The pull grid is the discover page root's first child.
		ViewGroup found = (ViewGroup) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
		return ((SkyPullGridview) found.getChildAt(0)).getGridView();
	}
}
