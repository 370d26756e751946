package com.obbetia.skyclientcenter.voole;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.http.bean.Segment;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;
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
 * Voole VOD (opened by its class name, as a web page's jsOpenNativeView does): the categories as tabs,
 * a category's titles, the filter panel narrowing them by type and area, and a title opening its detail
 * with its facts and episodes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VooleVodTest {
	/**
	 * Stays null if startWeb throws, so tearDown guards against null.
	 */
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
	public void categoriesFilterAndDetail() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), VooleVODActivity.class.getName());
		final VooleVODActivity vod = Robolectric.buildActivity(VooleVODActivity.class, intent).setup().get();
		final ViewGroup tabs = (ViewGroup) vod.findViewById(R.id.layoutTab);
		// The tabs are added only when the categories arrive, so this polls for both.
		waitFor(() -> tabs.getChildCount() == 2);
		assertEquals("优朋剧集", ((TextView) tabs.getChildAt(1)).getText().toString());

		ViewPager pager = (ViewPager) vod.findViewById(R.id.vpPager);
		// Page 0 is current from the start, so its fragment already has a view to search.
		final GridView grid = ((PullToRefreshGridView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0)
				.getView().findViewById(R.id.gvList)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 3);

		vod.findViewById(R.id.layoutFilterBtn).performClick();
		final RadioGroup types = (RadioGroup) vod.findViewById(R.id.rgDetailCategory);
		// The filter's type choices load asynchronously; three radio buttons mean they are in.
		waitFor(() -> types.getChildCount() == 3);
		assertEquals("动作", ((TextView) types.getChildAt(1)).getText().toString());
		// Picks 动作 as the type and 香港 as the area. btnSortDone then applies both, and the grid
		// narrows from three titles to one.
		types.getChildAt(1).performClick();
		RadioGroup areas = (RadioGroup) vod.findViewById(R.id.rgDetailArea);
		assertEquals("香港", ((TextView) areas.getChildAt(2)).getText().toString());
		areas.getChildAt(2).performClick();
		vod.findViewById(R.id.btnSortDone).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("边城浪子", ((MediaPalyBean) grid.getAdapter().getItem(0)).getTitle());

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(vod).getNextStartedActivity();
		assertEquals(VooleMediaDetailActivity.class.getName(), open.getComponent().getClassName());
		// 5003 is the sid the second test opens the detail with directly.
		assertEquals("5003", open.getStringExtra("sid"));

		// the detail: the title's facts and its one episode
		final VooleMediaDetailActivity detail = Robolectric.buildActivity(VooleMediaDetailActivity.class, open).setup().get();
		final TextView director = (TextView) detail.findViewById(R.id.director);
		final GridView episodes = (GridView) detail.findViewById(R.id.grid);
		// The facts and the episodes may arrive separately, so one wait covers both.
		waitFor(() -> "林导".equals(director.getText().toString()) && episodes.getAdapter() != null && episodes.getAdapter().getCount() == 1);
		assertEquals("香港", ((TextView) detail.findViewById(R.id.area)).getText().toString());
		assertEquals("动作", ((TextView) detail.findViewById(R.id.type)).getText().toString());
		Screens.png(detail, "VooleDetailUnconnected");
	}

	@Test
	public void aRefreshedDetailKeepsItsEpisodes() throws Exception {
		// opened as a title's cell opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VooleMediaDetailActivity.class)
				.putExtra("sid", "5003").putExtra("title", "边城浪子").putExtra("price", 0);
		final VooleMediaDetailActivity detail = Robolectric.buildActivity(VooleMediaDetailActivity.class, intent).setup().get();
		final GridView episodes = (GridView) detail.findViewById(R.id.grid);
		waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 1);
		// This first loading dialog is kept so the reload's dialog can be told apart by identity.
		final Dialog loaded = ShadowDialog.getLatestDialog();
		waitFor(() -> !loaded.isShowing());

		// pulled down from the top and let go: the detail and its episodes load again
		View page = detail.findViewById(R.id.pull_refresh_scrollview);
		float[] xy = Screens.middle(page);
		View root = page.getRootView();
		// Every event shares the down time t, while each event's own time moves forward.
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		// Ten moves, each 40 pixels lower than the last, take the finger 400 pixels down by t+100.
		// The up event at t+120 releases it there.
		for (int k = 1; k <= 10; k++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, xy[0], xy[1] + k * 40, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, xy[0], xy[1] + 400, 0));
		// A different dialog means the reload began, and its closing means the reload finished.
		waitFor(() -> ShadowDialog.getLatestDialog() != loaded && !ShadowDialog.getLatestDialog().isShowing());
		// After the reload the list still holds the single episode, collection "1".
		assertEquals(1, episodes.getAdapter().getCount());
		assertEquals("1", ((Segment) episodes.getAdapter().getItem(0)).getCollection());
	}
}
