package com.obbetia.skyclientcenter.EPG;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.utils.LocalFilePhotoLoader;
import com.obbetia.skyclientcenter.collect.CollectActivity;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.webSDK.webservice.resource.EpgChannel;
import com.obbetia.webSDK.webservice.resource.EpgProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Live TV (opened by its class name, as a promotion page's jsOpenNativeView does): the channels by
 * group, by genre, the hot programme, the tabs touched, a channel pushed to the TV, a row flung to
 * its collect panel, and a channel collected, seen on the collected page and removed there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
		decodeFileOnTheMainThread();
	}

	/**
	 * Decodes a picture file on the test's thread. Robolectric's native graphics abort the VM
	 * ("Class not found: java/nio/FloatBuffer") when a loader's thread is the first to decode a file
	 * (a channel's logo read from the file cache); once the test's thread has, any thread may.
	 */
	public static void decodeFileOnTheMainThread() throws Exception {
		File png = File.createTempFile("picture", ".png");
		png.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(png.getPath());
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		link.stop();
	}

	/** Live TV after logging in: the aggregation API answers only a session, which logging in gives. */
	private LiveActivity open() throws Exception {
		AccountSteps.registerAndLogin(link.web, "13600001601", "pass1234");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), LiveActivity.class.getName());
		return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
	}

	/** The list of the pager's all-channels page, once its three groups are in. */
	private static ListView allChannels(LiveActivity live) throws Exception {
		final ListView[] all = new ListView[1];
		final ViewGroup pager = (ViewGroup) live.findViewById(R.id.content);
		waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.list);
				if (list.getAdapter() != null && list.getAdapter().getCount() == 8) {
					all[0] = list;
				}
			}
			return all[0] != null;
		});
		return all[0];
	}

	/** The rows' names (a group's header has none) and programmes: "name/programme". */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof EpgProgram) {
				sb.append(((EpgProgram) item).ch_name).append('/').append(((EpgProgram) item).pg_name).append('|');
			} else {
				sb.append(((EpgChannel) item).ch_name).append('/').append(((EpgChannel) item).pg_name).append('|');
			}
		}
		return sb.toString();
	}

	/** A row as the list shows it. */
	private static CollectView row(ListView list, int position) {
		return (CollectView) list.getAdapter().getView(position, null, list).findViewById(R.id.chanel_view);
	}

	/** Taps a row's push button (it pushes when the finger lifts). */
	private static void tapPush(CollectView row) {
		View push = row.findViewById(R.id.push_image);
		long t = SystemClock.uptimeMillis();
		push.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		push.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** A row as the list draws it on the screen. */
	private static CollectView shownRow(ListView list, int position) {
		return (CollectView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.chanel_view);
	}

	/**
	 * A finger's left fling across a view where it is drawn: down at its middle, a third of its width
	 * to the left in a few moves, and up, each sent to the window's root as a finger's touches are.
	 */
	public static void flingLeft(View view) {
		View root = view.getRootView();
		float[] xy = Screens.middle(view);
		float x = xy[0];
		float y = xy[1];
		float dx = view.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - dx * i / 5, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - dx, y, 0));
		TvSteps.step(500);
	}

	/**
	 * Lets time pass as the screen does, a frame drawn every 16 ms: a pager scrolls to its page as
	 * it draws, and the test's looper draws no frames of its own.
	 */
	public static void frames(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			TvSteps.step(16);
			root.draw(canvas);
		}
	}

	/** The tabs turn the pages; 全部, flush left under the title bar, is reached by touch too. */
	@Test
	public void tabsTouched() throws Exception {
		LiveActivity live = open();
		allChannels(live);
		ViewPager pager = (ViewPager) live.findViewById(R.id.content);
		Screens.touch(live.findViewById(R.id.layout4));
		frames(live, 600);
		assertEquals(3 * pager.getWidth(), pager.getScrollX());
		assertTrue(live.findViewById(R.id.layout4).isSelected());
		assertEquals(3, pager.getCurrentItem());
		Screens.touch(live.findViewById(R.id.layout1));
		assertTrue(live.findViewById(R.id.layout1).isSelected());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(!live.isFinishing());
		frames(live, 600);
		Screens.png(live, "live-tabs");
		assertEquals(0, pager.getScrollX());
	}

	/** A left fling on a row shows its collect panel, which collects the channel; the page stays. */
	@Test
	public void rowFlungShowsItsCollectPanel() throws Exception {
		LiveActivity live = open();
		ListView list = allChannels(live);
		ViewPager pager = (ViewPager) live.findViewById(R.id.content);
		TvSteps.step(100);
		CollectView cctv5 = shownRow(list, 2);
		assertEquals("CCTV-5 体育", ((TextView) cctv5.findViewById(R.id.textview1)).getText().toString());
		flingLeft(cctv5);
		frames(live, 600);
		assertEquals(0, pager.getScrollX());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(live.findViewById(R.id.layout1).isSelected());
		assertEquals(View.VISIBLE, cctv5.getRightLayout().getVisibility());
		Screens.png(live, "live-collect-panel");
		Screens.touch(cctv5.getRightLayout());
		waitFor(() -> "成功收藏CCTV-5 体育".equals(ShadowToast.getTextOfLatestToast()));
		Screens.png(live, "live-collect-panel-collected");
	}

	/** The rows' logos shown, no logo loader thread is left running. */
	@Test
	public void logosLoadedLeaveNoLoaderThread() throws Exception {
		long before = loaderThreads();
		ListView list = allChannels(open());
		ImageView logo = (ImageView) shownRow(list, 1).findViewById(R.id.chanel_image);
		waitFor(() -> logo.getDrawable() instanceof BitmapDrawable && loaderThreads() <= before);
	}

	/** A channel logo that can't be loaded ends as the placeholder, as a loaded one does. */
	@Test
	public void logoThatFailsToLoadEndsAsThePlaceholder() throws Exception {
		AtomicBoolean shown = new AtomicBoolean();
		new LocalFilePhotoLoader(RuntimeEnvironment.getApplication(), R.drawable.tv_station_pic).displayImage(
				new ImageView(RuntimeEnvironment.getApplication()), "file:///no/such/logo.png", false, (view, path) -> shown.set(true));
		waitFor(shown::get);
	}

	private static long loaderThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> "LocalFilePhotoLoader".equals(t.getName())).count();
	}

	@Test
	public void allChannelsByGroup() throws Exception {
		LiveActivity live = open();
		ListView list = allChannels(live);
		assertEquals("null/null|CCTV-1 综合/新闻联播|CCTV-5 体育/体育新闻|null/null|湖南卫视/快乐大本营|浙江卫视/奔跑吧|null/null|北京新闻/北京您早|",
				rows(list));
		View satellite = list.getAdapter().getView(3, null, list);
		assertEquals("卫视", ((TextView) satellite.findViewById(R.id.type)).getText().toString());
		assertEquals("2", ((TextView) satellite.findViewById(R.id.count)).getText().toString());
		// a row shows the programme's start time and name
		View cctv1 = row(list, 1);
		assertEquals("19:00", ((TextView) cctv1.findViewById(R.id.textview2)).getText().toString());
		assertEquals("新闻联播", ((TextView) cctv1.findViewById(R.id.textview3)).getText().toString());

		// a group's header folds its channels away and back, in their place
		list.performItemClick(satellite, 3, 3);
		assertEquals("null/null|CCTV-1 综合/新闻联播|CCTV-5 体育/体育新闻|null/null|null/null|北京新闻/北京您早|", rows(list));
		list.performItemClick(satellite, 3, 3);
		assertEquals("null/null|CCTV-1 综合/新闻联播|CCTV-5 体育/体育新闻|null/null|湖南卫视/快乐大本营|浙江卫视/奔跑吧|null/null|北京新闻/北京您早|",
				rows(list));
	}

	@Test
	public void channelsByGenre() throws Exception {
		LiveActivity live = open();
		allChannels(live);
		live.findViewById(R.id.layout4).performClick();
		assertTrue(live.findViewById(R.id.layout4).isSelected());
		final ViewGroup pager = (ViewGroup) live.findViewById(R.id.content);
		// the variety page, between the film and the sport pages
		final List<String> pages = Arrays.asList("", "湖南卫视/快乐大本营|浙江卫视/奔跑吧|", "CCTV-5 体育/体育新闻|");
		waitFor(() -> {
			int found = 0;
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.list);
				if (list.getAdapter() != null && pages.contains(rows(list))) {
					found++;
				}
			}
			return found == 2;
		});
	}

	@Test
	public void hotProgrammeFindsItsChannel() throws Exception {
		LiveActivity live = open();
		ListView list = allChannels(live);
		final TextView hot = (TextView) live.findViewById(R.id.hot_program);
		waitFor(() -> "新闻联播".equals(hot.getText().toString()));
		assertEquals(View.VISIBLE, live.findViewById(R.id.left).getVisibility());

		// with its group folded, the hot programme's channel comes back into the list
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(6, list.getAdapter().getCount());
		live.findViewById(R.id.left).performClick();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("CCTV-1 综合", ((EpgChannel) list.getAdapter().getItem(1)).ch_name);
		assertTrue(live.findViewById(R.id.layout1).isSelected());
	}

	@Test
	public void channelPushedToTheTv() throws Exception {
		LiveActivity live = open();
		ListView list = allChannels(live);
		// not connected yet: the connect screen first, then the channel goes to the TV with its other streams
		tapPush(row(list, 2));
		Intent connect = shadowOf(live).getNextStartedActivity();
		assertEquals(ConnectActivity.class.getName(), connect.getComponent().getClassName());
		link.connect();
		shadowOf(live).receiveResult(connect, android.app.Activity.RESULT_OK, new Intent().putExtras(connect.getExtras()));
		waitFor(() -> "CCTV-5 体育".equals(link.tv.getMediaName()));
		assertEquals(4, link.tv.getMediaType());
		assertEquals("http://live.example/cctv5.m3u8", link.tv.getMediaUrl());
		assertEquals(Arrays.asList("http://live.example/cctv5b.m3u8"), link.tv.getUrlList());
		assertEquals(live.getString(R.string.has_push), ((TextView) live.findViewById(R.id.popuResultText)).getText().toString());

		// connected: straight to the TV
		tapPush(row(list, 4));
		waitFor(() -> "湖南卫视".equals(link.tv.getMediaName()));
		assertEquals("http://live.example/hunan.m3u8", link.tv.getMediaUrl());
	}

	@Test
	public void channelCollectedSeenAndRemoved() throws Exception {
		LiveActivity live = open();
		ListView list = allChannels(live);
		CollectView hunan = row(list, 4);
		hunan.showRightPanel();
		hunan.getRightLayout().performClick();
		waitFor(() -> "成功收藏湖南卫视".equals(ShadowToast.getTextOfLatestToast()));

		// the collections, as the profile's entry opens them
		CollectActivity collections = Robolectric.buildActivity(CollectActivity.class).setup().get();
		View page = (View) collections.findViewById(R.id.fragmentContent).getParent();
		final ListView collected = (ListView) ((ViewGroup) page).getChildAt(1).findViewById(R.id.list);
		waitFor(() -> collected.getAdapter().getCount() == 1);
		assertEquals("湖南卫视/快乐大本营|", rows(collected));

		// removed there: the page shows its prompt
		CollectView row = row(collected, 0);
		row.showRightPanel();
		row.getRightLayout().performClick();
		waitFor(() -> collected.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, ((View) collected.getParent()).findViewById(R.id.loading).getVisibility());
	}

	/** A collected channel, touched on the collected page, plays in the player as a live row does. */
	@Test
	public void collectedChannelTouchedPlays() throws Exception {
		LiveActivity live = open();
		CollectView hunan = row(allChannels(live), 4);
		hunan.showRightPanel();
		hunan.getRightLayout().performClick();
		waitFor(() -> "成功收藏湖南卫视".equals(ShadowToast.getTextOfLatestToast()));

		CollectActivity collections = Robolectric.buildActivity(CollectActivity.class).setup().get();
		View page = (View) collections.findViewById(R.id.fragmentContent).getParent();
		final ListView collected = (ListView) ((ViewGroup) page).getChildAt(1).findViewById(R.id.list);
		waitFor(() -> collected.getChildCount() == 1);
		Screens.touch(shownRow(collected, 0).findViewById(R.id.chanel_left));
		Intent play = shadowOf(collections).getNextStartedActivity();
		assertEquals(SkyPlayer.class.getName(), play.getComponent().getClassName());
		assertTrue(play.getStringExtra("data").contains("http://live.example/hunan.m3u8"));
	}

	/** A live channel touched plays on the phone, and plays on when the phone is turned and the player is made anew. */
	@Test
	public void channelPlaysOnWhenThePhoneTurns() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://live.example/cctv5.m3u8"), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		LiveActivity live = open();
		ListView list = allChannels(live);
		TvSteps.step(100);
		Screens.touch(shownRow(list, 2).findViewById(R.id.chanel_left));
		Intent play = shadowOf(live).getNextStartedActivity();
		ActivityController<SkyPlayer> player = Robolectric.buildActivity(SkyPlayer.class, play).setup();
		playsOnItsSurface(player.get());
		player.recreate();
		playsOnItsSurface(player.get());
		assertTrue(!player.get().isFinishing());
	}

	/** The platform creates the player's surface; the player then plays. */
	private static void playsOnItsSurface(SkyPlayer player) throws Exception {
		ViewGroup root = (ViewGroup) player.findViewById(R.id.root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SurfaceView) {
				SurfaceView surface = (SurfaceView) root.getChildAt(i);
				for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
					c.surfaceCreated(surface.getHolder());
				}
			}
		}
		waitFor(() -> player.getCurrentPosition() > 0);
	}
}
