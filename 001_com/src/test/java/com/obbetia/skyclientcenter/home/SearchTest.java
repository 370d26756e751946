package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.bean.SearchFilmlistBean;
import com.obbetia.skyclientcenter.home.bean.SearchUserBean;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.webSDK.webservice.RestClient;
import com.obbetia.torberel.view.SkyPullListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * Search, opened from the Home tab bar: hot words from the server, a film-list search with its results, history kept
 * and cleared, an empty search refused; the film tab's titles as typed, opening the video search in the browser, a
 * typed address opened in the browser, and a users search.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		RestClient.setSession(null);
		if (web != null) {
			web.stop();
		}
	}

	/** Taps the search entry on Home's tab bar and opens the screen it starts. */
	private static NewSearchActivity openSearch() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rl_search).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(NewSearchActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(NewSearchActivity.class, open).setup().get();
	}

	@Test
	public void hotWordsSearchHistoryAndEmptySearch() throws Exception {
		final NewSearchActivity search = openSearch();
		final ViewGroup hot = (ViewGroup) search.findViewById(R.id.hot_content);
		waitFor(() -> hot.getChildCount() > 0);
		assertEquals("大海之歌", ((TextView) hot.getChildAt(0)).getText().toString());

		EditText edit = (EditText) search.findViewById(R.id.search_text);
		edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		assertEquals(search.getString(R.string.please_input_keyword), ShadowToast.getTextOfLatestToast());
		// a touch at the white box's middle lands on the field, which opens the keyboard
		Screens.touch((View) edit.getParent());
		assertTrue(shadowOf((InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

		search.findViewById(R.id.tv_searche_film_list).performClick();
		edit.setText("国产");
		edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		final ListView results = ((SkyPullListview) search.findViewById(R.id.search_mind_list)).getListView();
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
				&& results.getAdapter().getItem(results.getHeaderViewsCount()) instanceof SearchFilmlistBean);
		assertEquals("国产佳片", ((SearchFilmlistBean) results.getAdapter().getItem(results.getHeaderViewsCount())).getTitle());
		Screens.png(search, "SearchResults");
		results.performItemClick(null, results.getHeaderViewsCount(), 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(VideoListDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", 0));

		// a tab tapped shows its history again, not the rows of the search before
		final GridView history = (GridView) search.findViewById(R.id.grid);
		search.findViewById(R.id.tv_searche_film_list).performClick();
		assertEquals(View.GONE, search.findViewById(R.id.search_mind_list).getVisibility());
		assertEquals("国产", history.getAdapter().getItem(0));
		// the grid lays its row out before the clear is tapped (the clear empties its list on a worker thread)
		TvSteps.step(100);
		search.findViewById(R.id.tv_clear_history).performClick();
		waitFor(() -> history.getAdapter().getCount() == 0);
	}

	@Test
	public void filmTitlesTypedAddressAndUsers() throws Exception {
		SkyUserDomain me = SkyUserDomain.getInstance(RuntimeEnvironment.getApplication());
		me.user_id = 1;
		me.session = "session-of-a-login";
		me.setIsLogin(true);
		// Home's Mine tab hands the login's session to the web SDK, which the titles as typed need
		final NewSearchActivity search = openSearch();
		EditText edit = (EditText) search.findViewById(R.id.search_text);
		final ListView list = ((SkyPullListview) search.findViewById(R.id.search_mind_list)).getListView();
		final int top = list.getHeaderViewsCount();

		// the film tab: the catalogue's titles holding the typed text; one opens the video search in the browser
		edit.setText("城");
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - top - list.getFooterViewsCount() == 2);
		assertEquals("山城往事", list.getAdapter().getItem(top));
		assertEquals("古城谜案", list.getAdapter().getItem(top + 1));
		list.performItemClick(null, top + 1, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.soku.com/m/y/video?q=" + URLEncoder.encode("古城谜案", "UTF-8"), open.getStringExtra("url"));

		// a typed address opens in the browser; a hot word tapped then searches that word
		edit.setText("www.youku.com/v/1001.html");
		edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		open = shadowOf(search).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.youku.com/v/1001.html", open.getStringExtra("url"));
		final ViewGroup hot = (ViewGroup) search.findViewById(R.id.hot_content);
		waitFor(() -> hot.getChildCount() > 0);
		hot.getChildAt(0).performClick();
		assertEquals("http://www.soku.com/m/y/video?q=" + URLEncoder.encode("大海之歌", "UTF-8"), shadowOf(search).getNextStartedActivity().getStringExtra("url"));

		// users by name, with how I relate to each; a user opens their page
		search.findViewById(R.id.tv_searche_film_user).performClick();
		edit.setText("小");
		edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		waitFor(() -> list.getAdapter().getCount() - top - list.getFooterViewsCount() == 2
				&& list.getAdapter().getItem(top) instanceof SearchUserBean);
		Screens.png(search, "search-users");
		SearchUserBean other = (SearchUserBean) list.getAdapter().getItem(top + 1);
		assertEquals("剧迷小李", other.getUserName());
		assertEquals(2, other.getAttention());
		list.performItemClick(null, top + 1, 0);
		open = shadowOf(search).getNextStartedActivity();
		assertEquals(PersonalMainPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("otherId"));
	}

	@Test
	public void usersSearchedAfterARefreshOfTheEmptyUsersTab() throws Exception {
		final NewSearchActivity search = openSearch();
		search.findViewById(R.id.tv_searche_film_user).performClick();
		// a follow elsewhere asks the users' tab to refresh while it shows no users yet
		search.sendBroadcast(new Intent("SERACH_USER_REFRESH"));
		TvSteps.step(20);
		EditText edit = (EditText) search.findViewById(R.id.search_text);
		edit.setText("小");
		edit.onEditorAction(edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		final ListView list = ((SkyPullListview) search.findViewById(R.id.search_mind_list)).getListView();
		final int top = list.getHeaderViewsCount();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - top - list.getFooterViewsCount() == 2
				&& list.getAdapter().getItem(top) instanceof SearchUserBean);
		assertEquals("剧迷小李", ((SearchUserBean) list.getAdapter().getItem(top + 1)).getUserName());
	}
}
