package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewSearchActivity;
import com.obbetia.skyclientcenter.home.bean.SearchFilmlistBean;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search: hot words from the server, a film-list search with its results, history kept and cleared, an empty search refused. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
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

	@Test
	public void hotWordsSearchHistoryAndEmptySearch() throws Exception {
		final NewSearchActivity search = Robolectric.buildActivity(NewSearchActivity.class).setup().get();
		final ViewGroup hot = (ViewGroup) search.findViewById(R.id.hot_content);
		waitFor(() -> hot.getChildCount() > 0);
		assertEquals("大海之歌", ((TextView) hot.getChildAt(0)).getText().toString());

		EditText edit = (EditText) search.findViewById(R.id.search_text);
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(search.getString(R.string.please_input_keyword), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.tv_searche_film_list).performClick();
		edit.setText("国产");
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		final ListView results = ((SkyPullListview) search.findViewById(R.id.search_mind_list)).getListView();
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0
				&& results.getAdapter().getItem(results.getHeaderViewsCount()) instanceof SearchFilmlistBean);
		assertEquals("国产佳片", ((SearchFilmlistBean) results.getAdapter().getItem(results.getHeaderViewsCount())).getTitle());

		final GridView history = (GridView) search.findViewById(R.id.grid);
		search.findViewById(R.id.tv_searche_film_list).performClick();
		assertEquals("国产", history.getAdapter().getItem(0));
		search.findViewById(R.id.tv_clear_history).performClick();
		waitFor(() -> history.getAdapter().getCount() == 0);
	}
}
