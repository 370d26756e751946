package com.obbetia.skyclientcenter.connect;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.RightSlipPullToRefreshListView;
import com.obbetia.skyclientcenter.NewDeleverActivity;
import com.obbetia.skyclientcenter.NewGuideActivity;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.data.DeviceItem;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The first-run guide lists the TV the stand-in answers with, connects the one tapped and goes on
 * to the demo, whose push the TV then reports playing; the guide's skip goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideConnectTest {
	private TvStandIn tv;
	/** The guide opened by the test: destroyed after it, so the TV search it began can't reach it in a later test. */
	private ActivityController<NewGuideActivity> guideScreen;

	@Before
	public void startTv() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		tv = TvSteps.startTv();
	}

	@After
	public void stopTv() throws Exception {
		guideScreen.destroy();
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
		int row = tvRow(list.getAdapter());
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

		assertTrue(waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null, 20000));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(NewDeleverActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, tv.sessionCount());

		NewDeleverActivity demo = Robolectric.buildActivity(NewDeleverActivity.class, next).setup().get();
		Screens.png(demo, "NewDelever");
		demo.findViewById(R.id.delever).performClick();
		assertTrue(waitFor(() -> tv.getMediaType() == 0 && tv.getMediaUrl().equals(demo.deliverUrl), 3000));
		assertEquals(HomeActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void skipGoesHome() throws Exception {
		guideScreen = TvSteps.openGuide(null);
		NewGuideActivity guide = guideScreen.get();
		guide.findViewById(R.id.skip_new).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
