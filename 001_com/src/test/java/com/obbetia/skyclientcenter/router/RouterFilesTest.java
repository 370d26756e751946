package com.obbetia.skyclientcenter.router;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/**
 * The router's share, from the Mine tab's router entry: its folders by media type, a picture, a
 * song and a video picked from their folders (pictures with thumbnails) and pushed; the TV fetches
 * each from the share and plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouterFilesTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	@After
	public void tearDown() throws Exception {
		link.stop();
	}

	/** The length of a file of the share. */
	private static long length(String sharePath) throws Exception {
		try (InputStream in = WebStandIn.class.getResourceAsStream("share/" + sharePath)) {
			return in.readAllBytes().length;
		}
	}

	/** Taps the folder of this name in a tab of the share. */
	private static void openFolder(BrowserFilesTabMainActivity share, int tab, String name) throws Exception {
		ViewPager tabs = (ViewPager) share.findViewById(R.id.viewpager);
		tabs.setCurrentItem(tab);
		TvSteps.step(50);
		ListView folders = (ListView) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab).getView().findViewById(R.id.files_list);
		for (int i = 0; i < folders.getCount(); i++) {
			if (name.equals(((FileItem) folders.getItemAtPosition(i)).getName())) {
				folders.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	/** Waits until the list shows its files, then returns the first row. */
	private static View firstRow(AbsListView list, String name) throws Exception {
		assertTrue(waitFor(() -> list.getAdapter().getCount() > 0, 5000));
		assertEquals(name, ((FileItem) list.getAdapter().getItem(0)).getName());
		return list.getAdapter().getView(0, null, list);
	}

	/** Waits until the TV has fetched this file of the share and plays it, as the given media type. */
	private void assertTvPlays(String sharePath, int mediaType) throws Exception {
		long length = length(sharePath);
		assertTrue("TV fetched " + sharePath, waitFor(() -> link.tv.getMediaLength() == length, 8000));
		assertEquals(mediaType, link.tv.getMediaType());
		assertEquals(sharePath.substring(sharePath.lastIndexOf('/') + 1), link.tv.getMediaName());
	}

	@Test
	public void pictureSongAndVideoFromTheirFolders() throws Exception {
		link.tv.setRouter("CoocaaRouter");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		TvSteps.setTopActivity(HomeActivity.class);
		link.connect();
		assertTrue(waitFor(() -> mine.findViewById(R.id.layout_router).getVisibility() == View.VISIBLE, 5000));
		assertEquals("酷开路由器", ((TextView) mine.findViewById(R.id.tvRouterName)).getText().toString());

		mine.findViewById(R.id.layout_router).performClick();
		final BrowserFilesTabMainActivity share = TvLink.startedActivity(BrowserFilesTabMainActivity.class);
		// folders holding pictures, music and video, found through the subfolders
		assertTrue(waitFor(() -> share.getFiles(1).size() == 2 && share.getFiles(2).size() == 1 && share.getFiles(3).size() == 1, 8000));

		// a picture folder opens as a grid of its pictures (hidden files left out), with their thumbnails
		openFolder(share, 0, "photos");
		BroswerFilesPicGridActivity pictures = TvLink.startedActivity(BroswerFilesPicGridActivity.class);
		assertEquals("photos", ((TextView) pictures.findViewById(R.id.select_title)).getText().toString());
		AbsListView grid = (AbsListView) pictures.findViewById(R.id.info_list);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
		View cell = firstRow(grid, "海边.jpg");
		ImageView thumb = (ImageView) cell.findViewById(R.id.ivImage);
		assertTrue("thumbnail", waitFor(() -> {
			Drawable d = thumb.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 16;
		}, 8000));
		grid.performItemClick(cell, 0, 0);
		assertTvPlays("photos/海边.jpg", 2);

		openFolder(share, 1, "music");
		BroswerFilesMusicListActivity music = TvLink.startedActivity(BroswerFilesMusicListActivity.class);
		firstRow((AbsListView) music.findViewById(R.id.files_list), "山歌.wav").findViewById(R.id.push_image).performClick();
		assertTvPlays("music/山歌.wav", 1);
		Screens.png(music, "RouterMusic");
		assertEquals(2000, link.tv.getTotalTime());

		openFolder(share, 2, "movies");
		BroswerFilesVideoListActivity videos = TvLink.startedActivity(BroswerFilesVideoListActivity.class);
		firstRow((AbsListView) videos.findViewById(R.id.files_list), "大海之歌.mp4").findViewById(R.id.push).performClick();
		assertTvPlays("movies/大海之歌.mp4", 0);
		Screens.png(videos, "RouterVideos");
		assertEquals(83000, link.tv.getTotalTime());
	}
}
