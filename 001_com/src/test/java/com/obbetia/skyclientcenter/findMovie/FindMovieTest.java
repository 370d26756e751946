package com.obbetia.skyclientcenter.findMovie;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.webSDK.webservice.resource.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * 淘片 (RecommandActivity, declared in the manifest; no screen in the tree opens it): the latest
 * media from the aggregation API, a tap opens MediaDetail with its info and episodes; play opens the
 * phone player, push offers the episodes and sends the chosen one to the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMovieTest {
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

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void latestMediaDetailEpisodesPlayAndPush() throws Exception {
		// the aggregation API answers only a session, which logging in gives
		AccountSteps.registerAndLogin(link.web, "13600000021", "pass1234");
		link.connect();
		waitFor(() -> SKYDeviceController.sharedDevicesController().isDeviceConnected());

		final RecommandActivity latest = Robolectric.buildActivity(RecommandActivity.class).setup().get();
		final GridView grid = (GridView) latest.findViewById(R.id.recommand_media);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(7, grid.getAdapter().getCount());
		// newest year first
		assertEquals("大海之歌", ((Media) grid.getAdapter().getItem(0)).title);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("大海之歌", ((TextView) cell.findViewById(R.id.text)).getText().toString());
		cell.findViewById(R.id.image).performClick();

		Intent open = shadowOf(latest).getNextStartedActivity();
		assertEquals(MediaDetail.class.getName(), open.getComponent().getClassName());
		final MediaDetail detail = Robolectric.buildActivity(MediaDetail.class, open).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.content);
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals("大海之歌", ((TextView) detail.findViewById(R.id.movieOnPlay)).getText().toString());
		assertEquals("王导", ((TextView) detail.findViewById(R.id.movieDirector)).getText().toString());

		// the episodes of its youku source
		final GridView episodes = (GridView) detail.findViewById(R.id.setGridview);
		waitFor(() -> episodes.getAdapter() != null);
		assertEquals(3, episodes.getAdapter().getCount());
		assertEquals(1, episodes.getAdapter().getItem(0));
		// the 剧集 tab, touched, is marked by the line under it instead of 详情
		Screens.touch(detail.findViewById(R.id.radio2));
		assertTrue(detail.findViewById(R.id.line2).isShown() && detail.findViewById(R.id.line2).getBackground() != null);
		assertEquals(null, detail.findViewById(R.id.line1).getBackground());
		Screens.png(detail, "MediaDetailEpisodes");

		// play on the phone: the player gets the episodes
		detail.findViewById(R.id.play_local).performClick();
		Intent play = shadowOf(detail).getNextStartedActivity();
		assertEquals(SkyPlayer.class.getName(), play.getComponent().getClassName());
		List<Media> sent = JSON.parseArray(play.getStringExtra("data"), Media.class);
		assertEquals(3, sent.size());
		assertEquals("http://youku.example/v/1001.html?ep=1", sent.get(0).url);

		// push: pick the second episode; the TV plays it
		detail.findViewById(R.id.play).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView choose = (GridView) popup.getContentView().findViewById(R.id.vedio_grid);
		assertEquals(3, choose.getAdapter().getCount());
		choose.performItemClick(choose.getAdapter().getView(1, null, choose), 1, 1);
		waitFor(() -> "http://youku.example/v/1001.html?ep=2".equals(link.tv.getMediaUrl()));
		assertEquals("大海之歌 第2集", link.tv.getMediaName());
	}
}
