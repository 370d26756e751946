package com.obbetia.skyclientcenter.voole;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.http.bean.MediaPalyBean;
import com.obbetia.skyclientcenter.base.http.bean.Segment;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.voole.activity.VooleMediaDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Voole service on a connected TV that supports it (its Voole account page answers a uid): a
 * title's detail with its episodes pushed to the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class VooleServiceTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		link.stop();
	}

	/** Opens the VOD screen as a promotion page does, and a title of its second category. */
	private VooleMediaDetailActivity openSeries() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), VooleVODActivity.class.getName());
		VooleVODActivity vod = Robolectric.buildActivity(VooleVODActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) vod.findViewById(R.id.vpPager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.setCurrentItem(1);
		final GridView grid = ((PullToRefreshGridView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()
				.findViewById(R.id.gvList)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("长安古事", ((MediaPalyBean) grid.getAdapter().getItem(0)).getTitle());
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(vod).getNextStartedActivity();
		return Robolectric.buildActivity(VooleMediaDetailActivity.class, open).setup().get();
	}

	@Test
	public void detailWithEpisodesPushedToTheTv() throws Exception {
		link.connect();
		final VooleMediaDetailActivity detail = openSeries();
		final GridView episodes = (GridView) detail.findViewById(R.id.grid);
		waitFor(() -> episodes.getAdapter() != null && episodes.getAdapter().getCount() == 3);
		// a paid title on a device the service knows, whose service isn't bought: open it, or push the preview
		final View notBought = detail.findViewById(R.id.vBannerNotBuy);
		waitFor(() -> notBought.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.noSupportLayout).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnVoolePush1).getVisibility());

		episodes.performItemClick(null, 1, 1);
		assertEquals("2", ((Segment) episodes.getAdapter().getItem(1)).getCollection());
		detail.findViewById(R.id.btnVoolePush1).performClick();
		waitFor(() -> "长安古事".equals(link.tv.getMediaName()));
		assertEquals("2", link.tv.getEpisode());
	}
}
