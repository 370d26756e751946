package com.obbetia.skyclientcenter.connect;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.RightSlipPullToRefreshListView;
import com.obbetia.skyclientcenter.NewDeleverActivity;
import com.obbetia.skyclientcenter.NewGuideActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.data.DeviceItem;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.fragment.AppFragment;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.videolist.VideoListDetailTest;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The first-run guide lists the TV the stand-in answers with, connects the one tapped and goes on
 * to the demo, whose push the TV then reports playing, and home, where the TV counts as connected
 * (Mine's 电视应用 opens its apps); the guide's skip goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideConnectTest {
	private TvStandIn tv;
	/** The guide opened by the test: destroyed after it, so the TV search it began can't reach it in a later test. */
	private ActivityController<NewGuideActivity> guideScreen;
	private ActivityController<HomeActivity> homeScreen;
	private ServiceController<MainService> service;
	private WebStandIn web;

	@Before
	public void startTv() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		tv = TvSteps.startTv();
	}

	@After
	public void stopTv() throws Exception {
		guideScreen.destroy();
		if (homeScreen != null) {
			// its TV apps' page would hear the next test's TV
			homeScreen.pause().stop().destroy();
		}
		if (service != null) {
			TvSteps.destroy(service);
		}
		if (web != null) {
			web.stop();
		}
		TvSteps.disconnect();
		tv.stop();
	}

	private static int tvRow(ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof DeviceItem && ((DeviceItem) item).getDevice() != null) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void guideConnectsTheTvAndPushesTheDemo() throws Exception {
		guideScreen = TvSteps.openGuide(null);
		final NewGuideActivity guide = guideScreen.get();
		final ListView list = ((RightSlipPullToRefreshListView) guide.findViewById(R.id.pulldownview)).getRefreshableView();
		assertNotNull(list);
		assertTrue(waitFor(() -> tvRow(list.getAdapter()) >= 0, 12000));
		// the rows show once the guide's words have faded, the TV's row once the list has laid it out
		assertTrue(waitFor(() -> list.isShown() && list.getChildAt(tvRow(list.getAdapter()) - list.getFirstVisiblePosition()) != null, 12000));
		Screens.touch(list.getChildAt(tvRow(list.getAdapter()) - list.getFirstVisiblePosition()));

		assertTrue(waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null, 20000));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(NewDeleverActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, tv.sessionCount());

		NewDeleverActivity demo = Robolectric.buildActivity(NewDeleverActivity.class, next).setup().get();
		Screens.png(demo, "NewDelever");
		demo.findViewById(R.id.delever).performClick();
		assertTrue(waitFor(() -> tv.getMediaType() == 0 && tv.getMediaUrl().equals(demo.deliverUrl), 3000));
		Intent home = shadowOf(demo).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		// the TV connected in the guide counts for the program: home and the service it starts
		// learn the TV's app store, and Mine shows 电视应用, which opens the TV's apps
		web = AccountSteps.startWeb();
		homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup();
		TvSteps.setTopActivity(HomeActivity.class);
		service = Robolectric.buildService(MainService.class).create();
		ViewPager pager = (ViewPager) homeScreen.get().findViewById(R.id.vpPager);
		pager.setCurrentItem(2, false);
		final View tvApps = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.tv_app);
		assertTrue(waitFor(() -> tvApps.isShown(), 12000));
		VideoListDetailTest.scrolledTo(homeScreen.get(), R.id.tv_app);
		Screens.png(homeScreen.get(), "guide-home-mine");
		Screens.touch(tvApps);
		homeScreen.get().getFragmentManager().executePendingTransactions();
		final AppFragment apps = (AppFragment) homeScreen.get().getFragmentManager().findFragmentById(R.id.fragmentContent);
		final GridView grid = (GridView) apps.getView().findViewById(R.id.applist);
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 12000));
		Screens.png(homeScreen.get(), "guide-tv-apps");
	}

	@Test
	public void skipGoesHome() throws Exception {
		guideScreen = TvSteps.openGuide(null);
		NewGuideActivity guide = guideScreen.get();
		guide.findViewById(R.id.skip_new).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
