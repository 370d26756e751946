package com.obbetia.skyclientcenter.voole;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.EPG.LiveTest;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.http.bean.LiveBean;
import com.obbetia.skyclientcenter.base.http.bean.Program;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Voole live (opened by its class name, as a web page's jsOpenNativeView does): the channel groups
 * with what is on now, and a channel's week of programmes starting with the one playing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VooleLiveTest {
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
		// Without this guard, a failed setUp would end in a NullPointerException here that hides
		// the real failure.
		if (web != null) {
			web.stop();
		}
	}

	/**
	 * Assumes the adapter is a FragmentPagerAdapter and that the page's fragment already has a
	 * view. Otherwise getView() returns null and the lookup throws.
	 */
	private static ListView list(ViewPager pager, int page) {
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lvList);
	}

	@Test
	public void channelsOnNowAndTheWeek() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), VooleLiveActivity.class.getName());
		VooleLiveActivity live = Robolectric.buildActivity(VooleLiveActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) live.findViewById(R.id.vpPager);
		final ListView central = list(pager, 0);
		// The list fills asynchronously, so this polls until both channel rows are there.
		waitFor(() -> central.getAdapter().getCount() == 2);
		LiveBean cctv1 = (LiveBean) central.getAdapter().getItem(0);
		assertEquals("CCTV-1", cctv1.getChannel_title());
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// Zero-padded "HH:mm" strings compare in time order. At 14:30, "14:30" is at least "09:00"
		// but below "19:00", so 新闻30分 is expected. At 08:59 the expected programme is 朝闻天下.
		String onNow = now.compareTo("19:00") >= 0 ? "新闻联播" : now.compareTo("09:00") >= 0 ? "新闻30分" : "朝闻天下";
		assertEquals(onNow, cctv1.getProgram_name());

		// A null view and position 0 are enough to fire the item listener, which records the
		// started intent in the shadow.
		central.performItemClick(null, 0, 0);
		Intent open = shadowOf(live).getNextStartedActivity();
		assertEquals(VooleLiveDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("11", open.getStringExtra("PROGRAM_ID"));
		assertTrue(open.getBooleanExtra("ISFREE", false));

		// Built from the captured intent so the PROGRAM_ID and ISFREE extras reach the detail.
		VooleLiveDetailActivity detail = Robolectric.buildActivity(VooleLiveDetailActivity.class, open).setup().get();
		ViewPager days = (ViewPager) detail.findViewById(R.id.vpPager);
		final ListView today = list(days, 0);
		// The adapter is null until the schedule arrives, so it is checked before its count.
		waitFor(() -> today.getAdapter() != null && today.getAdapter().getCount() > 0);
		Program first = (Program) today.getAdapter().getItem(0);
		assertEquals(onNow, first.getProgramName());
		assertEquals("正在播放", first.getIsPlaying());
		String[] week = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Wednesday it is 4, which gives
		// index 3, 周三.
		assertEquals(week[java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1],
				((TextView) detail.findViewById(R.id.tvTab1)).getText().toString());
		// tomorrow: the whole day
		assertEquals(3, list(days, 1).getAdapter().getCount());

		// the day's rows are drawn under the tabs; a touch on the day after tomorrow's tab shows its three
		int rows = "新闻联播".equals(onNow) ? 1 : "新闻30分".equals(onNow) ? 2 : 3;
		// A ListView creates child views only on layout, so frames run before children are
		// counted. The rows expected are one from 19:00, two from 09:00, and three before that.
		LiveTest.frames(detail, 100);
		assertEquals(rows, today.getChildCount());
		// A positive height on the last row proves it was laid out, not just created.
		assertTrue(today.isShown() && today.getChildAt(rows - 1).getHeight() > 0);
		Screens.png(detail, "VooleLiveDetail-today");
		Screens.touch(detail.findViewById(R.id.tvTab3));
		LiveTest.frames(detail, 600);
		ListView third = list(days, 2);
		// Page index 2 is showing when scrollX is two page widths, for example 960 for a 480-pixel
		// pager.
		assertEquals(2 * days.getWidth(), days.getScrollX());
		assertEquals(3, third.getChildCount());
		assertTrue(third.getChildAt(2).getHeight() > 0);
		// A delta of 1 absorbs rounding between the float translation and the integer left edge.
		assertEquals(detail.findViewById(R.id.tvTab3).getLeft(), detail.findViewById(R.id.vCursor).getTranslationX(), 1);
		Screens.png(detail, "VooleLiveDetail-day3");
	}
}
