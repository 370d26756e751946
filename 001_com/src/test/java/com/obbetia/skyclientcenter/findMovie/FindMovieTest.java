package com.obbetia.skyclientcenter.findMovie;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.EPG.LiveTest;
import com.obbetia.skyclientcenter.home.AppSettingsTest;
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
		LiveTest.frames(detail, 1000);
		readsOnItsCell(BitmapFactory.decodeFile(Screens.png(detail, "MediaDetailEpisodes").getPath()), episodes.getChildAt(0));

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
		final GridView choose = (GridView) popup.getContentView().findViewById(R.id.vedio_grid);
		assertEquals(3, choose.getAdapter().getCount());
		waitFor(() -> choose.getChildCount() == 3);
		Screens.touch(choose.getChildAt(1));
		waitFor(() -> "http://youku.example/v/1001.html?ep=2".equals(link.tv.getMediaUrl()));
		assertEquals("大海之歌 第2集", link.tv.getMediaName());
		// the numbers not chosen read on their cells too (the chosen one is drawn blue), and the cells stand apart
		assertTrue(choose.getChildAt(1).getLeft() > choose.getChildAt(0).getRight());
		readsOnItsCell(BitmapFactory.decodeFile(Screens.png(popup.getContentView().getRootView(), "MediaDetailPushEpisodes").getPath()), choose.getChildAt(0));
	}

	/** The number drawn in an episode's cell stands out from the cell's own colour (at its left edge), and the cell is 40dp tall. */
	private static void readsOnItsCell(Bitmap screen, View cell) {
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		int own = screen.getPixel(at[0] + 2, at[1] + cell.getHeight() / 2);
		double number = 1;
		// the middle half, where the number is drawn, away from the corners of a rounded cell
		for (int x = at[0] + cell.getWidth() / 4; x < at[0] + cell.getWidth() * 3 / 4; x++) {
			for (int y = at[1] + cell.getHeight() / 4; y < at[1] + cell.getHeight() * 3 / 4; y++) {
				number = Math.max(number, AppSettingsTest.contrast(screen.getPixel(x, y), own));
			}
		}
		assertTrue(String.format("number on #%08x: %.1f:1", own, number), number >= 4.5);
		assertTrue("cell " + cell.getHeight() + " px", cell.getHeight() >= 40 * cell.getResources().getDisplayMetrics().density);
	}
}
