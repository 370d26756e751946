package com.obbetia.skyclientcenter.history;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obbetia.skyclientcenter.EPG.CollectView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The side menu's history (HistoryActivity): the phone's and the user's cloud history by day, one
 * entry deleted with a swipe, then all cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		if (web != null) {
			web.stop();
		}
	}

	private static String title(ListAdapter a, int i) {
		return ((HistoryData) a.getItem(i)).getTitle();
	}

	/** A Voole page with no query is no Voole detail or push: its caller opens or pushes it as any page. */
	@Test
	public void aVoolePageWithoutAQueryIsHandledAsAnyPage() {
		HistoryData page = new HistoryData();
		page.setUrl("http://www.voole.com/movie/1.html");
		assertTrue(!VooleHisUtil.openVooleDetailByParams(RuntimeEnvironment.getApplication(), page.getUrl()));
		assertTrue(!VooleHisUtil.pushVooleHistory(RuntimeEnvironment.getApplication(), page, null));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listsPhoneAndCloudHistoryByDayDeletesOneAndClearsAll() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// pushed from this phone today
		HistoryData pushed = new HistoryData();
		pushed.setUrl("http://qq.example/v/2001.html");
		pushed.setTitle("家有儿女");
		pushed.setViewDate(CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
		HistoryUtil.insertHistory(app, pushed);
		// the stand-in's first account (open100) has two films watched in 2015
		AccountSteps.registerAndLogin(web, "13800001234", "secret1");

		// MainActivity's side menu opens it; the shell itself can't run here: it hosts its home page
		// through LocalActivityManager, which Robolectric's SDK 35 does not launch
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		ListAdapter rows = list.getAdapter();
		assertEquals("今天", title(rows, 0));
		assertEquals("家有儿女", title(rows, 1));
		assertEquals("更早", title(rows, 2));
		assertEquals("山城往事", title(rows, 3));
		assertEquals("大海之歌", title(rows, 4));
		assertEquals(View.GONE, history.findViewById(R.id.his_nologinview).getVisibility());
		// the loading animation went with the loading box, and no push result is drawn
		assertTrue(!history.findViewById(R.id.load_image).isShown());
		assertTrue(!history.findViewById(R.id.popuResultImage).isShown());
		Screens.png(history, "HistoryActivity");

		// swipe 山城往事 open and delete it: gone from the list, the phone and the cloud
		CollectView row = (CollectView) rows.getView(3, null, list);
		row.showRightPanel();
		row.getRightLayout().performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("大海之歌", title(list.getAdapter(), 3));
		waitFor(() -> HistoryUtil.fetchRemoteHistory(app, "open100", 0, 10).size() == 1);

		// clear all from the title bar
		history.findViewById(R.id.titlebar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.deleteall).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, history.findViewById(R.id.noHisTip).getVisibility());
		waitFor(() -> HistoryUtil.getHistoryCount(app) == 0 && HistoryUtil.fetchRemoteHistory(app, "open100", 0, 10).isEmpty());
		assertTrue(history.findViewById(R.id.titlebar_right).hasOnClickListeners() == false);
		TvSteps.step(100); // (the emptied list lays out)
		Screens.png(history, "HistoryActivity-cleared");
	}
}
